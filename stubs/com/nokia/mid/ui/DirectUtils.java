// Stand-in for the Nokia UI API's DirectUtils, which Nokia phones provide and no package serves:
// its DirectGraphics draws through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                int transform;
                switch (manipulation) {
                case 0:
                    transform = Sprite.TRANS_NONE;
                    break;
                case 8192:
                    transform = Sprite.TRANS_MIRROR;
                    break;
                case 16384:
                    transform = Sprite.TRANS_MIRROR_ROT180;
                    break;
                case 180:
                    transform = Sprite.TRANS_ROT180;
                    break;
                // Nokia's DirectGraphics also accepts 90, 270 and combined flags, but this stub
                // throws for anything except these four values.
                default:
                    throw new IllegalArgumentException("manipulation " + manipulation);
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
