// Stand-in for the Nokia UI API's DirectGraphics, which Nokia phones provide and no package serves:
// only the drawImage call that GameScreen makes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Nokia's interface declares many more methods and constants.
 */
public interface DirectGraphics {
    /**
     * Draws the whole image; manipulation is 0, 8192 (flip left-right), 16384 (flip top-bottom)
     * or 180 (turn 180 degrees).
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
