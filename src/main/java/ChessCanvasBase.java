/*
 * An abstract MIDP game canvas that runs a fixed-rate frame loop, shows a loading screen while
 * work runs on a helper thread, and supplies drawing, text-wrapping, random, sound and
 * record-store helpers to subclasses. startThread launches run(), which on each frame advances the
 * tick clock, calls the subclass update(), then repaints and waits for paint to finish. paint
 * shows drawLoadingScreen until loaded is true and calls render after that. startFade and
 * startFadeWithDelay clear loaded, run onAction on their own thread, and then switch the shared
 * static state once paint has filled progress. Static fields such as state, phase, the screen
 * size, font and player are shared by all callers and set up by the constructor and these threads.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;

public abstract class ChessCanvasBase
extends Canvas
implements Runnable,
CommandListener {
    /**
     * Scene code shared by every thread. The constructor sets it to 0, startFade writes the next
     * scene, and hideNotify parks it at 8 after saving the old value in prevState.
     */
    public static byte state = -1;
    public static byte prevState = state;
    /**
     * toggleMode flips this between 6 and 7. Any other value is left alone.
     */
    public static int phase;
    public static boolean ready;
    public static TextPanel debugConsole = null;
    public static boolean debugEnabled = false;
    /**
     * Chooses the fixed screen size in the constructor and which device group the is-group tests
     * report. The default 9 gives 240 by 320.
     */
    public static byte deviceType = 9;
    /**
     * Selects the path in drawClippedImage. 1 flips the image by drawing one clipped strip or
     * pixel at a time, and 2 uses Graphics.drawRegion with a Sprite transform.
     */
    public static byte drawMode = 2;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Falls back to 16 pixels when the font reports a width of zero or less. The loading text is
     * centred as if each character were this wide.
     */
    public static final int cjkCharWidth = font.charWidth('中') <= 0 ? 16 : font.charWidth('中');
    public static final int fontHeight = font.getHeight();
    /**
     * Line spacing for wrapped text. If the font reports no height, it falls back to the CJK
     * character width plus 2.
     */
    public static final int lineHeight = font.getHeight() <= 0 ? cjkCharWidth + 2 : font.getHeight();
    /**
     * run() loops only while this is 1. stopThread sets it to 0.
     */
    public byte runState;
    public Thread gameThread;
    public Mi midlet;
    public boolean loaded;
    /**
     * Target milliseconds per frame. run() sleeps whatever part of this the frame did not use.
     */
    public int frameDelay = 55;
    /**
     * Counts frames from 0 to 50 and then wraps to 0.
     */
    public byte frameCount;
    public Image backBuffer;
    public KeyHandler keyHandler;
    public static int screenWidth;
    public static int screenHeight;
    public int counter;
    public static Image rectImage;
    public int[] palette = new int[]{0x6D4803, 0xB86C42, 0x262001, 0xEEB84F};
    public TextPanel board;
    public Command leftCommand;
    public Command rightCommand;
    public int canvasWidth = 240;
    public int canvasHeight = 320;
    public Random random = new Random(System.currentTimeMillis());
    /**
     * Height of each black curtain bar drawn by drawSlideCurtain. It changes by slideSpeed on each
     * call.
     */
    public short slideOffset = 0;
    public byte slideMode = 0;
    public byte slideSpeed = 4;
    /**
     * Step counter for drawWipe. Block size is derived from it in multiples of 4.
     */
    public int wipeOffset;
    public byte wipeSpeed = 1;
    public byte wipeMode = 0;
    public int scrollY;
    public int scrollX;
    /**
     * Roughly one step per second of frames, kept by advanceTick. tickSub counts the frames inside
     * the current step.
     */
    public int tickCount;
    public int tickSub;
    public boolean timingEnabled;
    public static Image loadingImage;
    public static String loadingText = "资源载入中";
    public static String messageText;
    /**
     * Value progress must reach before a fade may finish. The fade thread resets it to 100.
     */
    public int progressMax;
    public boolean instant;
    /**
     * Written by the fade thread and by paint, so it is volatile and each thread sees the other's
     * updates.
     */
    public volatile int progress;
    /**
     * True while onAction is running on the fade thread. drawLoadingScreen shows the spinner phase
     * while it is set.
     */
    public boolean busy;
    /**
     * One player shared by all instances. Each loadSound call replaces it.
     */
    public static Player player;
    public static VolumeControl volumeControl;
    /**
     * 1 lets playSound start the player. saveRecord stores this value as record 1.
     */
    public int playEnabled;
    // Indexes by use: 0 initial and save start, 1 save done, 2 save failure, 3 reading, 4 read
    // done, 5 read failure.
    public static final String[] statusMessages = new String[]{"正在保存", "保存成功", "保存失败", "正在读取", "读取成功", "数据出错"};
    /**
     * Holds one of statusMessages, updated as a save or load moves through its steps.
     */
    public String statusText;
    public int lastResult;

    /**
     * Group one covers device types 0 to 9, group two 20 to 29 and group three 30 to 39. Types 10
     * to 19 fall in none of them.
     */
    public static final boolean isGroupOne() {
        return deviceType >= 0 & deviceType <= 9;
    }

    public static final boolean isGroupTwo() {
        return deviceType >= 20 & deviceType <= 29;
    }

    public static final boolean isGroupThree() {
        return deviceType >= 30 & deviceType <= 39;
    }

    /**
     * Only devices in one of the three groups switch phase, and only between 6 and 7.
     */
    public static void toggleMode() {
        if (isGroupOne() | isGroupTwo() | isGroupThree()) {
            if (phase == 7) {
                phase = 6;
            } else if (phase == 6) {
                phase = 7;
            }
        }
    }

    /**
     * setTiming and the key handler are set up before the screen size, so nothing here depends on
     * it. The static screen size is overwritten by each construction, while the back buffer is
     * always 240 by 320.
     */
    public ChessCanvasBase(Mi midlet) {
        this.progressMax = 100;
        this.progress = 0;
        this.playEnabled = 1;
        this.statusText = statusMessages[0];
        this.busy = true;
        this.midlet = midlet;
        
        setTiming(true);
        state = 0;
        this.board = new TextPanel();
        this.keyHandler = this.createKeyHandler();
        // Example: the default type 9 gives 240 by 320 full screen. A type not listed, such as 10,
        // takes the canvas's own getWidth and getHeight and does not switch to full-screen mode.
        switch (deviceType) {
            case 1: 
            case 2: {
                screenWidth = 176;
                screenHeight = 204;
                this.setFullScreenMode(true);
                break;
            }
            case 3: {
                screenWidth = 128;
                screenHeight = 116;
                this.setFullScreenMode(true);
                break;
            }
            case 4: {
                screenWidth = 128;
                screenHeight = 194;
                this.setFullScreenMode(true);
                break;
            }
            case 9: {
                screenWidth = 240;
                screenHeight = 320;
                this.setFullScreenMode(true);
                break;
            }
            case 11: 
            case 13: 
            case 21: 
            case 32: {
                screenWidth = 176;
                screenHeight = 208;
                this.setFullScreenMode(true);
                break;
            }
            case 12: 
            case 22: {
                screenWidth = 128;
                screenHeight = 128;
                this.setFullScreenMode(true);
                break;
            }
            case 23: 
            case 31: {
                screenWidth = 128;
                screenHeight = 160;
                this.setFullScreenMode(true);
                break;
            }
            case 33: {
                screenWidth = 240;
                screenHeight = 320;
                this.setFullScreenMode(true);
                break;
            }
            default: {
                screenWidth = this.getWidth();
                screenHeight = this.getHeight();
                break;
            }
        }
        this.backBuffer = Image.createImage(240, 320);
        this.backBuffer.getGraphics();
        rectImage = ChessCanvasBase.loadImage("res/rect.png");
        loadingImage = ChessCanvasBase.loadImage("res/game/load.png");
        // With busy false and progress 0, the first paints take the ramp branch of
        // drawLoadingScreen, adding 4 each time until progressMax.
        this.busy = false;
    }

    /**
     * Sends the two soft commands through keyPressed as codes 7 and 6, so they share the
     * key-handling path with real keys.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == this.leftCommand) {
            this.keyPressed(7);
        } else if (c == this.rightCommand) {
            this.keyPressed(6);
        }
    }

    public abstract void onAction(int action);

    public abstract void update();

    public abstract void render(Graphics g);

    /**
     * While a fade is running, loaded is false, so the loading screen replaces the subclass
     * render.
     */
    public void paint(Graphics g) {
        g.setFont(font);
        if (!this.loaded) {
            this.drawLoadingScreen(g);
        } else {
            this.render(g);
        }
    }

    /**
     * Fills 40 rows below canvasHeight, covering screens taller than the nominal canvas.
     */
    public final void fillBackground(Graphics g, int c) {
        g.setColor(c);
        g.fillRect(0, 0, this.canvasWidth, this.canvasHeight + 40);
    }

    /**
     * The "/" prefix resolves the name from the root of the application's resources. On any
     * failure this prints the stack trace and returns null.
     */
    public static Image loadImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage("/" + fileName);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Loads files named dir + index + suffix for indexes 0 to count-1. A failure stops the loop
     * and returns the array with the rest left null.
     */
    public static Image[] loadImageSequence(String dir, String suffix, int count) {
        Image[] images = null;
        try {
            images = new Image[count];
            for (int i = 0; i < count; ++i) {
                images[i] = Image.createImage("/" + dir + i + suffix);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return images;
    }

    /**
     * The frame count is the sheet width divided by frameW, rounded down, so a remainder is
     * dropped. Example: a 100-pixel sheet with 30-pixel frames gives 3 frames and leaves 10
     * columns unused. Only the top frameH rows are taken.
     */
    public static Image[] splitSprites(String fileName, int frameW, int frameH) {
        Image sheet = ChessCanvasBase.loadImage(fileName);
        int count = sheet.getWidth() / frameW;
        Image[] frames = new Image[count];
        Graphics g = null;
        for (int i = 0; i < count; ++i) {
            frames[i] = Image.createImage(frameW, frameH);
            g = frames[i].getGraphics();
            // Drawing the sheet shifted left by i frame widths places frame i at the origin of the
            // new image. Anchor 20 is TOP|LEFT.
            g.drawImage(sheet, - i * frameW, 0, 20);
        }
        g = null;
        System.gc();
        return frames;
    }

    /**
     * Copies the w by h region at (x1, y1) of src to (x2, y2). type 0 draws it unchanged, 1
     * mirrors it left to right, 2 mirrors it top to bottom, and 3 rotates it 180 degrees.
     */
    public static final void drawClippedImage(Graphics g, Image src, int x1, int y1, int w, int h, int type, int x2, int y2, int anchor) {
        int y;
        int x;
        // The clip is set before the anchor-3 shift, so it stays on the unshifted x2.
        g.setClip(x2, y2, w, h);
        if (anchor == 3) {
            x2 -= w >> 1;
        }
        switch (drawMode) {
            case 1: {
                switch (type) {
                    case 0: {
                        g.drawImage(src, x2 - x1, y2 - y1, anchor);
                        break;
                    }
                    case 1: {
                        // Each one-pixel column is clipped and the image is shifted so screen
                        // column x2+x shows source column x1+w-1-x. Example: with w 4, column 0
                        // shows x1+3.
                        for (x = 0; x < w; ++x) {
                            g.setClip(x2 + x, y2, 1, h);
                            g.drawImage(src, x2 - x1 + (x * 2 - w + 1), y2 - y1, anchor);
                        }
                        break;
                    }
                    case 2: {
                        for (y = 0; y < h; ++y) {
                            g.setClip(x2, y2 + y, w, 1);
                            g.drawImage(src, x2 - x1, y2 - y1 + (y * 2 - h + 1), anchor);
                        }
                        break;
                    }
                    case 3: {
                        for (y = 0; y < h; ++y) {
                            for (x = 0; x < w; ++x) {
                                g.setClip(x2 + x, y2 + y, 1, 1);
                                g.drawImage(src, x2 - x1 + (x * 2 - w + 1), y2 - y1 + (y * 2 - h + 1), anchor);
                            }
                            // Resets the clip after each row so the next row's per-pixel clips
                            // start from the full screen.
                            g.setClip(0, 0, screenWidth, screenHeight);
                        }
                    }
                }
                break;
            }
            case 2: {
                // map the flip type onto the MIDP 2 transform constants
                g.drawRegion(src, x1, y1, w, h, type == 0 ? Sprite.TRANS_NONE : (type == 1 ? Sprite.TRANS_MIRROR : (type == 2 ? Sprite.TRANS_MIRROR_ROT180 : (type == 3 ? Sprite.TRANS_ROT180 : Sprite.TRANS_NONE))), x2, y2, anchor);
            }
        }
        // Leaves the clip covering the whole screen for later drawing.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws frame index of a sheet laid out in rows of equal frames. An index of -1 draws nothing.
     */
    public static void drawSpriteFrame(int index, Image image, int x, int y, int anchor, Graphics g, int frameW, int frameH) {
        if (index == -1) {
            return;
        }
        short cols = (short)(image.getWidth() / frameW);
        short rows = (short)(image.getHeight() / frameH);
        // Holds the top-left source corner of every frame, in row-major order. Example: a 64 by 32
        // sheet of 16 by 16 frames has 4 columns, so index 5 maps to (16, 16).
        short[] offsets = new short[cols * rows * 2];
        short i = 0;
        while (i < cols * rows) {
            short u = (short)(i % cols * frameW);
            short v = (short)(i / cols * frameH);
            offsets[i * 2] = u;
            offsets[i * 2 + 1] = v;
            ++i;
        }
        int offsetX = 0;
        int offsetY = 0;
        // Anchor 3 moves the frame left by half its width and up by half its height. Anchor 24
        // moves it left a full width. Anchor 40 falls through to 36, moving it left and up.
        switch (anchor) {
            case 3: {
                // The unary minus applies before the shift, so odd sizes round away from zero.
                // Example: frameW 15 gives -8.
                offsetX = - frameW >> 1;
                offsetY = - frameH >> 1;
                break;
            }
            case 24: {
                offsetX = - frameW;
                break;
            }
            case 40: {
                offsetX = - frameW;
            }
            case 36: {
                offsetY = - frameH;
                break;
            }
        }
        g.setClip(x + offsetX, y + offsetY, frameW, frameH);
        g.drawImage(image, x - offsets[index * 2] + offsetX, y - offsets[index * 2 + 1] + offsetY, 20);
        // Restores a clip 20 rows taller than the screen.
        g.setClip(0, 0, screenWidth, screenHeight + 20);
    }

    /**
     * Copies the w by h source rectangle at (srcX, srcY) by clipping to the destination and
     * drawing the whole image offset. A null image is skipped.
     */
    public static void drawImageAt(Graphics g, Image image, int destX, int destY, int srcX, int srcY, int w, int h) {
        if (image != null) {
            g.setClip(destX, destY, w, h);
            g.drawImage(image, destX - srcX, destY - srcY, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Centering happens only when anchor is 3, through the shift in drawClippedImage. Other
     * anchors are passed through unchanged.
     */
    public static void drawImageCentered(Graphics g, Image image, int x, int y, int anchor, int type) {
        ChessCanvasBase.drawClippedImage(g, image, 0, 0, image.getWidth(), image.getHeight(), type, x, y, anchor);
    }

    /**
     * The last entry of borderColors is the fill colour, and each earlier entry is drawn as a
     * round-cornered outline, one pixel further in. When image is given, 10 by 10 corner pieces
     * from source x 0, 10, 20 and 30 are laid over the top-left, top-right, bottom-left and
     * bottom-right corners. An empty colour array draws neither fill nor outlines.
     */
    public static void drawRoundFrame(Graphics g, Image image, int[] borderColors, boolean fill, int x, int y, int w, int h) {
        if (image != null) {
            int colorCount = borderColors.length;
            if (colorCount - 1 >= 0 & fill) {
                g.setColor(borderColors[colorCount - 1]);
                g.fillRect(x + 2, y + 2, w - colorCount - 1, h - colorCount - 1);
            }
            int i2 = 0;
            while (i2 < colorCount - 1) {
                g.setColor(borderColors[i2]);
                if (ChessCanvasBase.isGroupOne()) {
                    // Group-one devices get each outline one pixel narrower and shorter. Example:
                    // w 50 gives a first outline 48 wide there and 49 elsewhere.
                    g.drawRoundRect(x + i2, y + i2, w - 1 - (i2 * 2 + 1), h - 1 - (i2 * 2 + 1), 3, 3);
                } else {
                    g.drawRoundRect(x + i2, y + i2, w - (i2 * 2 + 1), h - (i2 * 2 + 1), 3, 3);
                }
                ++i2;
            }
            ChessCanvasBase.drawImageAt(g, image, x, y, 0, 0, 10, 10);
            ChessCanvasBase.drawImageAt(g, image, x + w - 10, y, 10, 0, 10, 10);
            ChessCanvasBase.drawImageAt(g, image, x, y + h - 10, 20, 0, 10, 10);
            ChessCanvasBase.drawImageAt(g, image, x + w - 10, y + h - 10, 30, 0, 10, 10);
        } else {
            int colorCount = borderColors.length;
            if (colorCount - 1 >= 0 & fill) {
                g.setColor(borderColors[colorCount - 1]);
                g.fillRoundRect(x + colorCount - 1, y + colorCount - 1, w - colorCount, h - colorCount, 5, 5);
            }
            int i2 = 0;
            while (i2 < colorCount - 1) {
                g.setColor(borderColors[i2]);
                if (ChessCanvasBase.isGroupOne()) {
                    g.drawRoundRect(x + i2, y + i2, w - 1 - (i2 * 2 + 1), h - 1 - (i2 * 2 + 1), 5, 5);
                } else {
                    g.drawRoundRect(x + i2, y + i2, w - (i2 * 2 + 1), h - (i2 * 2 + 1), 5, 5);
                }
                ++i2;
            }
        }
    }

    /**
     * Draws 10 by 10 icons from rectImage in the bottom corners. Mode 0 uses source x 50, mode 1
     * uses 60, modes 3 and 4 use 70 and 80, and mode 5 draws both 70 and 80. Any other mode, 2
     * included, draws both 50 and 60. On group-one devices each icon goes to the opposite side.
     */
    public static void drawCornerButtons(Graphics g, int mode) {
        if (mode == 0) {
            ChessCanvasBase.drawImageAt(g, rectImage, ChessCanvasBase.isGroupOne() ? screenWidth - 10 : 0, screenHeight - 10, 50, 0, 10, 10);
        } else if (mode == 1) {
            ChessCanvasBase.drawImageAt(g, rectImage, ChessCanvasBase.isGroupOne() ? 0 : screenWidth - 10, screenHeight - 10, 60, 0, 10, 10);
        } else if (mode == 3) {
            ChessCanvasBase.drawImageAt(g, rectImage, ChessCanvasBase.isGroupOne() ? screenWidth - 10 : 0, screenHeight - 10, 70, 0, 10, 10);
        } else if (mode == 4) {
            ChessCanvasBase.drawImageAt(g, rectImage, ChessCanvasBase.isGroupOne() ? 0 : screenWidth - 10, screenHeight - 10, 80, 0, 10, 10);
        } else if (mode == 5) {
            ChessCanvasBase.drawImageAt(g, rectImage, ChessCanvasBase.isGroupOne() ? screenWidth - 10 : 0, screenHeight - 10, 70, 0, 10, 10);
            ChessCanvasBase.drawImageAt(g, rectImage, ChessCanvasBase.isGroupOne() ? 0 : screenWidth - 10, screenHeight - 10, 80, 0, 10, 10);
        } else {
            ChessCanvasBase.drawImageAt(g, rectImage, ChessCanvasBase.isGroupOne() ? screenWidth - 10 : 0, screenHeight - 10, 50, 0, 10, 10);
            ChessCanvasBase.drawImageAt(g, rectImage, ChessCanvasBase.isGroupOne() ? 0 : screenWidth - 10, screenHeight - 10, 60, 0, 10, 10);
        }
    }

    /**
     * colors[0] is the normal colour, colors[1] the index of the selected item and colors[2] its
     * highlight colour. All items are first drawn in grey one pixel down and right as a shadow,
     * and the original colour is restored at the end.
     */
    public static void drawMenuItems(Graphics g, int[] colors, String[] items, int x, int y, int lineHeight, int anchor) {
        int oldColor = g.getColor();
        g.setColor(0xB8B8B8);
        for (byte i = 0; i < items.length; ++i) {
            g.drawString(items[i], x + 1, y + i * lineHeight + 1, anchor);
        }
        g.setColor(colors[0]);
        byte i = 0;
        while (i < items.length) {
            g.setColor(i == colors[1] ? colors[2] : colors[0]);
            g.drawString(items[i], x, y + i * lineHeight, anchor);
            ++i;
        }
        g.setColor(oldColor);
    }

    /**
     * Drawing the text at all eight one-pixel offsets in colors[1] makes an outline around the
     * colors[0] text drawn on top.
     */
    public static void drawOutlinedText(Graphics g, String text, int x, int y, int[] colors, int anchor) {
        g.setColor(colors[1]);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.setColor(colors[0]);
        g.drawString(text, x, y, anchor);
    }

    public static void drawShadowText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(0xB8B8B8);
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Returns the number of lines drawn, so the caller can place what follows below them at
     * lineHeight spacing.
     */
    public static int drawWrappedText(Graphics g, String text, int x, int y, int anchor, int color, int width, boolean fixedWidth) {
        String[] lines = ChessCanvasBase.splitLines(text, width, fixedWidth);
        for (int i = 0; i < lines.length; ++i) {
            ChessCanvasBase.drawShadowText(g, lines[i], x, y + i * lineHeight, anchor, color);
        }
        return lines.length;
    }

    public static String[] splitLines(String text, int width, boolean fixedWidth) {
        Vector v = ChessCanvasBase.splitLinesToVector(new String[]{text}, width, fixedWidth);
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    // '^' marks a forced line break; lines also break by char count or pixel width
    public static Vector splitLinesToVector(String[] text, int width, boolean fixedWidth) {
        Vector vecList = new Vector();
        for (int i = 0; i < text.length; ++i) {
            int start = 0;
            int lineWidth = 0;
            // The added '^' ensures the last piece of text is emitted as a line. It also changes
            // the caller's array element.
            text[i] = text[i] + '^';
            for (int j = 0; j < text[i].length(); ++j) {
                // Index 0 is never a break point, so each line holds at least one character before
                // it can end.
                if (j <= 0) continue;
                if (fixedWidth) {
                    // In fixed-width mode, width is a character count. Example: "abcdefg" with
                    // width 3 yields "abc", "def" and "g".
                    if (!(j % width == 0 | text[i].charAt(j) == '^')) continue;
                    vecList.addElement(new String(text[i].substring(start, j)));
                    start = j;
                    if (text[i].charAt(j) != '^') continue;
                    ++start;
                    continue;
                }
                lineWidth += font.charWidth(text[i].charAt(j));
                // lineWidth already includes this character, so the line ends when one more
                // character of the same width would pass width. That character begins the next
                // line, and the count restarts at 0. Example: width 50 and 10-pixel characters
                // gives 4 characters per line.
                if (!(lineWidth >= width - font.charWidth(text[i].charAt(j)) | text[i].charAt(j) == '^')) continue;
                vecList.addElement(new String(text[i].substring(start, j)));
                start = j;
                if (text[i].charAt(j) == '^') {
                    ++start;
                }
                lineWidth = 0;
            }
        }
        return vecList;
    }

    /**
     * Collects the text between each startMarker and the following endMarker. Example: "[a][bc]"
     * with '[' and ']' gives "a" and "bc". A second endMarker with no new startMarker repeats from
     * the last start, so "[a]b]" gives "a" and "a]b".
     */
    public static String[] splitByMarkers(String data, char startMarker, char endMarker) {
        Vector parts = new Vector();
        int start = 0;
        for (int i = 0; i < data.length(); ++i) {
            if (data.charAt(i) == startMarker) {
                start = i + 1;
                continue;
            }
            if (data.charAt(i) != endMarker) continue;
            String s = new String(data.substring(start, i));
            parts.addElement(s);
        }
        String[] result = new String[parts.size()];
        for (int i = 0; i < parts.size(); ++i) {
            result[i] = (String)parts.elementAt(i);
        }
        return result;
    }

    /**
     * Returns 0 when max is zero or less, or when mode is not 0 to 3. The unsigned shift makes raw
     * non-negative. Mode 0 gives min to max inclusive: with min 2 and max 5, raw % 4 + 2 lies in 2
     * to 5. Mode 1 gives the negated range. Mode 2 picks either range from the sign of a fresh
     * draw. In mode 3 both the sign and the remainder come from signed draws, so the remainder can
     * be negative too.
     */
    public final int randomInRange(int mode, int min, int max) {
        if (max <= 0) {
            return 0;
        }
        int result = 0;
        int absMax = max + 1;
        int raw = this.random.nextInt() >>> 1;
        switch (mode) {
            case 0: {
                result = raw % (absMax - min) + min;
                break;
            }
            case 1: {
                result = - raw % (absMax - min) - min;
                break;
            }
            case 2: {
                int raw2 = this.random.nextInt();
                result = raw2 < 0 ? raw2 % (absMax - min) - min : raw2 % (absMax - min) + min;
                break;
            }
            case 3: {
                result = this.random.nextInt() < 0 ? this.random.nextInt() % (absMax - min) - min : this.random.nextInt() % (absMax - min) + min;
            }
        }
        return result;
    }

    /**
     * Sorts a copy of values from largest to smallest with a bubble sort that stops after a pass
     * with no swaps. The input is not changed. The logged count is the number of comparisons made.
     */
    public static int[] sortDescending(int[] values) {
        int swapCount = 0;
        int[] result = new int[values.length];
        System.arraycopy(values, 0, result, 0, values.length);
        boolean swapped = true;
        int i = 0;
        while (i < result.length - 1) {
            swapped = false;
            byte j = 0;
            while (j < result.length - 1) {
                if (result[j] < result[j + 1]) {
                    int temp = result[j];
                    result[j] = result[j + 1];
                    result[j + 1] = temp;
                    swapped = true;
                }
                ++swapCount;
                ++j;
            }
            if (!swapped) break;
            ++i;
        }
        ChessCanvasBase.logText("bubb " + swapCount + " arr ={");
        for (int i2 = 0; i2 < result.length; ++i2) {
            ChessCanvasBase.logText(result[i2] + ",");
        }
        return result;
    }

    /**
     * Shuffles the first two rows together, so entry i of row 0 stays paired with entry i of row
     * 1. The result has as many rows as row 0 has entries, and only the first two are filled.
     */
    public static int[][] shuffleColumns(int[][] data) {
        int[][] result = new int[data[0].length][data[0].length];
        System.arraycopy(data[0], 0, result[0], 0, data[0].length);
        System.arraycopy(data[1], 0, result[1], 0, data[0].length);
        Random rnd = new Random(System.currentTimeMillis());
        for (int i = 0; i < result[0].length; ++i) {
            byte idx = (byte)(Math.abs(rnd.nextInt()) % data[0].length);
            int first = result[0][i];
            int second = result[1][i];
            result[0][i] = result[0][idx];
            result[1][i] = result[1][idx];
            result[0][idx] = first;
            result[1][idx] = second;
        }
        return result;
    }

    /**
     * Swaps each position with a random position of a copy, seeded from the clock, leaving the
     * input as it was.
     */
    public static int[] shuffleArray(int[] data) {
        int[] result = new int[data.length];
        System.arraycopy(data, 0, result, 0, data.length);
        Random rnd = new Random(System.currentTimeMillis());
        for (int i = 0; i < result.length; ++i) {
            byte idx = (byte)(Math.abs(rnd.nextInt()) % data.length);
            int temp = result[i];
            result[i] = result[idx];
            result[idx] = temp;
        }
        return result;
    }

    public final boolean isSlideComplete() {
        // & binds tighter than |, and the subtraction happens before the shift. Example: with
        // screenHeight 320 the slide counts as done when stopped at 77 or more, or whenever the
        // offset reaches 300.
        return this.slideSpeed == 0 & this.slideOffset >= screenHeight - 10 >> 2 | this.slideOffset >= screenHeight - 20;
    }

    public final void setSlideMode(int mode) {
        this.slideMode = (byte)mode;
    }

    public final void resetSlide() {
        this.slideOffset = 0;
        this.slideMode = 0;
        this.slideSpeed = 4;
    }

    public final boolean isSlideActive() {
        // A slide held still by speed 0, as in mode 2, counts as inactive.
        return this.slideSpeed != 0 & this.slideOffset != 0;
    }

    /**
     * Advances and draws in the same call, so it must run once per frame to keep a steady speed.
     * Black bars grow from the top and bottom edges by slideOffset.
     */
    public final void drawSlideCurtain(Graphics g) {
        if (this.slideMode != 0) {
            this.slideOffset = (short)(this.slideOffset + this.slideSpeed);
        }
        switch (this.slideMode) {
            case 0: {
                this.slideOffset = 0;
                this.slideMode = 0;
                this.slideSpeed = 4;
                break;
            }
            case 1: {
                // Mode 1 closes and reopens. Example with screenHeight 320: the offset steps by 4
                // until it reaches 304, then runs back down and ends the slide at -4.
                if (this.slideOffset > screenHeight - 20 & this.slideSpeed > 0) {
                    this.slideSpeed = -4;
                    break;
                }
                if (this.slideOffset >= 0 || this.slideSpeed >= 0) break;
                this.slideMode = 0;
                break;
            }
            case 2: 
            case 3: {
                // Mode 2 closes to a quarter of the screen height and holds there with speed 0.
                // Mode 3 reopens from any nonzero offset at speed -4 and ends the slide once the
                // offset drops to -4.
                if (this.slideOffset >= screenHeight >> 2 & this.slideSpeed > 0 & this.slideMode == 2) {
                    this.slideSpeed = 0;
                } else if (this.slideOffset != 0 & this.slideMode == 3) {
                    this.slideSpeed = -4;
                }
                if (this.slideOffset > -4 || this.slideSpeed >= 0) break;
                this.slideMode = 0;
            }
        }
        int oldCol = g.getColor();
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, this.slideOffset);
        g.fillRect(0, screenHeight - this.slideOffset, screenWidth, this.slideOffset);
        g.setColor(oldCol);
    }

    public final void resetWipe() {
        this.wipeMode = 0;
        this.wipeOffset = 0;
        this.wipeSpeed = 1;
    }

    /**
     * Covers the screen with a grid of 32-pixel cells, one more than fits each way. mode is taken
     * from the argument on every call. Blocks shrink from 32 by 4 per step in mode 1 and grow by 4
     * per step in mode 2.
     */
    public final void drawWipe(Graphics g, int color, int mode) {
        int row;
        this.wipeMode = (byte)mode;
        int cols = screenWidth / 32 + 1;
        int rows = screenHeight / 32 + 1;
        if (this.wipeMode != 0) {
            this.wipeOffset += this.wipeSpeed;
        }
        switch (this.wipeMode) {
            case 0: {
                this.wipeMode = 0;
                this.wipeOffset = 0;
                this.wipeSpeed = 1;
                return;
            }
            case 1:
            case 2: {
                int blockSize = this.wipeMode == 1 ? 32 - this.wipeOffset * 4 : this.wipeOffset * 4;
                row = 0;
                while (row < rows) {
                    // When wipeOffset is a multiple of 8, the loop returns on reaching row 7, so
                    // that call draws only rows 0 to 6. It also sets wipeSpeed to 0, which stops
                    // wipeOffset from advancing until resetWipe. Screens shorter than 224 pixels
                    // have fewer than 8 rows and never reach this test.
                    if (row == 7 & this.wipeOffset % 8 == 0) {
                        this.wipeMode = 0;
                        this.wipeSpeed = 0;
                        return;
                    }
                    // Past step 8 nothing is drawn, because the block size would leave the 0 to 32
                    // range.
                    if (this.wipeOffset <= 8) {
                        for (int col = 0; col < cols; ++col) {
                            g.setColor(color);
                            g.fillRect(col * 32, row * 32, blockSize, blockSize);
                        }
                    }
                    ++row;
                }
            }
        }
    }

    /**
     * Tiles the screen with 40-pixel squares that drift up and left by one pixel per call. With no
     * tile image, it alternates two colours by the parity of row plus column.
     */
    public final void drawScrollingBackground(Graphics g, Image tile) {
        byte tileW = 40;
        byte tileH = 40;
        int bgW = tileW * 5;
        int bgH = tileH * 5;
        int y = this.scrollY;
        byte i = 0;
        while (y < screenHeight) {
            int x = this.scrollX;
            byte j = 0;
            while (x < screenWidth) {
                if (tile == null) {
                    g.setColor((i + j & 1) == 0 ? 0x6666 : 0xC6600);
                    g.fillRect(x, y, tileW, tileH);
                } else {
                    g.drawImage(tile, x, y, 0);
                }
                x += tileW;
                ++j;
            }
            y += tileH;
            ++i;
        }
        --this.scrollX;
        --this.scrollY;
        // Once the offset passes five tiles (200 pixels), it is pulled back by 200, so the grid
        // covers from the top-left corner without growing negative without limit.
        if (this.scrollX < - bgW) {
            this.scrollX += bgW;
        }
        if (this.scrollY < - bgH) {
            this.scrollY += bgH;
        }
    }

    /**
     * Restarting the timing clears both the step count and the frames counted toward it.
     */
    public final void setTiming(boolean enabled) {
        this.tickCount = 0;
        this.tickSub = 0;
        this.timingEnabled = enabled;
    }

    // counts roughly one tick per second of frames
    public final int advanceTick(int delay) {
        // With delay 55, the test first passes when the old tickSub is 18, so a step takes 19
        // frames, about 1045 ms. Because & evaluates both sides, tickSub still increments while
        // timing is off. tickCount runs from 0 to 1001 and then wraps to 0.
        if (this.timingEnabled & this.tickSub++ * delay + delay >= 1000) {
            if (this.tickCount++ > 1000) {
                this.tickCount = 0;
            }
            this.tickSub = 0;
        }
        return this.tickCount;
    }

    /**
     * Two phases. While busy, progress rises by 1 per paint and wraps at progressMax, giving a
     * spinner. Once busy is false, progress rises by 4 per paint up to progressMax. The fade
     * threads wait for that, so repaints drive the end of a fade. When instant is set, nothing is
     * drawn.
     */
    public final void drawLoadingScreen(Graphics g) {
        if (this.busy & !this.instant) {
            this.fillBackground(g, 0);
            ++this.progress;
            int size = loadingImage.getWidth() + 10;
            int top = screenHeight - loadingImage.getHeight() >> 1;
            g.drawImage(loadingImage, screenWidth - loadingImage.getWidth() >> 1, top + 4, 0);
            g.setColor(0);
            // The black arc covers the part of the image not yet revealed. Example: progress 25 of
            // 100 gives a start angle of -90 and an extent of 270, leaving a quarter visible.
            g.fillArc(screenWidth - size - 4 >> 1, top, size, size, - 360 * this.progress / this.progressMax, 360 - 360 * this.progress / this.progressMax);
            g.setColor(0xFFFFFF);
            g.drawString(loadingText, screenWidth - loadingText.length() * cjkCharWidth >> 1, screenHeight - fontHeight - 5, 0);
            if (this.progress > this.progressMax - 1) {
                this.progress = 0;
            }
        } else if (!this.busy & this.progress < this.progressMax) {
            this.progress += 4;
            if (!this.instant) {
                int size = loadingImage.getWidth() + 10;
                int top = screenHeight - loadingImage.getHeight() >> 1;
                this.fillBackground(g, 0);
                g.drawImage(loadingImage, screenWidth - loadingImage.getWidth() >> 1, top + 4, 0);
                g.setColor(0);
                g.fillArc(screenWidth - size >> 1, top, size, size, - 360 * this.progress / this.progressMax, 360 - 360 * this.progress / this.progressMax);
                g.setColor(0xFFFFFF);
                g.drawString(loadingText, screenWidth - loadingText.length() * cjkCharWidth >> 1, screenHeight - fontHeight - 5, 0);
            }
        }
    }

    /**
     * Wraps messageText to the screen width and draws it white with a grey shadow, starting 10
     * pixels from the top.
     */
    public static void drawMessage(Graphics g) {
        int y = 10;
        String[] lines = ChessCanvasBase.splitLines(messageText, screenWidth, false);
        for (int i = 0; i < lines.length; ++i) {
            ChessCanvasBase.drawShadowText(g, lines[i], 0, y + i * lineHeight, 0, 0xFFFFFF);
        }
    }

    public void run() {
        if (this.runState == 0) {
            return;
        }
        // Checking the thread identity lets stopThread end this loop by nulling gameThread, even
        // if a new thread has been started since.
        while (this.runState == 1 && this.gameThread == Thread.currentThread()) {
            try {
                long start = System.currentTimeMillis();
                ++this.frameCount;
                if (this.frameCount > 50) {
                    this.frameCount = 0;
                }
                this.advanceTick(this.frameDelay);
                this.update();
                this.repaint();
                this.serviceRepaints();
                long elapsed;
                // Example: with frameDelay 55 and a frame that took 20 ms, the loop sleeps 35 ms.
                // A frame that overruns only yields.
                if ((elapsed = System.currentTimeMillis() - start) < this.frameDelay) {
                    Thread.sleep(this.frameDelay - elapsed);
                    continue;
                }
                Thread.yield();
            }
            catch (Exception e) {}
        }
    }

    /**
     * Starts a loop only when none is recorded, so a second call while running does nothing.
     * stopThread clears the field so it can be started again.
     */
    public final void startThread() {
        if (this.gameThread == null) {
            this.runState = 1;
            this.gameThread = new Thread(this);
            this.gameThread.start();
        }
    }

    public final void stopThread() {
        this.runState = 0;
        this.gameThread = null;
    }

    /**
     * The anonymous Runnable starts its own thread from its initializer, and nothing else holds a
     * reference to it. mode is used both as the action for onAction and as the next state.
     */
    public final void startFade(final int mode, final boolean instant) {
        new Runnable(){
            byte action;
            int nextState;
            Thread loader;
            private final ChessCanvasBase owner;
            {
                this.owner = ChessCanvasBase.this;
                this.owner.loaded = false;
                this.owner.busy = true;
                this.owner.instant = instant;
                this.owner.progress = 0;
                this.action = (byte)mode;
                this.nextState = (byte)mode;
                this.loader = new Thread(this);
                this.loader.start();
            }

            public final void run() {
                while (this.loader != null) {
                    // On the first pass onAction runs after a 15 ms sleep. If it throws, busy
                    // stays true and the next pass calls it again.
                    if (this.owner.busy) {
                        try {
                            Thread.sleep(15L);
                            this.owner.onAction(this.action);
                            this.owner.busy = false;
                            if (this.owner.progress < this.owner.progressMax - 10) {
                                this.owner.progress += 10;
                            }
                            continue;
                        }
                        catch (Exception e) {
                            continue;
                        }
                    }
                    // Spins until paint has brought progress up to progressMax, or ends straight
                    // away after onAction when instant is set. It then marks the canvas loaded,
                    // switches state and resets the wipe. Nulling loader ends the loop.
                    if (!this.owner.busy & this.owner.progress >= this.owner.progressMax || this.owner.instant) {
                        this.owner.loaded = true;
                        this.owner.progressMax = 100;
                        this.loader = null;
                        ChessCanvasBase.state = (byte)this.nextState;
                        this.owner.resetWipe();
                    }
                }
            }
        };
    }

    /**
     * Works like startFade, except that action is passed to onAction and nextState becomes the new
     * state.
     */
    public final void startFadeWithDelay(final int action, final int nextState, final boolean instant) {
        new Runnable(){
            byte loadAction;
            int targetState;
            Thread loader;
            private final ChessCanvasBase owner;
            {
                this.owner = ChessCanvasBase.this;
                this.owner.loaded = false;
                this.owner.busy = true;
                this.owner.instant = instant;
                this.owner.progress = 0;
                this.loadAction = (byte)action;
                this.targetState = (byte)nextState;
                this.loader = new Thread(this);
                this.loader.start();
            }

            public final void run() {
                while (this.loader != null) {
                    if (this.owner.busy) {
                        try {
                            Thread.sleep(15L);
                            this.owner.onAction(this.loadAction);
                            this.owner.busy = false;
                            if (this.owner.progress < this.owner.progressMax - 10) {
                                this.owner.progress += 10;
                            }
                            continue;
                        }
                        catch (Exception e) {
                            continue;
                        }
                    }
                    if (!this.owner.busy & this.owner.progress >= this.owner.progressMax || this.owner.instant) {
                        this.owner.loaded = true;
                        this.owner.progressMax = 100;
                        this.loader = null;
                        ChessCanvasBase.state = (byte)this.targetState;
                        this.owner.resetWipe();
                    }
                }
            }
        };
    }

    /**
     * Prints and logs only when debugEnabled is set. logText omits the newline, and logBool
     * converts the value to text.
     */
    public static void logLine(String text) {
        if (debugEnabled) {
            System.out.println(text);
            ChessCanvasBase.appendDebug(text);
        }
    }

    public static void logText(String text) {
        if (debugEnabled) {
            System.out.print(text);
            ChessCanvasBase.appendDebug(text);
        }
    }

    public static void logBool(boolean value) {
        if (debugEnabled) {
            System.out.println(value);
            ChessCanvasBase.appendDebug("" + value);
        }
    }

    public static void appendDebug(String text) {
        if (debugConsole != null) {
            // Each piece ends with '^', the same break marker splitLinesToVector uses. Once the
            // panel holds more than 100 lines, the stored text is cleared for the next append.
            debugConsole.text = debugConsole.text + text + "^";
            debugConsole.setText(debugConsole.text, 4, 10, 9, screenWidth, 0xFF0000, false);
            if (debugConsole.lines.length > 100) {
                debugConsole.text = "";
            }
        }
    }

    /**
     * The MIME type comes from the extension, in all lowercase or all uppercase. Any other
     * extension leaves it null. Any failure is swallowed and leaves player as it was before the
     * failed step.
     */
    public final void loadSound(String fileName) {
        try {
            InputStream inputStream = this.getClass().getResourceAsStream("/" + fileName);
            String fileType = null;
            if (ChessCanvasBase.hasSuffix(fileName, "mid") | ChessCanvasBase.hasSuffix(fileName, "MID")) {
                fileType = "audio/midi";
            } else if (ChessCanvasBase.hasSuffix(fileName, "wav") | ChessCanvasBase.hasSuffix(fileName, "WAV")) {
                fileType = "audio/x-wav";
            } else if (ChessCanvasBase.hasSuffix(fileName, "mp3") | ChessCanvasBase.hasSuffix(fileName, "MP3")) {
                fileType = "audio/mpeg";
            }
            ChessCanvasBase.logLine("fileName[i] " + fileName + "  " + fileType);
            player = Manager.createPlayer(inputStream, fileType);
            // Realizing first is needed before getControl returns the volume control. The player
            // ends stopped, ready for playSound.
            player.realize();
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            volumeControl.setLevel(99);
            player.stop();
        }
        catch (Exception e) {
        }
    }

    public static final boolean hasSuffix(String s, String suffix) {
        return s.endsWith(suffix);
    }

    /**
     * Starts only a player in the REALIZED or PREFETCHED state, so a player already started is not
     * restarted. Returns false when sound is off, the player is missing, or start throws.
     */
    public final boolean playSound(int loopCount) {
        try {
            if (this.playEnabled == 1 & (player.getState() == Player.PREFETCHED | player.getState() == Player.REALIZED)) {
                player.setLoopCount(loopCount);
                player.start();
                return true;
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    public static boolean stopSound() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                // Device type 11 rewinds to the start before stopping. Group one also deallocates,
                // which returns the player to REALIZED, so playSound can still start it.
                if (ChessCanvasBase.deviceType == 11) {
                    player.setMediaTime(0);
                }
                player.stop();
                if (ChessCanvasBase.isGroupOne()) {
                    player.deallocate();
                }
                return true;
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * id is an RMS record ID starting at 1. hasRecord(id - 1) needs at least id records, so id 2
     * needs two. The record is decoded as big-endian ints, 4 bytes each, and any bytes past the
     * last full 4 are ignored.
     */
    public final int[] loadRecordInts(int id) {
        RecordStore rs = null;
        try {
            if (!ChessCanvasBase.hasRecord(id - 1)) {
                return null;
            }
            this.statusText = statusMessages[3];
            rs = RecordStore.openRecordStore("chess2", false);
            byte[] data = rs.getRecord(id);
            int[] result = new int[data.length / 4];
            for (int i = 0; i < result.length; ++i) {
                result[i] = ChessCanvasBase.readInt(data, i * 4);
            }
            rs.closeRecordStore();
            this.statusText = statusMessages[4];
            return result;
        }
        catch (Exception e) {
            this.statusText = statusMessages[5];
            e.printStackTrace();
            try {
                // If opening the store failed, rs is null. The resulting exception is caught here.
                rs.closeRecordStore();
            }
            catch (Exception ex) {}
            return null;
        }
    }

    // record 1 holds the sound setting, record 2 the saved game
    public final void saveRecord(int[] data, boolean saveFlag) {
        // With saveFlag false, data is written as big-endian ints into record 2. If the store is
        // empty, playEnabled is added first so the game data gets the next ID. With saveFlag true,
        // only playEnabled is written, to record 1. Null data with saveFlag false returns with the
        // status left at "saving".
        RecordStore rs = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            rs = RecordStore.openRecordStore("chess2", true);
            this.statusText = statusMessages[0];
            if (!saveFlag) {
                if (data == null) {
                    dos.close();
                    rs.closeRecordStore();
                    return;
                }
                for (int i = 0; i < data.length; ++i) {
                    dos.writeInt(data[i]);
                }
                byte[] bytes = bos.toByteArray();
                if (rs.getNumRecords() > 1) {
                    rs.setRecord(2, bytes, 0, bytes.length);
                } else {
                    if (rs.getNumRecords() < 1) {
                        byte[] volByte = ChessCanvasBase.encodeInt(this.playEnabled);
                        rs.addRecord(volByte, 0, volByte.length);
                    }
                    rs.addRecord(bytes, 0, bytes.length);
                }
            } else {
                byte[] volByte = ChessCanvasBase.encodeInt(this.playEnabled);
                if (rs.getNumRecords() > 0) {
                    rs.setRecord(1, volByte, 0, volByte.length);
                } else {
                    rs.addRecord(volByte, 0, volByte.length);
                }
            }
            dos.close();
            rs.closeRecordStore();
            this.statusText = statusMessages[1];
        }
        catch (Exception e) {
            this.statusText = statusMessages[2];
            e.printStackTrace();
            try {
                rs.closeRecordStore();
            }
            catch (Exception ex) {}
        }
    }

    /**
     * Masking with 0xFF stops negative bytes from spreading sign bits. Example: bytes 0, 0, 1, 44
     * read as 300.
     */
    public static int readInt(byte[] buf, int offset) {
        return (buf[offset] & 0xFF) << 24 | (buf[offset + 1] & 0xFF) << 16 | (buf[offset + 2] & 0xFF) << 8 | buf[offset + 3] & 0xFF;
    }

    /**
     * Writes from the last byte backward, giving the same big-endian order as
     * DataOutputStream.writeInt, so readInt can read either. Example: 300 becomes 0, 0, 1, 44.
     */
    public static byte[] encodeInt(int value) {
        byte[] bytes = new byte[4];
        for (int i = bytes.length - 1; i > -1; --i) {
            bytes[i] = (byte)(value & 0xFF);
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Compares id with the record count, so it takes a zero-based position. Returns false when the
     * store cannot be opened.
     */
    public static boolean hasRecord(int id) {
        try {
            RecordStore rs = RecordStore.openRecordStore("chess2", false);
            int count = rs.getNumRecords();
            rs.closeRecordStore();
            return count > id;
        }
        catch (Exception e) {
            return false;
        }
    }

    public final KeyHandler createKeyHandler() {
        return new KeyHandler();
    }

    /**
     * Keeps a selection index that wraps around when stepped past either end.
     */
    public static class KeyHandler {
        public int count;

        KeyHandler() {
        }

        public final void reset() {
            this.count = 0;
        }

        /**
         * The key values are compared as given. UP and KEY_NUM2 step the count down, and the value
         * 2 and KEY_NUM8 step it up.
         */
        public final void handleKey(int key, int upBound, int step) {
            switch (key) {
                case Canvas.UP:
                case Canvas.KEY_NUM2: {
                    this.adjustCount(0, upBound, step);
                    break;
                }
                case 2:
                case Canvas.KEY_NUM8: {
                    this.adjustCount(1, upBound, step);
                }
            }
        }

        public static boolean isSelectKey(int key) {
            return key == 5 | key == Canvas.KEY_NUM5;
        }

        /**
         * Wraps below 0 to limit, and above limit back to 0. Example: with limit 4 and step 1,
         * going down from 0 gives 4. limit is cast to byte, so values above 127 wrap negative.
         */
        private void adjustCount(int direction, int limit, int delta) {
            if (direction == 0) {
                this.count -= delta;
                if (this.count < 0) {
                    this.count = (byte)limit;
                }
            } else if (direction == 1) {
                this.count += delta;
                if (this.count > (byte)limit) {
                    this.count = 0;
                }
            }
        }
    }

    /**
     * Saves the old state only when not already paused, so a repeated hide keeps the real previous
     * scene instead of 8. Any playing sound is stopped.
     */
    public void hideNotify() {
        if (state != 8) {
            prevState = state;
            if (player != null) {
                ChessCanvasBase.stopSound();
            }
            state = 8;
        }
    }

    public void showNotify() {
    }

}
