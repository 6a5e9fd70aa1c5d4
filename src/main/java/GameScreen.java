/*
 * Abstract full-screen canvas that runs a fixed-rate game loop and gives subclasses shared helpers
 * for drawing, text wrapping, random numbers, loading screens, music, record storage and key
 * handling. The constructor picks a screen size from phoneType and creates an offscreen Graphics.
 * paint then points bufferGraphics at the Graphics being painted, so the static helpers such as
 * drawText and setColor draw into the current frame. startThread runs run(), which each frame
 * advances the timer, calls the subclass update(), then repaints; paint shows drawLoading until
 * finished is set and render afterwards. startLoading starts a background thread that calls
 * loadStage, waits for drawLoading to push progress to progressMax, then sets finished and
 * switches the static state byte, which logError also sets to 14 and hideNotify to 8.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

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

/**
 * Subclasses supply loadStage, update and render. Most fields are static, so a state change made
 * by one instance is seen by every other.
 */
public abstract class GameScreen extends FullCanvas implements Runnable, CommandListener {
    /**
     * Gates logError and drawError; when false, errors neither print nor move state to 14.
     */
    public static boolean debugOn = false; // 控制错误提示的输出与显示
    /**
     * Gates logLine, logText and logBool, and with them every append to logBox.
     */
    public static boolean logOn = false; // 控制调试信息的输出
    /**
     * Used only by randomInRange; the shuffle helpers create their own clock-seeded Random.
     */
    public Random random = new Random(System.currentTimeMillis());
    /**
     * Chooses the fixed screen size in the constructor. The default 12 gives 128x128 and lies in
     * neither isSeriesOne's range nor isSeriesTwo's.
     */
    public static byte phoneType = 12;

    /**
     * True for types 0..8. The non-short-circuit & evaluates both comparisons but gives the same
     * result as &&.
     */
    public static final boolean isSeriesOne() {
        return (phoneType >= 0) & (phoneType <= 8);
    }

    /**
     * True for types 20..29.
     */
    public static final boolean isSeriesTwo() {
        return (phoneType >= 20) & (phoneType <= 29);
    }

    /**
     * Swaps layoutMode between 6 and 7 only on series-one or series-two types; any other
     * layoutMode value is left unchanged.
     */
    public static void toggleLayout() {
        if (!isSeriesOne() && !isSeriesTwo())
            return;
        if (layoutMode == 6)
            layoutMode = 7;
        else if (layoutMode == 7)
            layoutMode = 6;
    }

    // <editor-fold defaultstate="collapsed" desc="基本变量声明">
    public static byte state = -1;
    /**
     * Set by logError and hideNotify to the state in force before they switch to 14 or 8.
     */
    public static byte prevState = state;
    public static int layoutMode;
    /**
     * run() loops only while this is 1; stopThread sets it to 0 so the loop exits after the
     * current frame.
     */
    public byte runState;
    public static boolean pendingFlag;
    public Thread mainThread;
    /**
     * While false, paint draws the loading screen instead of calling render; the loader thread
     * sets it true.
     */
    public boolean finished;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="绘图">
    public static byte drawMode = 0;
    public static Font font = Font.getFont(0, 0, Font.SIZE_SMALL); // 显示的文字大小
    /**
     * Falls back to 16 when the font reports a width of zero or less. drawLoading centres
     * loadingText by assuming every character is this wide.
     */
    public static final int cjkCharWidth = font.charWidth('中') <= 0 ? 16 : font.charWidth('中'); // 字符宽度
    public static final int fontHeight = font.getHeight();
    /**
     * The row spacing used by drawWrappedText and drawError.
     */
    public static final int lineHeight = font.getHeight() <= 0 ? GameScreen.cjkCharWidth + 2 : font.getHeight(); // 行高，取不到字体高度时用字宽+2

    /**
     * Frame length that run() pads each frame up to; 55 ms is about 18 frames per second.
     */
    public static int frameDelay = 55; // 每帧时长（毫秒）
    /**
     * Counts frames and wraps to 0 once it passes 50, so it stays within 0..50.
     */
    public static byte frameCount;
    /**
     * Target of the static helpers drawText and setColor. The constructor points it at an
     * offscreen image, and every paint call repoints it to the Graphics being painted.
     */
    public static Graphics bufferGraphics; // 当前绘图所用的 Graphics
    public static KeyHandler keyHandler;
    public static int screenWidth; // 屏幕宽度
    public static int screenHeight; // 屏幕高度
    public static int spareValue;

    /**
     * Strip of 10x10 tiles read by x offset: 0, 10, 20 and 30 are the panel corners, and 50 and 60
     * are the corner icons. If loading fails it is null and drawPanel draws nothing.
     */
    public static Image panelImage = loadImage("res/rect.png");
    /**
     * Layout expected by drawPanel: every entry except the last is an outline ring colour, and the
     * last is the fill colour.
     */
    public static int[] colorPalette = { 0x6D4803, 0xB86C42, 0x262001, 0xEEB84F }; // 面板颜色表
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="文本提示框 声明">
    public static TextPanel logBox = null; // 显示调试信息的文本框
    /**
     * Created fresh by the constructor and shared statically.
     */
    public static TextPanel infoBox;
    /**
     * commandAction turns these two commands into keyPressed(6) and keyPressed(7).
     */
    public static Command leftCommand;
    public static Command rightCommand;
    /**
     * Height in pixels of the black bars drawBounceBars paints at the top and bottom; bounceSpeed
     * is added to it each frame.
     */
    public short bounceOffset = 0;
    public byte bounceMode = 0; // 上下滚屏效果的模式
    public byte bounceSpeed = 4;
    /**
     * drawWave adds waveDelta to this each call; it sets the square size and decides when the
     * effect ends.
     */
    public int waveStep; // 过场渐变效果
    public byte waveDelta = 1; // 游戏风格变换时的一个渐变效果
    public byte waveMode = 0;
    /**
     * Origin of the tiled background; drawScrollBackground moves it up and left by 1 pixel per
     * call.
     */
    public int scrollY; // 背景图片滚动效果
    public int scrollX;
    public int secondCount;
    /**
     * Frames counted since the last whole second; tickSeconds resets it.
     */
    public int tickCount; // 用于计时器
    /**
     * tickSeconds counts nothing while this is false.
     */
    public boolean timerOn;
    // </editor-fold>
    public Mi midlet;

    // <editor-fold defaultstate="collapsed" desc="加载条等初始化信息声明">
    public static Image loadingIcon = loadImage("res/game/load.png");
    public static String loadingText = "资源载入中";
    public static String errorMessage = null;
    /**
     * The loader resets it to 100 after every load, so a larger value set for one load does not
     * carry over.
     */
    public int progressMax = 100;
    public boolean instant;
    /**
     * Written both by the loader thread and by drawLoading on the paint side; volatile makes each
     * thread see the other's updates.
     */
    public volatile int progress = 0; // 加载资源进度条进度
    /**
     * True while loadStage has not yet returned. drawLoading uses it to pick between the cycling
     * spinner and the fill-to-end phase.
     */
    public boolean loading;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="背景与音效">
    public static final String[] musicFiles = { "res/0.mid", };
    /**
     * 0 turns music off in playMusic. The loader passes it as the loop count, so -1 loops forever.
     */
    public static int loopMode = 1;
    /**
     * One Player per musicFiles entry, created lazily by loadMusic.
     */
    public static Player[] players = null;
    public VolumeControl volume = null; // 音量
    public static Player currentPlayer = null;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="游戏记录恢复">
    public RecordStore recordStore;
    /**
     * saveRecords sets statusText to entry 1 on success and entry 2 on failure.
     */
    public static final String[] statusMessages = { "正在保存", "保存成功", "保存失败", "读取成功", "数据出错" };
    public String statusText = statusMessages[0];
    /**
     * saveRecords writes only when this is 1, and it resets it to 0 whether the write succeeds or
     * fails.
     */
    public byte saveState;
    /**
     * Filled by loadRecords: one row per stored record, one entry per field.
     */
    public String[][] records;
    public int spareRecords;
    /**
     * Each field in a stored record is terminated by this string; loadRecords splits on it.
     */
    public String fieldSeparator = "|";
    // </editor-fold>

    public GameScreen(Mi midlet) {
        // Makes the first paint show the loading spinner until a load completes.
        this.loading = true; // 初始加载为状态为true
        this.midlet = midlet;
        // Starts with the seconds timer enabled and zeroed.
        resetTimer(true);
        state = 0;
        infoBox = new TextPanel();
        keyHandler = createKeyHandler();
        // Known phone types get a fixed size and full-screen mode; any other type takes the
        // canvas's reported size and leaves the screen mode unchanged.
        switch (phoneType) {
        case 1:
        case 2:
            screenWidth = 176;
            screenHeight = 204;
            setFullScreenMode(true);
            break;
        case 3:
            screenWidth = 128;
            screenHeight = 116;
            setFullScreenMode(true);
            break;
        case 4:
            screenWidth = 128;
            screenHeight = 194;
            setFullScreenMode(true);
            break;
        case 11:
        case 13:
        case 21:
            screenWidth = 176;
            screenHeight = 208;
            setFullScreenMode(true);
            break;
        case 22:
        case 12:
            screenWidth = 128;
            screenHeight = 128;
            setFullScreenMode(true);
            break;
        case 23:
        case 31:
            screenWidth = 128;
            screenHeight = 160;
            setFullScreenMode(true);
            break;
        default:
            screenWidth = getWidth();
            screenHeight = getHeight();
            break;
        }
        // Gives the static draw helpers a Graphics to use before the first paint replaces it.
        bufferGraphics = Image.createImage(screenWidth, screenHeight).getGraphics();
        logLine("phoneType " + phoneType);
        logLine("GCW=" + screenWidth + " GCH=" + screenHeight);
    }

    /**
     * Feeds soft-key commands into the same key path as hardware keys, as key codes 6 and 7.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == leftCommand)
            keyPressed(6);
        else if (c == rightCommand)
            keyPressed(7);
    }

    /**
     * Runs on the loader thread, not the game thread, so it may run while update and paint are
     * running.
     */
    public abstract void loadStage(int stage);

    /**
     * Called once per frame by run(), before the repaint.
     */
    public abstract void update();

    public abstract void render(Graphics g);

    /**
     * Shows drawLoading until the loader sets finished, then hands the frame to render.
     */
    public void paint(Graphics g) {
        // On type 21 the content is shifted down 6 pixels. After drawing, black 6-pixel strips are
        // painted at y 0 and y 214, covering the 208-pixel screen plus its offset.
        if (phoneType == 21) { // 机型 21 上下各留黑边
            g.setColor(0x00000000);
            g.fillRect(0, 0, screenWidth, 6);
            g.translate(0, 6);
        }
        // Must come before any drawing so helpers such as setColor and drawText act on this
        // frame's Graphics.
        bufferGraphics = g;
        g.setFont(font);
        if (!finished)
            drawLoading(g);
        else
            render(g);
        if (phoneType == 21) {
            g.translate(0, -6);
            g.setColor(0x00000000);
            g.fillRect(0, 0, screenWidth, 6);
            g.fillRect(0, 214, screenWidth, 6);
        }
    }

    /**
     * The colour is set on bufferGraphics, not on g, so the fill uses rgb only when g is that same
     * object, as it is inside paint.
     */
    public static void fillScreen(Graphics g, int rgb) {
        setColor(rgb); // 用指定颜色填满屏幕
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Prepends "/" to the name to form a resource path. On failure it logs the error and returns
     * null, so callers must allow for a null image.
     */
    public static Image loadImage(String fileName) {
        Image image = null;
        try {
            image = Image.createImage("/" + fileName);
            System.out.println(fileName + " ok");
        } catch (Exception ex) {
            ex.printStackTrace();
            logError(ex, "fileName " + fileName);
        }
        return image;
    }

    /**
     * Loads fileName + i + extension for i = 0..count-1; for example "res/a", ".png" and 3 give
     * res/a0.png, res/a1.png and res/a2.png. If one load fails, that slot and every later one stay
     * null and the partly filled array is still returned.
     */
    public static Image[] loadImageSeries(String fileName, String extension, int count) {
        Image[] images = null;
        try {
            images = new Image[count];
            for (int i = 0; i < count; ++i) {
                images[i] = Image.createImage("/" + fileName + i + extension);
                System.out.println(fileName + i + extension + " ok");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logError(ex, "!!no " + fileName + "N.png");
        }
        System.gc();
        return images;
    }

    /**
     * Cuts the top segHeight rows into segWidth-wide pieces, rounding the count down: a
     * 100-pixel-wide image with segWidth 30 gives 3 pieces, and the last 10 pixels are dropped.
     */
    public static Image[] splitImage(String fileName, int segWidth, int segHeight) {
        Image src = loadImage(fileName);
        Image[] segs = new Image[src.getWidth() / segWidth];
        for (int i = 0; i < segs.length; ++i)
            segs[i] = Image.createImage(src, segWidth * i, 0, segWidth, segHeight, 0); // 按宽度横向切分
        System.gc();
        return segs;
    }

    /**
     * Draws the (x1, y1, w, h) region of img at (x, y). mode 0 draws it as is, 1 mirrors it left
     * to right, 2 flips it top to bottom and 3 rotates it 180 degrees; drawMode picks the drawing
     * back end.
     */
    public static final void drawSpriteMode(Graphics g, Image img, int x1, int y1, int w, int h, int mode, int x, int y,
                                            int anchor) {
        g.setClip(x, y, w, h);
        // Anchor 3 (HCENTER|VCENTER) moves x left by half the width; w 20 at x 50 gives 40.
        if (anchor == 3)
            x -= (w >> 1);
        switch (drawMode) {
        case 0: // Nokia DirectGraphics
            // The manipulation values 8192, 16384 and 180 are the DirectGraphics FLIP_HORIZONTAL,
            // FLIP_VERTICAL and ROTATE_180 constants. A flip moves the source region, so its
            // offset is measured from the far edge: an image 100 wide with x1 20 and w 30 is
            // offset by 50.
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            switch (mode) {
            case 0:
                dg.drawImage(img, x - x1, y - y1, anchor, 0);
                break;
            case 1:
                dg.drawImage(img, x - (img.getWidth() - (x1 + w)), y - y1, anchor, 8192);
                break;
            case 2:
                dg.drawImage(img, x - x1, y - (img.getHeight() - (y1 + h)), anchor, 16384);
                break;
            case 3:
                dg.drawImage(img, x - (img.getWidth() - (x1 + w)), y - (img.getHeight() - (y1 + h)), anchor, 180);
                break;
            }
            break;
        // MIDP 1.0 has no flip, so the flip is built from 1-pixel clip strips. Each strip draws
        // the whole image shifted so that the opposite source column or row falls inside the
        // strip.
        case 1: // MIDP1.0，逐行或逐点裁剪模拟翻转
            System.out.println("midp1");
            switch (mode) {
            case 0: // normal
                g.drawImage(img, x - x1, y - y1, anchor);
                break;
            case 1: // horizontal flip
                // Screen column x+i shows source column x1+w-1-i; with w 4, column 0 shows x1+3
                // and column 3 shows x1.
                for (int i = 0; i < w; i++) {
                    g.setClip(x + i, y, 1, h);
                    g.drawImage(img, x - x1 + (i * 2 - w + 1), y - y1, anchor);
                }
                break;
            case 2: // upside-down
                // Row by row, in the same way as the mirror: screen row y+i shows source row
                // y1+h-1-i.
                for (int i = 0; i < h; i++) {
                    g.setClip(x, y + i, w, 1);
                    g.drawImage(img, x - x1, y - y1 + (2 * i - h + 1), anchor);
                }
                break;
            case 3: // rotated 180 degrees
                // Clips each pixel on its own, so it costs w*h image draws; a 16x16 region takes
                // 256.
                for (int j = 0; j < h; j++) {
                    for (int i = 0; i < w; i++) {
                        g.setClip(x + i, y + j, 1, 1);
                        g.drawImage(img, x - x1 + (i * 2 - w + 1), y - y1 + (2 * j - h + 1), anchor);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                }
                break;
            }
            break;
        case 2: // MIDP2.0 drawRegion
            // Mode 2 uses TRANS_MIRROR_ROT180 because that transform gives a top-to-bottom flip.
            int frameTrans = Sprite.TRANS_NONE;
            switch (mode) {
            case 0:
                frameTrans = Sprite.TRANS_NONE;
                break;
            case 1:
                frameTrans = Sprite.TRANS_MIRROR;
                break;
            case 2:
                frameTrans = Sprite.TRANS_MIRROR_ROT180;
                break;
            case 3:
                frameTrans = Sprite.TRANS_ROT180;
                break;
            }
            g.drawRegion(img, x1, y1, w, h, frameTrans, x, y, anchor);
        }
        // Every back end leaves the clip at the full screen.
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y, int srcX, int srcY, int w, int h) {
        if (image != null) {
            g.setClip(x, y, w, h);
            // srcX and srcY are the offset inside the image, so a w×h window of it lands at (x,
            // y). panelImage is read as a row of 10x10 tiles this way.
            g.drawImage(image, x - srcX, y - srcY, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    /**
     * Draws the whole image through bufferGraphics, so it targets whatever paint is currently
     * drawing.
     */
    public static void drawImageAligned(Image image, int x, int y, int anchor, int mode) { // mode 为翻转的模式
        drawSpriteMode(bufferGraphics, image, 0, 0, image.getWidth(), image.getHeight(), mode, x, y, anchor);
    }

    /**
     * Entries 0..n-2 of rgb become rounded outline rings, each inset one more pixel; when fill is
     * set, the last entry fills the inside inset by 2. colorPalette's four entries give rings at
     * insets 0, 1 and 2 and a fill.
     */
    public static void drawPanel(Graphics g, int[] rgb, boolean fill, int x, int y, int w, int h) {
        if (panelImage != null) {
            if (rgb.length - 1 >= 0 & fill) { // 用最后一个颜色填充底色
                setColor(rgb[rgb.length - 1]);
                g.fillRect(x + 2, y + 2, w - 4, h - 4);
            }
            for (int i = 0; i < rgb.length - 1; ++i) {
                setColor(rgb[i]);
                // Series-one types draw each ring 1 pixel narrower and shorter; ring 1 of a
                // 100-wide panel is 97 wide there and 98 elsewhere.
                if (isSeriesOne())
                    g.drawRoundRect(x + i, y + i, w - 1 - (2 * i + 1), h - 1 - (2 * i + 1), 5, 5);
                else
                    g.drawRoundRect(x + i, y + i, w - (2 * i + 1), h - (2 * i + 1), 5, 5);
            }
            // 四角贴图
            drawImageAt(g, panelImage, x, y, 0, 0, 10, 10);
            // Top-right, bottom-left and bottom-right corners use tiles at x offsets 10, 20 and
            // 30; the top-left corner above uses 0.
            drawImageAt(g, panelImage, ((x + w) - 10), y, 10, 0, 10, 10);
            drawImageAt(g, panelImage, x, ((y + h) - 10), 20, 0, 10, 10);
            drawImageAt(g, panelImage, ((x + w) - 10), ((y + h) - 10), 30, 0, 10, 10);
        }
    }

    /**
     * Mode 0 draws the tile at offset 50, mode 1 the tile at 60, and any other value draws both.
     * Series-one types put the tile at 50 on the right edge and the tile at 60 on the left; other
     * types swap them.
     */
    public static void drawCornerIcon(Graphics g, int mode) {
        if (mode == 0)
            drawImageAt(g, panelImage, isSeriesOne() ? (screenWidth - 10) : 0, screenHeight - 10, 50, 0, 10, 10);
        else if (mode == 1)
            drawImageAt(g, panelImage, isSeriesOne() ? 0 : (screenWidth - 10), screenHeight - 10, 60, 0, 10, 10);
        else {
            drawImageAt(g, panelImage, isSeriesOne() ? (screenWidth - 10) : 0, screenHeight - 10, 50, 0, 10, 10);
            drawImageAt(g, panelImage, isSeriesOne() ? 0 : (screenWidth - 10), screenHeight - 10, 60, 0, 10, 10);
        }
    }

    /**
     * rgb[0] is the normal text colour, rgb[1] the selected item's index and rgb[2] the selected
     * colour. Text goes through bufferGraphics, while g is only used to read the colour restored
     * at the end.
     */
    public static void drawMenu(Graphics g, int[] rgb, String[] items, int x, int y, int itemHeight, int anchor) {
        int colorOld = g.getColor();
        setColor(0xB8B8B8);
        // Item i has its top at y + i*itemHeight.
        for (byte i = 0; i < items.length; ++i) // 先画阴影
            drawText(items[i], x + 1, y + i * itemHeight + 1, anchor);
        // Every item is first drawn once in grey, 1 pixel down and to the right, so the coloured
        // text lands on a shadow.
        setColor(rgb[0]);
        for (byte i = 0; i < items.length; ++i) { // rgb[1] 为选中项序号，选中项用 rgb[2]，其余用 rgb[0]
            setColor(i == rgb[1] ? rgb[2] : rgb[0]);
            drawText(items[i], x, y + i * itemHeight, anchor);
        }
        setColor(colorOld);
    }

    public static void drawShadowText(String text, int x, int y, int anchor, int color) {
        setColor(0xB8B8B8); // 先画阴影，再用颜色 color 画文字
        drawText(text, x + 1, y + 1, anchor);
        setColor(color);
        drawText(text, x, y, anchor);
    }

    /**
     * Returns the number of lines so the caller can place what follows; 3 lines mean the next free
     * row is at y + 3*lineHeight.
     */
    public static int drawWrappedText(String text, int x, int y, int anchor, int color, int width, boolean fixedWidth) {
        String[] s = wrapText(text, width, fixedWidth);
        for (int i = 0; i < s.length; i++)
            drawShadowText(s[i], x, y + i * lineHeight, anchor, color);
        return s.length;
    }

    /**
     * Same as drawShadowText but draws on the given g instead of bufferGraphics.
     */
    public static void drawShadowTextOn(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setColor(0xB8B8B8); // 先画阴影，再用颜色 color 画文字
        g.drawString(text, x + 1, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Every static text helper ends here, so text drawn outside paint goes to whatever
     * bufferGraphics last pointed at.
     */
    public static void drawText(String text, int x, int y, int anchor) {
        bufferGraphics.drawString(text, x, y, anchor);
    }

    public static void setColor(int rgb) {
        bufferGraphics.setColor(rgb);
    }

    /**
     * Wraps a single string with wrapLines and copies the resulting Vector into an array.
     */
    public static String[] wrapText(String s, int width, boolean fixedWidth) { // 将字进行分割 （String s） 按照 width 大小分割
        Vector v = wrapLines(new String[] { s }, width, fixedWidth);
        String[] sa = new String[v.size()];
        v.copyInto(sa);
        return sa;
    }

    /**
     * Writes '^' back into each element of inputStrings, so the caller's array is changed. In
     * fixed-width mode lineWidth is a character count, and it must not be 0 or the modulus throws.
     */
    public static Vector wrapLines(String[] inputStrings, int lineWidth, boolean fixedWidth) { // fixedWidth 为 true 按字符数分割，false 按像素宽度分割；'^' 为强制换行
        Vector vector = new Vector();
        for (int i = 0; i < inputStrings.length; i++) {
            int pos = 0;
            int width = 0;
            // The appended '^' makes sure the last partial line is emitted.
            inputStrings[i] = inputStrings[i] + '^'; // 末尾加结束标志
            for (int j = 0; j < inputStrings[i].length(); j++) {
                // Index 0 is never a break point, and in pixel mode its width is never added.
                if (j > 0) {
                    if (fixedWidth) { // 字符数达到 lineWidth 的倍数或遇到 '^' 时分割
                        // The break count runs from the start of the string, not from the last
                        // '^'. "abcdefg" with width 3 becomes "abcdefg^" and splits at j = 3, 6
                        // and 7 into "abc", "def" and "g".
                        if (j % lineWidth == 0 | (inputStrings[i].charAt(j) == '^')) {
                            vector.addElement(new String(inputStrings[i].substring(pos, j)));
                            pos = j;
                            if (inputStrings[i].charAt(j) == '^')
                                pos++; // 跳过 '^'
                        }
                    } else {
                        width += font.charWidth(inputStrings[i].charAt(j)); // 累积字符宽度
                        // Breaks once the running width reaches lineWidth minus the current
                        // character's width. That character starts the next line, but because
                        // width resets to 0 its own width is not counted there.
                        if ((width >= (lineWidth - font.charWidth(inputStrings[i].charAt(j))))
                            | (inputStrings[i].charAt(j) == '^')) {
                            vector.addElement(new String(inputStrings[i].substring(pos, j)));
                            pos = j;
                            if (inputStrings[i].charAt(j) == '^') // 获取人为分割标志
                                pos++;
                            width = 0;
                        }
                    }
                }
            }
        }
        return vector;
    }

    /**
     * Each endMark emits the text from just after the latest startMark up to that endMark:
     * "[ab][cd]" gives "ab" and "cd". Before any startMark, the start is 0, and a second endMark
     * with no new startMark reuses the old start, so "[ab]c]" gives "ab" and "ab]c".
     */
    public static String[] splitString(String text, char startMark, char endMark) { // 取出 startMark 与 endMark 之间的子字符串
        Vector v = new Vector(); // vector 用来存放临时信息的容器
        int sPos = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == startMark) { // 如果是开始符号
                sPos = i + 1; // 取下一位置
            } else if (text.charAt(i) == endMark) {
                v.addElement(new String(text.substring(sPos, i)));
            }
        }
        String[] subs = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            subs[i] = (String) v.elementAt(i);
            logLine("substring[" + i + "]" + subs[i]); // 分割完成后的子字符串输出到控制台
        }
        return subs;
    }

    public final int randomInRange(int mode, int min, int max) { // mode 为随机模式，范围 [min, max]
        // Returns 0 when max is 0 or less. min equal to max+1 makes the modulus 0 and throws
        // ArithmeticException.
        if (max <= 0)
            return 0;
        int result = 0;
        // Adding 1 makes max inclusive: min 2 and max 5 give rand % 4 + 2, a value in 2..5.
        max = max + 1; // == > [min, max)
        // The unsigned shift clears the sign bit, so rand is in 0..2^31-1 and mode 0 gives
        // min..max; with min 2 and max 5 that is 2..5.
        int rand = random.nextInt() >>> 1; // 无符号右移得到非负数
        switch (mode) {
        case 0: // 正整数
            result = rand % (max - min) + min;
            break;
        case 1: // 负整数
        {
            // -rand % 4 is in -3..0, so with min 2 and max 5 the result is in -5..-2.
            result = -rand % (max - min) - min;
            break;
        }
        case 2: { // 正负随机
            int n = random.nextInt();
            // A negative n gives n % range in -(range-1)..0, so the sign of one draw picks between
            // -max..-min and min..max.
            result = (n < 0) ? (n % (max - min) - min) : (n % (max - min) + min);
            break;
        }
        // Draws the sign and the value separately, and the value may itself be negative. With min
        // 2 and max 5 the positive branch gives -1..5 and the negative branch -5..1.
        case 3: {
            if (random.nextInt() < 0)
                result = random.nextInt() % (max - min) - min;
            else
                result = random.nextInt() % (max - min) + min;
            break;
        }
        default:
            break;
        }
        return result;
    }

    /**
     * Bubble sort into descending order on a copy, so arr is left unchanged. It stops after the
     * first pass with no swap, and bubb counts the comparisons for the log.
     */
    public static int[] sortDescending(int[] arr) { // 对数组进行排序 不改变原来数组的值
        int[] data = new int[arr.length]; // 新数组 用来存排序结果
        System.arraycopy(arr, 0, data, 0, arr.length);
        int temp = 0; // 作为调换位置的参数
        boolean needNext = false;
        int bubb = 0;
        for (int i = 0; i < data.length - 1; i++) {
            needNext = false;
            for (byte j = 0; j < data.length - 1; j++) {
                if (data[j] < data[j + 1]) { // 小数排在后面
                    temp = data[j];
                    data[j] = data[j + 1];
                    data[j + 1] = temp;
                    needNext = true;
                }
                bubb++;
            }
            if (!needNext) { // 本轮没有交换则已排好
                break;
            }
        }
        logText("bubb " + bubb + " arr ={");
        for (int i = 0; i < data.length; i++) {
            logText("" + data[i] + ",");
        }
        logLine("}");
        return data;
    }

    public static int[][] shufflePairs(int[][] pairs) {
        // Only the first two rows of data are used, so pairs[0] must have at least 2 elements and
        // pairs[1] at least as many.
        int[][] data = new int[pairs[0].length][pairs[0].length];
        System.arraycopy(pairs[0], 0, data[0], 0, pairs[0].length);
        System.arraycopy(pairs[1], 0, data[1], 0, pairs[0].length);
        Random ran = new Random(System.currentTimeMillis());
        for (int i = 0; i < data[0].length; ++i) { // 两行同步随机交换
            // Each position swaps with a random index, and the same index is used in both rows, so
            // values at the same column stay paired.
            byte b = (byte) (Math.abs(ran.nextInt()) % pairs[0].length);
            int temp = data[0][i];
            int temp1 = data[1][i];
            data[0][i] = data[0][b];
            data[1][i] = data[1][b];
            data[0][b] = temp;
            data[1][b] = temp1;
        }
        return data;
    }

    /**
     * Same swap pass as shufflePairs on one array, working on a copy.
     */
    public static int[] shuffleArray(int[] arr) {
        int[] data = new int[arr.length];
        System.arraycopy(arr, 0, data, 0, arr.length);
        int temp = 0;
        Random ran = new Random(System.currentTimeMillis()); // 以当前毫秒数为种子
        for (int i = 0; i < data.length; ++i) {
            byte b = (byte) (Math.abs(ran.nextInt()) % arr.length);
            temp = data[i];
            data[i] = data[b];
            data[b] = temp;
            logLine(" conf " + temp);
        }
        return data;
    }

    /**
     * True when the bars have stopped (speed 0) at (screenHeight-10)/4 or more, or have grown to
     * screenHeight-20 or more. At height 128 those limits are 29 and 108.
     */
    public final boolean isSettled() {
        if (((bounceSpeed == 0) & (bounceOffset >= ((screenHeight - 10) >> 2))) |
            (bounceOffset >= screenHeight - 20))
            return true;
        else
            return false;
    }

    /**
     * 1 grows the bars and shrinks them back; 2 grows them to a quarter of the screen and holds; 3
     * shrinks held bars; 0 clears them.
     */
    public final void setBounceMode(int mode) {
        bounceMode = (byte) mode; // ==1 ==2 上下滚屏触发的效果
    }

    public final void resetBounce() {
        bounceOffset = 0;
        bounceMode = 0;
        bounceSpeed = 4;
    }

    /**
     * True only while the bars have a nonzero height and are still changing.
     */
    public final boolean isMoving() {
        if ((bounceSpeed != 0) & (bounceOffset != 0))
            return true;
        else
            return false;
    }

    /**
     * Called every frame. It first advances bounceOffset by bounceSpeed, then updates the mode,
     * then paints black bars bounceOffset high at the top and bottom.
     */
    public final void drawBounceBars(Graphics g) { // 响应的上下滚屏效果
        if (bounceMode != 0)
            bounceOffset += bounceSpeed;
        switch (bounceMode) {
        case 0:
            bounceOffset = 0;
            bounceMode = 0;
            bounceSpeed = 4;
            break;
        case 1:
            // In mode 1 at height 128, the bars grow 4, 8, ... 112; once above 108 they reverse
            // and shrink until below 0, which ends the effect.
            if (((bounceOffset > screenHeight - 20) & (bounceSpeed > 0))) // 向下滚屏
                bounceSpeed = -4;
            else if (((bounceOffset < 0) & (bounceSpeed < 0))) // 向上滚屏
                bounceMode = 0;
            break;
        case 2:
        case 3:
            // Mode 2 stops growing at screenHeight/4 (32 at height 128) and holds there. Switching
            // to mode 3 makes them shrink until the offset reaches -4, which ends the effect.
            if (((bounceOffset >= (screenHeight >> 2)) & (bounceSpeed > 0) & (bounceMode == 2))) // 向下滚屏
                bounceSpeed = 0;
            else if (((bounceOffset != 0) & (bounceMode == 3))) // 向上滚屏
                bounceSpeed = -4;
            if (((bounceOffset <= -4) & (bounceSpeed < 0))) // 向上滚屏
                bounceMode = 0;
            break;
        }
        int color = g.getColor();
        // Colour changes go through bufferGraphics, so the bars are black only when g is that
        // object, as inside paint.
        setColor(0);
        g.fillRect(0, 0, screenWidth, bounceOffset);
        g.fillRect(0, screenHeight - bounceOffset, screenWidth, bounceOffset);
        setColor(color);
    }

    public final void resetWave() {
        waveMode = 0;
        waveStep = 0;
        waveDelta = 1;
    }

    /**
     * The caller's mode overwrites waveMode on every call, so the effect only runs while the
     * caller keeps passing 1 or 2. It fills an 8x8 grid of squares placed every 32 pixels,
     * covering 256x256.
     */
    public final void drawWave(Graphics g, int rgb, int mode) {
        int rectbarWidth = 0;
        waveMode = (byte) mode;
        if (waveMode != 0)
            waveStep += waveDelta;
        switch (waveMode) {
        case 0:
            waveMode = 0;
            waveStep = 0;
            waveDelta = 1;
            logLine("interlude_mode=0");
            break;
        case 1:
        case 2:
            // Mode 1 shrinks the squares and mode 2 grows them; at step 3, mode 1 draws squares 20
            // wide and mode 2 squares 12 wide.
            rectbarWidth = (waveMode == 1) ? (32 - 4 * waveStep) : (4 * waveStep);
            for (int y = 0; y < 8; ++y) {
                // When waveStep reaches a multiple of 8, the last row is skipped and waveDelta
                // becomes 0, which freezes the step at 8 until resetWave.
                if (((y == 7) & (waveStep % 8 == 0))) {
                    waveMode = 0;
                    waveDelta = 0;
                    break; // waveStep 为 8 的倍数时结束效果
                }
                if (waveStep <= 8) {
                    for (int x = 0; x < 8; ++x) {
                        setColor(rgb);
                        g.fillRect(x * 32, y * 32, rectbarWidth, rectbarWidth);
                    }
                }
            }
            break;
        }
    }

    /**
     * Tiles 40x40 cells starting from (scrollX, scrollY) to the screen edge. Without an image it
     * draws a two-colour checkerboard chosen by the parity of row plus column.
     */
    public final void drawScrollBackground(Graphics g, Image tile) {
        for (int y = scrollY, j = 0; y < screenHeight; y += 40, ++j) {
            for (int i = scrollX, k = 0; i < screenWidth; i += 40, ++k) {
                if (tile == null) { // 无图片时画棋盘格
                    if (((j + k) & 1) == 0)
                        g.setColor(0x6666);
                    else
                        g.setColor(0xC6600);
                    g.fillRect(i, y, 40, 40);
                } else
                    g.drawImage(tile, i, y, 0);
            }
        }
        scrollX--;
        scrollY--;
        // Adding 200 once the offset drops below -200 keeps the start within 5 tiles of the screen
        // edge.
        if (scrollX < -200)
            scrollX += 200;
        if (scrollY < -200)
            scrollY += 200;
    }

    public final void resetTimer(boolean enabled) {
        secondCount = 0;
        tickCount = 0;
        timerOn = enabled;
    }

    /**
     * Returns the seconds counted so far; the value stays fixed while the timer is off.
     */
    public final int tickSeconds(int delay) { // delay 为每帧毫秒数 每1000ms计时
        // tickCount counts frames. With delay=55 a second passes when (tickCount+1)*55 reaches
        // 1000, i.e. every 19 frames, about 1045 ms.
        if (timerOn & (tickCount++ * delay + delay >= 1000)) {
            logLine("sec " + secondCount);
            // Compares the value before the increment, so the count runs 0..1001 and then returns
            // to 0.
            if (secondCount++ > 1000)
                secondCount = 0;
            tickCount = 0;
        }
        return secondCount;
    }

    /**
     * Two phases. While loading, each paint adds 1 to progress and wraps it at progressMax, so the
     * arc spins. After loadStage returns, each paint adds 4 until progressMax is reached, which
     * the loader thread waits for. When instant is set, nothing is drawn, though the second phase
     * still advances progress.
     */
    public final void drawLoading(Graphics g) { // loading 的条动作此时由 progress 决定
        if (loading & !instant) {
            fillScreen(g, 0);
            progress++;
            int diameter = loadingIcon.getWidth() + 6;
            int y = (screenHeight - loadingIcon.getHeight()) >> 1;
            g.drawImage(loadingIcon, (screenWidth - loadingIcon.getWidth()) >> 1, y + 4, 0);
            setColor(0);
            // The black arc covers the part still to load: progress 25 of 100 starts at -90
            // degrees and spans 270. Shift binds more loosely than minus, so x is (screenWidth -
            // diameter - 4) >> 1 here, 2 pixels left of the second phase's position.
            g.fillArc(screenWidth - diameter - 4 >> 1, y, diameter, diameter, -360 * progress / progressMax, 360 - 360 * progress / progressMax);
            g.setColor(0xFFFFFF);
            // Centres the text assuming each character is cjkCharWidth wide: 5 characters at width
            // 12 on a 128-wide screen start at x 34.
            g.drawString(loadingText, screenWidth - loadingText.length() * cjkCharWidth >> 1, screenHeight - fontHeight - 5, 0);
            if (progress > progressMax - 1)
                progress = 0;
        } else if (!loading & progress < progressMax) {
            progress += 4;
            if (!instant) {
                int diameter = loadingIcon.getWidth() + 6;
                int y = (screenHeight - loadingIcon.getHeight()) >> 1;
                fillScreen(g, 0);
                g.drawImage(loadingIcon, (screenWidth - loadingIcon.getWidth()) >> 1, y + 4, 0);
                setColor(0);
                g.fillArc(screenWidth - diameter >> 1, y, diameter, diameter, -360 * progress / progressMax, 360 - 360 * progress / progressMax);
                g.setColor(0xFFFFFF);
                g.drawString(loadingText, screenWidth - loadingText.length() * cjkCharWidth >> 1, screenHeight - fontHeight - 5, 0);
            }
        }
    }

    /**
     * Only the first error is recorded: while state is 14, later errors are ignored, so prevState
     * and errorMessage keep the first error's values.
     */
    public static void logError(Exception ex, String content) { // 记录异常信息并切换到错误状态 14
        if (!debugOn)
            return;
        if (state != 14) {
            prevState = state;
            errorMessage = content + "出错提示" + ex.toString();
            System.out.println(errorMessage.concat("\n"));
            ex.printStackTrace();
            state = 14;
        }
    }

    /**
     * Wraps errorMessage by pixel width to the screen and draws it in white with a grey shadow,
     * starting 10 pixels from the top.
     */
    public static void drawError() {
        if (!debugOn)
            return;
        String[] text = wrapText(errorMessage, screenWidth, false);
        for (int i = 0; i < text.length; i++) {
            drawShadowText(text[i], 0, 10 + i * lineHeight, 0, 0xFFFFFF);
        }
    }

    // <editor-fold defaultstate="collapsed" desc="运行与线程">
    public void run() {
        // Ends at once unless startThread set runState to 1. The loop also ends when stopThread
        // clears mainThread, because the running thread no longer matches it.
        if (runState == 0)
            return;
        while (runState == 1 && mainThread == Thread.currentThread()) {
            try {
                long startTime = System.currentTimeMillis();
                frameCount++;
                if (frameCount > 50)
                    frameCount = 0;
                tickSeconds(frameDelay);
                update();
                repaint();
                // Waits for paint to finish, so each measured frame time includes drawing.
                serviceRepaints();
                long endTime;
                // Pads each frame to frameDelay: a 20 ms frame sleeps 35 ms, and a 60 ms frame
                // only yields.
                if ((endTime = System.currentTimeMillis()) - startTime < frameDelay) { // 不足一帧时长则补足
                    Thread.sleep(frameDelay - (endTime - startTime));
                } else
                    Thread.yield();
            } catch (Exception ex) {
                // An exception from update or paint is logged and the loop carries on with the
                // next frame.
                logError(ex, "mainRun");
            }
        }
    }

    /**
     * Does nothing while a thread is recorded; after stopThread nulls mainThread, a new thread can
     * be started.
     */
    public final void startThread() {
        if (mainThread == null) {
            runState = 1;
            mainThread = new Thread(this);
            logLine("mainThreadRuning");
            mainThread.start();
        }
    }

    public final void stopThread() {
        runState = 0;
        mainThread = null;
    }

    // 在后台线程中加载第 stage 阶段资源，完成后切换到该状态
    public final void startLoading(int stage, boolean instant) {
        // The anonymous Runnable's instance initializer resets the loading fields, stops music
        // track 0 if a player is current, and starts its own thread, so creating it is enough to
        // begin loading. This overload moves to state stage when done.
        new Runnable() {
            private byte loadingStage;
            private int nextStage;
            private Thread iniThread;
            {
                finished = false;
                loading = true;
                GameScreen.this.instant = instant;
                progress = 0;
                loadingStage = (byte) stage;
                nextStage = (byte) stage;
                if (currentPlayer != null)
                    stopMusic(0);
                iniThread = new Thread(this);
                iniThread.start();
                logLine("\tStart");
            }

            public void run() {
                // On the first pass it sleeps 15 ms, calls loadStage once, clears loading and adds
                // 10 to progress. It then loops without sleeping until progress reaches
                // progressMax or instant is set.
                while (iniThread != null) {
                    if (loading) {
                        try {
                            Thread.sleep(15L);
                            loadStage(loadingStage);
                            logLine("\tOk1");
                            loading = false;
                            if (progress < progressMax - 10)
                                progress += 10;
                            continue;
                        } catch (Exception ex) {
                            logError(ex, "\t!!iniRun");
                            continue;
                        }
                    }
                    // Only drawLoading advances progress after loadStage returns, so in
                    // non-instant mode the load completes only while paint keeps being called.
                    if (((!loading) & (progress >= progressMax))) {
                        finished = true;
                        progressMax = 100;
                        iniThread = null;
                        // Clearing iniThread ends the loop once this pass finishes; the state
                        // switch lets update and render take over the new stage.
                        state = (byte) nextStage;
                        if (currentPlayer != null)
                            playMusic(0, loopMode);
                    } else if (GameScreen.this.instant) {
                        finished = true;
                        progressMax = 100;
                        iniThread = null;
                        state = (byte) nextStage;
                        if (currentPlayer != null)
                            playMusic(0, loopMode);
                    } else continue;
                    resetWave();
                    logLine("\tOk true");
                }
            }
        };
    }

    // 在后台线程中加载第 stage 阶段资源，完成后切换到状态 next
    public final void startLoading(int stage, int next, boolean instant) {
        // Same loader as the two-argument overload, except that on completion it switches to state
        // next instead of stage.
        new Runnable() {
            private byte loadingStage;
            private int nextStage;
            private Thread iniThread;
            {
                finished = false;
                loading = true;
                GameScreen.this.instant = instant;
                progress = 0;
                loadingStage = (byte) stage;
                nextStage = (byte) next;
                if (currentPlayer != null)
                    stopMusic(0);
                iniThread = new Thread(this);
                iniThread.start();
                logLine("\tStart");
            }

            public void run() {
                // Same sequence as the other overload: load once, then wait for progressMax or
                // instant before finishing.
                while (iniThread != null) {
                    if (loading) {
                        try {
                            Thread.sleep(15L);
                            loadStage(loadingStage);
                            logLine("\tOk1");
                            loading = false;
                            if (progress < progressMax - 10)
                                progress += 10;
                            continue;
                        } catch (Exception ex) {
                            logError(ex, "\t!!iniRun");
                            continue;
                        }
                    }
                    if (((!loading) & (progress >= progressMax))) {
                        finished = true;
                        progressMax = 100;
                        iniThread = null;
                        state = (byte) nextStage;
                        if (currentPlayer != null)
                            playMusic(0, loopMode);
                    } else if (GameScreen.this.instant) {
                        finished = true;
                        progressMax = 100;
                        iniThread = null;
                        state = (byte) nextStage;
                        if (currentPlayer != null)
                            playMusic(0, loopMode);
                    } else continue;
                    resetWave();
                    logLine("\tOk true");
                }
            }
        };
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="调试输出">
    public static void logLine(String tex) { // 输出控制台信息，并同时追加到 logBox
        if (logOn) {
            System.out.println(tex);
            appendLog(tex);
        }
    }

    /**
     * Prints without a line break, but appendLog still adds '^', so logBox shows each piece on its
     * own line.
     */
    public static void logText(String tex) { // 不换行输出，并同时追加到 logBox
        if (logOn) {
            System.out.print(tex);
            appendLog(tex);
        }
    }

    public static void logBool(boolean a) {
        if (logOn) {
            System.out.println(a);
            appendLog(a + "");
        }
    }

    /**
     * Passes the whole accumulated text to logBox.setText on every append, with '^' marking line
     * breaks. Once more than 100 lines exist, the text is cleared so the next append starts over.
     */
    public static void appendLog(String tex) // 追加文本到 logBox 并重新排版
    {
        if (logBox != null) // 尚未初始化完成
        {
            logBox.text += tex + "^";
            logBox.setText(logBox.text, 4, 10, 9, screenWidth, 0xFF0000, false);
            if (logBox.lines.length > 100)
                logBox.text = "";
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="开场的音频声明">
    public final void loadAllMusic() {
        // Replaces players with a new array, then loads every track into it.
        players = new Player[musicFiles.length];
        for (int k = 0; k < players.length; ++k)
            loadMusic(k);
    }

    /**
     * Creates the array on first use and skips a slot that is already filled. The volume field
     * ends up holding the control of the track loaded last, set to 100, the top of VolumeControl's
     * 0..100 range.
     */
    public final void loadMusic(int index) {
        if (players == null)
            players = new Player[musicFiles.length];
        if (players[index] != null)
            return;
        try {
            DataInputStream stream = openResource("/" + musicFiles[index]);
            players[index] = Manager.createPlayer(stream, getMimeType(musicFiles[index]));
            players[index].realize();

            volume = (VolumeControl) players[index].getControl("VolumeControl"); // 获取音量控制
            volume.setLevel(100); // 设置音量大小
        } catch (Exception ex) {
            logError(ex, "");
        }
    }

    /**
     * currentPlayer is recorded even when music is off, so the loader's check can still resume it.
     * A track already playing is left alone; otherwise every track is stopped first. A count of -1
     * loops forever, and any other count keeps the player's existing loop count.
     */
    public final void playMusic(int index, int count) {
        if (index >= musicFiles.length)
            return;
        if (players != null && players[index] != null) {
            currentPlayer = players[index];
        }
        if (loopMode == 0 || players == null) {
            return;
        }
        if (players[index] == null || (currentPlayer == players[index] && currentPlayer.getState() == Player.STARTED))
            return;
        else {
            stopMusicRange(0, musicFiles.length);
            try {
                currentPlayer = players[index];
                if (count == -1)
                    currentPlayer.setLoopCount(-1); // -1 无限循环
                players[index].start();
            } catch (Exception ex) {
                logError(ex, "");
            }
        }
    }

    /**
     * Rewinds to the start after stopping, so the next start plays from the beginning. Any
     * exception, including one from players being null, is swallowed.
     */
    public static void stopMusic(int index) {
        try {
            if (players[index] == null || players[index].getState() != Player.STARTED)
                return;
            players[index].stop();
            players[index].setMediaTime(0);
            return;
        } catch (Exception ex) {
        }
    }

    public final void stopMusicRange(int from, int to) {
        for (int k = from; k < to; ++k)
            stopMusic(k);
    }

    /**
     * Picks the type from the file ending; anything not ending in wav or mp3 is treated as MIDI.
     */
    private static final String getMimeType(String fileName) {
        String mime = "audio/midi";
        if (fileName.toLowerCase().endsWith("wav"))
            mime = "audio/x-wav";
        else if (fileName.toLowerCase().endsWith("mp3"))
            mime = "audio/mpeg";
        return mime;
    }

    // </editor-fold>

    public static DataInputStream openResource(String resource) throws Exception { // 读取资源文件
        // Reads the resource through the String class's getResourceAsStream, so the path is
        // absolute from the resource root.
        return new DataInputStream("QN".getClass().getResourceAsStream(resource));
    }

    // <editor-fold defaultstate="collapsed" desc="数据记录">
    public final void saveRecords(String[] s) {
        if (saveState == 1) {
            try {
                recordStore = RecordStore.openRecordStore("rs_name", true);
                for (int i = 0; i < s.length; i++) {
                    boolean exist = false;
                    try {
                        // A throw from getRecord marks the id as missing.
                        recordStore.getRecord(i + 1);
                        exist = true;
                    } catch (Exception ex) {
                    }
                    if (!exist)
                        recordStore.addRecord(s[i].getBytes(), 0, s[i].getBytes().length);
                    else recordStore.setRecord(i + 1, s[i].getBytes(), 0, s[i].getBytes().length);
                }
                recordStore.closeRecordStore();
                logLine("S vOk");
                statusText = statusMessages[1];
                saveState = 0;
            } catch (Exception ex) {
                statusText = statusMessages[2];
                logError(ex, statusText);
                try {
                    recordStore.closeRecordStore();
                } catch (Exception e) {
                }
                saveState = 0;
            }
        }
    }

    /**
     * Opens the store with create set to true, so a missing store is created empty and reported as
     * false; any error also gives false.
     */
    public static boolean hasRecords() {
        try {
            RecordStore store = RecordStore.openRecordStore("rs_name", true);
            if (store.getNumRecords() > 0) {
                store.closeRecordStore();
                return true;
            } else {
                store.closeRecordStore();
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Record id i+1 becomes records[i]. On failure it logs and returns whatever records already
     * holds, which may be partly filled.
     */
    public final String[][] loadRecords() {
        if (!hasRecords())
            return null;

        try {
            recordStore = RecordStore.openRecordStore("rs_name", false);
            int recordsNum = recordStore.getNumRecords();
            records = new String[recordsNum][];
            for (int i = 0; i < recordsNum; i++) {
                byte[] rms = recordStore.getRecord(i + 1);
                String data = new String(rms);
                byte nums = 0;
                int p = 0;
                // The search starts at index 1, so a separator at index 0 is not counted.
                while (p != -1) { // 统计分隔符个数
                    p = data.indexOf(fieldSeparator, p + 1);
                    if (p != -1)
                        nums++;
                }
                String[] strings = new String[nums];
                records[i] = strings;
                int q = 0;

                // Takes the text before each separator: "12|5|" gives "12" and "5". Text after the
                // last separator is dropped, and a separator at index 0 (an empty field) stops the
                // split.
                while ((p = data.indexOf(fieldSeparator)) > 0) {
                    String tmp = data.substring(0, p);
                    data = data.substring(p + 1);
                    strings[q] = tmp;
                    q = q + 1;

                }
            }
            recordStore.closeRecordStore();
        } catch (Exception ex) {
            logError(ex, "Lo D");
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return records;
    }

    /**
     * Needs loadRecords to have filled records; a non-numeric field makes parseInt throw
     * NumberFormatException.
     */
    public final int getRecordValue(int row, int col) {
        return parseIntValue(records[row][col]);
    }

    public static int parseIntValue(String value) {
        return Integer.parseInt(value);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="键值处理">
    public final KeyHandler createKeyHandler() {
        return new KeyHandler();
    }

    // 在 0 与最大值之间循环调整选项值
    public static class KeyHandler {
        /**
         * The current option value, kept within 0..maxValue by adjust.
         */
        public int value;

        public final void reset() {
            value = 0;
        }

        // key 用户按下按键的编号 maxValue 选项的最大值 step
        // 每次增加或减少的偏移量
        public final void handleKey(int key, int maxValue, int step) {
            // Key 1 or the 2 key lowers the value, key 2 or the 8 key raises it, and any other key
            // leaves it unchanged.
            byte direction;
            switch (key) {
            case 1:
            case KEY_NUM2: {
                direction = 0; // 减少
                break;
            }
            case 2:
            case KEY_NUM8: {
                direction = 1; // 增加
                break;
            }
            default:
                return;
            }
            adjust(direction, maxValue, step);
        }

        // 若按键为执行的提交
        public static boolean isFire(int key) {
            // Key code 5 or the 5 key counts as fire.
            return ((key == 5) | (key == KEY_NUM5));
        }

        private void adjust(int direction, int maxValue, int step) {
            byte minValue = 0;
            if (direction == 0) {
                value -= step;
                if (value >= minValue) // >=0
                    return;
                // With max 3 and step 1, 0 wraps to 3 and 3 wraps to 0. maxValue is cast to byte,
                // so it must stay within -128..127.
                value = (byte) maxValue; // 越过下限则回到最大值
            } else if (direction == 1) {
                // Raising past the maximum jumps straight to 0 instead of carrying the remainder:
                // with max 3 and step 2, 2 becomes 4 and then 0.
                value += step;
                if (value <= (byte) maxValue)
                    return;
                value = minValue; // 越过上限则回到 0
            } else
                return;
        }
    }

    // </editor-fold>

    public void hideNotify() {
        // Going into the background switches to state 8 and stops track 0. prevState is saved only
        // when the state is not already 8, so repeated hides keep the earlier state.
        if (state != 8) {
            prevState = state;
            if (currentPlayer != null)
                stopMusic(0);
            state = 8;
        }
    }

    /**
     * Does nothing, so state stays 8 after the canvas is shown again until other code changes it.
     */
    public void showNotify() {
    }

}
