// Stand-in for the Nokia UI API's FullCanvas, which Nokia phones provide and no package serves:
// a Canvas that fills the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        // Nokia's FullCanvas also rejects commands; this stub doesn't.
        setFullScreenMode(true);
    }
}
