/*
 * Exercises ChessCanvasBase's static helpers and the canvas's own methods one at a time. Each test
 * draws into a 240x320 off-screen image and reads pixels back through Phone.pixel and Phone.has.
 * All tests share the canvas and the base's static fields (state, deviceType, screen size, player,
 * records). So start stops the game thread before any test runs, and clear puts the statics back
 * before each one. Tests that change rectImage, playEnabled or debugEnabled set them back at their
 * end. Expected colours come from tiles() and from the cells of res/strip0.png.
 */
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The engine's calls, on the canvas that the program made; its game thread is stopped first so
 * that only the test draws.
 */
public class EngineTest {
    /**
     * A new mutable Image starts all white, so WHITE marks a pixel nothing drew on; the others are
     * plain 0xRRGGBB values compared with Phone.pixel.
     */
    static final int R = 0xFF0000, G = 0x00FF00, B = 0x0000FF, C = 0x00FFFF, M = 0xFF00FF, WHITE = 0xFFFFFF;
    static Mi mi;
    static ChessCanvas canvas;
    Image screen;
    Graphics g;

    @BeforeClass
    public static void start() throws Exception {
        // Phone.startGame runs the program as the phone would, so the canvas under test is the one
        // Mi built.
        mi = Phone.startGame();
        canvas = mi.canvas;
        // The thread is read first because stopThread clears gameThread, and join waits out its
        // last frame so it never paints over a test's image.
        Thread thread = canvas.gameThread;
        canvas.stopThread();
        thread.join();
    }

    @Before
    public void clear() {
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
        // Device type 9 is the 240x320 entry of the size table below, matching the image; drawMode
        // and state are reset because tests change these statics.
        ChessCanvasBase.deviceType = 9;
        ChessCanvasBase.screenWidth = 240;
        ChessCanvasBase.screenHeight = 320;
        ChessCanvasBase.drawMode = 2;
        ChessCanvasBase.state = 1;
    }

    /**
     * The cells the tests read, 10x10 each: red and green across the top, cyan and magenta below;
     * the image is 30 pixels wide.
     */
    static Image strip() {
        return ChessCanvasBase.loadImage("res/strip0.png");
    }

    /** Nine 10x10 tiles, each of its own colour: tile i is i * 0x1C1C1C. */
    static Image tiles() {
        Image tiles = Image.createImage(90, 10);
        Graphics g = tiles.getGraphics();
        for (int i = 0; i < 9; ++i) {
            // Tile i gets grey i * 0x1C1C1C, from 0 for tile 0 up to 0xE0E0E0 for tile 8, so all
            // nine differ from each other and from white.
            g.setColor(i * 0x1C1C1C);
            g.fillRect(i * 10, 0, 10, 10);
        }
        return tiles;
    }

    @Test
    public void stageLoadsBehindTheLoadingScreenThenEntersItsState() {
        // Cleared so a non-null player afterwards shows that stage 1's onAction ran.
        ChessCanvasBase.player = null;
        canvas.startFade(1, false);
        // The first paint shows the loading screen: white at the middle, black in the corner.
        canvas.paint(g);
        assertEquals(WHITE, Phone.pixel(screen, 104, 148));
        assertEquals(0, Phone.pixel(screen, 5, 5));
        // With the last argument false the test paints while it waits, since the game thread is
        // stopped.
        Phone.await(() -> {
            canvas.paint(g);
            return ChessCanvasBase.state == 1 && canvas.loaded;
        });
        assertNotNull(ChessCanvasBase.player);

        ChessCanvasBase.player = null;
        // A value other than 100, so the later check shows that loading resets progressMax.
        canvas.progressMax = 200;
        // Loads stage 1 again but lands in state 5, the second argument; with true it gets there
        // while the test only polls.
        canvas.startFadeWithDelay(1, 5, true);
        Phone.await(() -> ChessCanvasBase.state == 5);
        assertTrue(canvas.loaded);
        assertNotNull(ChessCanvasBase.player);
        assertEquals(100, canvas.progressMax);
    }

    @Test
    public void gameThreadRunsFramesUntilStopped() throws Exception {
        canvas.setTiming(true);
        canvas.startThread();
        Thread thread = canvas.gameThread;
        // A second startThread while one runs keeps the first thread rather than starting another.
        canvas.startThread();
        assertSame(thread, canvas.gameThread);
        Phone.await(() -> canvas.tickSub > 2);
        canvas.stopThread();
        // The 2-second bound turns a thread that never ends into a failure instead of a hang.
        thread.join(2000);
        assertFalse(thread.isAlive());
        assertNull(canvas.gameThread);
    }

    @Test
    public void tickAdvancesOnTheNineteenthFrameAndWraps() {
        // advanceTick adds the given milliseconds and reports whole seconds: 18 × 55 = 990 stays
        // under 1000, and the 19th call reaches 1045 and returns 1.
        canvas.setTiming(true);
        for (int i = 0; i < 18; ++i) {
            assertEquals(0, canvas.advanceTick(55));
        }
        assertEquals(1, canvas.advanceTick(55));
        // With tickCount already at 1001, another full second still returns 0.
        canvas.tickCount = 1001;
        assertEquals(0, canvas.advanceTick(1000));
        // With timing off it returns 0 whatever the time.
        canvas.setTiming(false);
        assertEquals(0, canvas.advanceTick(1000));
    }

    @Test
    public void deviceTypesSetTheScreenSizeGroupsAndModeToggle() {
        // {device type, width, height}; -1 means the size comes from the canvas's own getWidth and
        // getHeight, as for type 50.
        int[][] sizes = {{3, 128, 116}, {23, 128, 160}, {9, 240, 320}, {50, -1, -1}};
        for (int[] size : sizes) {
            ChessCanvasBase.deviceType = (byte)size[0];
            // Building a canvas is what applies deviceType to screenWidth and screenHeight.
            ChessCanvas made = new ChessCanvas(mi);
            assertEquals(size[1] < 0 ? made.getWidth() : size[1], ChessCanvasBase.screenWidth);
            assertEquals(size[2] < 0 ? made.getHeight() : size[2], ChessCanvasBase.screenHeight);
        }
        // {device type, group}: 0 to 9 is group one, 20 to 29 group two, 30 to 39 group three, and
        // -1, 10 and 40 belong to none.
        int[][] groups = {{-1, 0}, {0, 1}, {9, 1}, {10, 0}, {20, 2}, {29, 2}, {30, 3}, {39, 3}, {40, 0}};
        for (int[] group : groups) {
            ChessCanvasBase.deviceType = (byte)group[0];
            assertEquals(group[1] == 1, ChessCanvasBase.isGroupOne());
            assertEquals(group[1] == 2, ChessCanvasBase.isGroupTwo());
            assertEquals(group[1] == 3, ChessCanvasBase.isGroupThree());
        }
        // {device type, phase before, phase after}: on type 30 phases 6 and 7 swap and 5 stays; on
        // type 40 nothing changes.
        int[][] toggles = {{30, 6, 7}, {30, 7, 6}, {30, 5, 5}, {40, 6, 6}};
        for (int[] toggle : toggles) {
            ChessCanvasBase.deviceType = (byte)toggle[0];
            ChessCanvasBase.phase = toggle[1];
            ChessCanvasBase.toggleMode();
            assertEquals(toggle[2], ChessCanvasBase.phase);
        }
    }

    @Test
    public void imagesLoadInSequencesAndSplitIntoFrames() {
        assertEquals(90, ChessCanvasBase.loadImage("res/rect.png").getWidth());
        // A missing file gives null, not an exception.
        assertNull(ChessCanvasBase.loadImage("res/none.png"));
        // Loads strip0.png and strip1.png; the missing second one leaves a null entry.
        Image[] sequence = ChessCanvasBase.loadImageSequence("res/strip", ".png", 2);
        assertEquals(30, sequence[0].getWidth());
        assertNull(sequence[1]);
        // The frame count is the image width over the frame width, rounded down: 30 / 10 = 3 and
        // 30 / 20 = 1.
        Image[] frames = ChessCanvasBase.splitSprites("res/strip0.png", 10, 10);
        assertEquals(3, frames.length);
        assertEquals(G, Phone.pixel(frames[1], 5, 5));
        assertEquals(1, ChessCanvasBase.splitSprites("res/strip0.png", 20, 10).length);
    }

    @Test
    public void spritesFlipTheSameInBothDrawModes() {
        // Top-left cell per type: 0 draws as is (red), 1 mirrors left-right (green), 2 top-bottom
        // (cyan), 3 both (magenta); the bottom-right cell is the same list reversed.
        int[] expected = {R, G, C, M};
        for (byte mode = 1; mode <= 2; ++mode) {
            ChessCanvasBase.drawMode = mode;
            for (int type = 0; type < 4; ++type) {
                ChessCanvasBase.drawClippedImage(g, strip(), 0, 0, 20, 20, type, 0, 0, 20);
                assertEquals("mode " + mode + " type " + type, expected[type], Phone.pixel(screen, 5, 5));
                assertEquals(expected[3 - type], Phone.pixel(screen, 15, 15));
                // x 25 lies past the 20-pixel width, so nothing spills outside the clip.
                assertEquals(WHITE, Phone.pixel(screen, 25, 5));
            }
        }
        ChessCanvasBase.drawImageCentered(g, strip(), 100, 0, 20, 1);
        assertEquals(B, Phone.pixel(screen, 105, 5));
        // Only the magenta cell lands at (200, 0); x 215 stays white.
        ChessCanvasBase.drawImageAt(g, strip(), 200, 0, 10, 10, 10, 10);
        assertEquals(M, Phone.pixel(screen, 205, 5));
        assertEquals(WHITE, Phone.pixel(screen, 215, 5));
    }

    @Test
    public void spriteFramesComeFromTheGridAndMoveByAnchor() {
        // {anchor, x, y of the frame's top left}: 20 is TOP | LEFT at (50, 50), 3 HCENTER |
        // VCENTER at (45, 45), 24 TOP | RIGHT at (40, 50), 40 BOTTOM | RIGHT at (40, 40), 36
        // BOTTOM | LEFT at (50, 40).
        int[][] anchors = {{20, 50, 50}, {3, 45, 45}, {24, 40, 50}, {40, 40, 40}, {36, 50, 40}};
        for (int[] anchor : anchors) {
            Image screen = Image.createImage(100, 100);
            // Frame 4 of a 10x10 grid on a 30-wide image is row 1, column 1, the magenta cell.
            ChessCanvasBase.drawSpriteFrame(4, strip(), 50, 50, anchor[0], screen.getGraphics(), 10, 10);
            assertEquals("anchor " + anchor[0], M, Phone.pixel(screen, anchor[1], anchor[2]));
            assertEquals(M, Phone.pixel(screen, anchor[1] + 9, anchor[2] + 9));
            assertEquals(WHITE, Phone.pixel(screen, anchor[1] + 10, anchor[2] + 10));
        }
        // Frame -1 draws nothing.
        ChessCanvasBase.drawSpriteFrame(-1, strip(), 0, 0, 20, g, 10, 10);
        assertEquals(WHITE, Phone.pixel(screen, 5, 5));
    }

    @Test
    public void framesAndSoftKeyIconsTakeTheirTiles() {
        Image tiles = tiles();
        int[] rings = {R, G, B};
        // The outer ring is rings[0] at x 10 and the next is rings[1] at x 11; with true the
        // inside is filled with the last colour.
        ChessCanvasBase.drawRoundFrame(g, tiles, rings, true, 10, 10, 100, 60);
        assertEquals(B, Phone.pixel(screen, 60, 40));
        assertEquals(R, Phone.pixel(screen, 10, 40));
        assertEquals(G, Phone.pixel(screen, 11, 40));
        // {x, y, tile}: the corners take tiles 0 to 3, in the order top left, top right, bottom
        // left, bottom right.
        int[][] corners = {{11, 11, 0}, {108, 11, 1}, {11, 68, 2}, {108, 68, 3}};
        for (int[] corner : corners) {
            assertEquals(corner[2] * 0x1C1C1C, Phone.pixel(screen, corner[0], corner[1]));
        }
        // With false the inside stays unfilled, and with no tile image the corners stay empty
        // while the ring is still drawn.
        ChessCanvasBase.drawRoundFrame(g, null, rings, false, 130, 10, 100, 60);
        assertEquals(R, Phone.pixel(screen, 130, 40));
        assertEquals(WHITE, Phone.pixel(screen, 130, 10));
        assertEquals(WHITE, Phone.pixel(screen, 180, 40));

        ChessCanvasBase.rectImage = tiles;
        // {device type, mode, tile at the bottom left, tile at the bottom right}; -1 is none
        int[][] buttons = {{9, 0, -1, 5}, {9, 1, 6, -1}, {9, 3, -1, 7}, {9, 4, 8, -1}, {9, 5, 8, 7}, {9, 2, 6, 5}, {20, 0, 5, -1}};
        for (int[] button : buttons) {
            Image screen = Image.createImage(240, 320);
            ChessCanvasBase.deviceType = (byte)button[0];
            // On type 9, modes 0 and 3 put a tile only at the bottom right, 1 and 4 only at the
            // bottom left, and 2 and 5 in both; on type 20, mode 0 moves tile 5 to the left.
            ChessCanvasBase.drawCornerButtons(screen.getGraphics(), button[1]);
            assertEquals(button[2] < 0 ? WHITE : button[2] * 0x1C1C1C, Phone.pixel(screen, 5, 315));
            assertEquals(button[3] < 0 ? WHITE : button[3] * 0x1C1C1C, Phone.pixel(screen, 235, 315));
        }
        // rectImage is static, so the loaded tiles are put back for the rest of the run.
        ChessCanvasBase.rectImage = ChessCanvasBase.loadImage("res/rect.png");
    }

    @Test
    public void textIsDrawnInItsColours() {
        // {colour, highlighted index, highlight colour}: item 0 takes R and item 1 takes B, both
        // with the grey 0xB8B8B8 shadow.
        ChessCanvasBase.drawMenuItems(g, new int[]{R, 1, B}, new String[]{"MM", "MM"}, 0, 0, 20, 20);
        assertTrue(Phone.has(screen, R, 0, 0, 30, 20));
        assertFalse(Phone.has(screen, B, 0, 0, 30, 20));
        assertTrue(Phone.has(screen, B, 0, 20, 30, 20));
        assertTrue(Phone.has(screen, 0xB8B8B8, 0, 0, 30, 20));
        // The second colour is an outline reaching one pixel left of x, at 99.
        ChessCanvasBase.drawOutlinedText(g, "MM", 100, 0, new int[]{R, G}, 20);
        assertTrue(Phone.has(screen, R, 100, 0, 30, 20));
        assertTrue(Phone.has(screen, G, 99, 0, 30, 20));
        ChessCanvasBase.drawShadowText(g, "MM", 100, 100, 20, B);
        assertTrue(Phone.has(screen, B, 100, 100, 30, 20));
        assertTrue(Phone.has(screen, 0xB8B8B8, 100, 100, 30, 20));
        // Returns the number of lines drawn; the second starts one lineHeight lower.
        int lines = ChessCanvasBase.drawWrappedText(g, "MM^MM", 0, 200, 20, G, 240, false);
        assertEquals(2, lines);
        assertTrue(Phone.has(screen, G, 0, 200 + ChessCanvasBase.lineHeight, 30, ChessCanvasBase.lineHeight));
        ChessCanvasBase.messageText = "MM";
        // drawMessage draws messageText in white with the grey shadow near the top.
        ChessCanvasBase.drawMessage(g);
        assertTrue(Phone.has(screen, WHITE, 0, 10, 30, 20) && Phone.has(screen, 0xB8B8B8, 0, 10, 30, 20));
    }

    @Test
    public void linesWrapByCountByWidthAndAtMarkers() {
        // {text, lines...} with a width of four characters. Breaks also fall where the count from
        // the start of the text reaches 4: in "ab^cdefg", 'd' at index 4 starts a line and leaves
        // 'c' alone. A leading '^' stays as text, and empty text gives no lines.
        String[][] byCount = {{"abcdefghij", "abcd", "efgh", "ij"}, {"ab^cdefg", "ab", "c", "defg"}, {"^ab", "^ab"}, {""}};
        for (String[] wrap : byCount) {
            assertArrayEquals(Arrays.copyOfRange(wrap, 1, wrap.length), ChessCanvasBase.splitLines(wrap[0], 4, true));
        }
        int width = ChessCanvasBase.font.charWidth('a');
        // In pixels, a width of four 'a's gives lines of three.
        assertArrayEquals(new String[]{"aaa", "aaa", "a"}, ChessCanvasBase.splitLines("aaaaaa^a", 4 * width, false));
        String[] texts = {"ab", "c^d"};
        // The texts become one vector of lines; splitting writes "ab^" back into texts[0], so the
        // caller's array changes.
        Vector lines = ChessCanvasBase.splitLinesToVector(texts, 10, true);
        assertEquals(Arrays.asList("ab", "c", "d"), lines);
        assertEquals("ab^", texts[0]);
        assertArrayEquals(new String[]{"a", "bc"}, ChessCanvasBase.splitByMarkers("[a][bc]", '[', ']'));
        assertArrayEquals(new String[]{"a", "a]b"}, ChessCanvasBase.splitByMarkers("[a]b]", '[', ']'));
        assertArrayEquals(new String[]{"ab"}, ChessCanvasBase.splitByMarkers("ab]", '[', ']'));
    }

    @Test
    public void numbersStayInRangeAndShufflesKeepTheirValues() {
        // 400 draws per mode make it all but certain that every value in range shows up.
        Set<Integer>[] seen = new Set[4];
        for (int mode = 0; mode < 4; ++mode) {
            seen[mode] = new HashSet<Integer>();
            for (int i = 0; i < 400; ++i) {
                seen[mode].add(canvas.randomInRange(mode, 2, 5));
            }
        }
        // Mode 0 gives 2 to 5, mode 1 their negatives, mode 2 either sign.
        assertEquals(new HashSet<Integer>(Arrays.asList(2, 3, 4, 5)), seen[0]);
        assertEquals(new HashSet<Integer>(Arrays.asList(-2, -3, -4, -5)), seen[1]);
        HashSet<Integer> both = new HashSet<Integer>(Arrays.asList(2, 3, 4, 5, -2, -3, -4, -5));
        assertEquals(both, seen[2]);
        // mode 3 takes the sign and the value from separate draws
        for (int i = -5; i <= 5; ++i) {
            both.add(i);
        }
        assertEquals(both, seen[3]);
        // Mode 4 always gives 0, as does a range of 0 to 0.
        assertEquals(0, canvas.randomInRange(4, 2, 5));
        assertEquals(0, canvas.randomInRange(0, 0, 0));

        int[] values = {3, 1, 2};
        // Returns a new array: values is still {3, 1, 2} afterwards, after the shuffle too.
        assertArrayEquals(new int[]{3, 2, 1}, ChessCanvasBase.sortDescending(values));
        int[] shuffled = ChessCanvasBase.shuffleArray(values);
        assertArrayEquals(new int[]{3, 1, 2}, values);
        Arrays.sort(shuffled);
        assertArrayEquals(new int[]{1, 2, 3}, shuffled);
        // Both rows move by the same permutation, so each 10-times pair stays together; the result
        // also has a third row left at zero.
        int[][] pairs = ChessCanvasBase.shuffleColumns(new int[][]{{1, 2, 3}, {10, 20, 30}});
        for (int i = 0; i < 3; ++i) {
            assertEquals(pairs[0][i] * 10, pairs[1][i]);
            assertEquals(0, pairs[2][i]);
        }
    }

    @Test
    public void curtainClosesReopensOrHolds() {
        canvas.resetSlide();
        // Mode 1 closes and reopens: the offset peaks at 304 and ends below zero.
        canvas.setSlideMode(1);
        int calls = 0;
        int most = 0;
        while (canvas.slideMode != 0) {
            canvas.drawSlideCurtain(g);
            most = Math.max(most, canvas.slideOffset);
            // Caps the loop so a mode that never ends fails instead of hanging.
            assertTrue(++calls < 200);
        }
        assertEquals(304, most);
        assertTrue(canvas.slideOffset < 0);

        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
        canvas.resetSlide();
        // Mode 2 holds: after one frame the bars are 4 pixels deep at the top (rows 0 to 3) and at
        // the bottom (from 316).
        canvas.setSlideMode(2);
        canvas.drawSlideCurtain(g);
        assertTrue(canvas.isSlideActive());
        assertEquals(0, Phone.pixel(screen, 5, 3));
        assertEquals(WHITE, Phone.pixel(screen, 5, 4));
        assertEquals(0, Phone.pixel(screen, 5, 316));
        for (int i = 0; i < 40; ++i) {
            canvas.drawSlideCurtain(g);
        }
        // After 41 frames it rests at offset 80, complete and no longer active.
        assertEquals(80, canvas.slideOffset);
        assertTrue(canvas.isSlideComplete());
        assertFalse(canvas.isSlideActive());
        // Mode 3 opens again and ends with mode 0 at -4; the next frame puts the offset back to 0
        // and slideSpeed to 4.
        canvas.setSlideMode(3);
        for (int i = 0; i < 22 && canvas.slideMode != 0; ++i) {
            canvas.drawSlideCurtain(g);
        }
        assertEquals(0, canvas.slideMode);
        assertEquals(-4, canvas.slideOffset);
        canvas.drawSlideCurtain(g);
        assertEquals(0, canvas.slideOffset);
        assertEquals(4, canvas.slideSpeed);
    }

    @Test
    public void wipeGrowsOrShrinksItsBlocksAndEnds() {
        canvas.resetWipe();
        // Mode 2 with red: the first frame already colours (35, 3) but not (5, 5).
        canvas.drawWipe(g, R, 2);
        assertEquals(R, Phone.pixel(screen, 35, 3));
        assertEquals(WHITE, Phone.pixel(screen, 5, 5));
        for (int i = 0; i < 7; ++i) {
            canvas.drawWipe(g, R, 2);
        }
        // After eight frames the block in column 0, row 6 reaches its last pixel, 6 * 32 + 31 =
        // 223, and the wipe has set wipeMode and wipeSpeed to 0.
        assertEquals(R, Phone.pixel(screen, 31, 6 * 32 + 31));
        assertEquals(0, canvas.wipeMode);
        assertEquals(0, canvas.wipeSpeed);
        // Once stopped, a further frame leaves wipeOffset at 8.
        canvas.drawWipe(g, R, 2);
        assertEquals(8, canvas.wipeOffset);

        canvas.resetWipe();
        screen = Image.createImage(240, 320);
        // Mode 1 with blue on a fresh image: (27, 27) is filled, (29, 5) is not.
        canvas.drawWipe(screen.getGraphics(), B, 1);
        assertEquals(B, Phone.pixel(screen, 27, 27));
        assertEquals(WHITE, Phone.pixel(screen, 29, 5));
        // Mode 0 sets wipeOffset back to 0 and wipeSpeed to 1.
        canvas.drawWipe(g, B, 0);
        assertEquals(0, canvas.wipeOffset);
        assertEquals(1, canvas.wipeSpeed);
    }

    @Test
    public void backgroundScrollsAndWraps() {
        canvas.scrollX = 0;
        canvas.scrollY = 0;
        // With no image it draws a checkerboard of 40-pixel squares in 0x006666 and 0x0C6600, then
        // steps scrollX from 0 to -1.
        canvas.drawScrollingBackground(g, null);
        assertEquals(0x006666, Phone.pixel(screen, 0, 0));
        assertEquals(0x0C6600, Phone.pixel(screen, 40, 0));
        assertEquals(0x0C6600, Phone.pixel(screen, 0, 40));
        assertEquals(-1, canvas.scrollX);
        // At -200 the offset wraps back to -1, while scrollY moves on from -1 to -2.
        canvas.scrollX = -200;
        canvas.drawScrollingBackground(g, strip());
        assertEquals(-1, canvas.scrollX);
        assertEquals(-2, canvas.scrollY);
        // The strip is drawn from the offset before the wrap: -200 + 5 * 40 = 0, so its green cell
        // covers x 10.
        assertEquals(G, Phone.pixel(screen, -200 + 40 * 5 + 10, 39));
    }

    @Test
    public void recordsKeepTheSoundFirstAndTheGameSecond() throws Exception {
        // Starts with no records stored.
        assertFalse(ChessCanvasBase.hasRecord(0));
        assertNull(canvas.loadRecordInts(1));
        canvas.playEnabled = 1;
        // With false, record 1 gets playEnabled and record 2 the given ints.
        canvas.saveRecord(new int[]{7, 300}, false);
        assertArrayEquals(new int[]{1}, canvas.loadRecordInts(1));
        assertArrayEquals(new int[]{7, 300}, canvas.loadRecordInts(2));
        assertTrue(ChessCanvasBase.hasRecord(1));
        assertFalse(ChessCanvasBase.hasRecord(2));
        // A later save replaces record 2 whole: {9} leaves nothing of {7, 300}.
        canvas.saveRecord(new int[]{9}, false);
        assertArrayEquals(new int[]{9}, canvas.loadRecordInts(2));
        canvas.playEnabled = 0;
        // With true, only record 1 changes.
        canvas.saveRecord(null, true);
        assertArrayEquals(new int[]{0}, canvas.loadRecordInts(1));
        // With null data and false, statusText becomes the first status message.
        canvas.saveRecord(null, false);
        assertEquals(ChessCanvasBase.statusMessages[0], canvas.statusText);
        canvas.playEnabled = 1;

        // Big-endian: 300 = 1 × 256 + 44 gives {0, 0, 1, 44}; readInt reads four bytes from the
        // offset, here 1, past the leading 9.
        assertArrayEquals(new byte[]{0, 0, 1, 44}, ChessCanvasBase.encodeInt(300));
        assertEquals(-2, ChessCanvasBase.readInt(ChessCanvasBase.encodeInt(-2), 0));
        assertEquals(300, ChessCanvasBase.readInt(new byte[]{9, 0, 0, 1, 44}, 1));
    }

    @Test
    public void soundPlaysOnlyWhenOnAndStopsOnce() {
        canvas.loadSound("res/0.mid");
        canvas.playEnabled = 0;
        // playSound refuses while sound is off, starts once it is on, and refuses again while
        // already started.
        assertFalse(canvas.playSound(-1));
        canvas.playEnabled = 1;
        assertTrue(canvas.playSound(-1));
        assertEquals(Player.STARTED, ChessCanvasBase.player.getState());
        assertFalse(canvas.playSound(-1));
        // stopSound is true only when it stopped a started player, which falls back to REALIZED.
        assertTrue(ChessCanvasBase.stopSound());
        assertEquals(Player.REALIZED, ChessCanvasBase.player.getState());
        assertFalse(ChessCanvasBase.stopSound());
        // 1 starts the track just as -1 does.
        assertTrue(canvas.playSound(1));
        ChessCanvasBase.stopSound();
        // With no player there is nothing to start.
        ChessCanvasBase.player = null;
        assertFalse(canvas.playSound(-1));
    }

    @Test
    public void debugLogGoesToTheConsolePanel() {
        ChessCanvasBase.debugConsole = new TextPanel();
        // Nothing is logged while debugEnabled is false.
        ChessCanvasBase.logLine("ab");
        assertEquals("", ChessCanvasBase.debugConsole.text);
        ChessCanvasBase.debugEnabled = true;
        ChessCanvasBase.logLine("ab");
        ChessCanvasBase.logText("c");
        ChessCanvasBase.logBool(true);
        // Each call adds its text and a '^', so the split gives one line per call and an empty
        // last one.
        assertEquals("ab^c^true^", ChessCanvasBase.debugConsole.text);
        assertArrayEquals(new String[]{"ab", "c", "true", ""}, ChessCanvasBase.debugConsole.lines);
        for (int i = 0; i < 96; ++i) {
            ChessCanvasBase.appendDebug("x");
        }
        // Each append adds a line: 4 + 96 = 100.
        assertEquals(100, ChessCanvasBase.debugConsole.lines.length);
        assertNotEquals("", ChessCanvasBase.debugConsole.text);
        // The next one takes lines to 101 and empties the text.
        ChessCanvasBase.appendDebug("x");
        assertEquals(101, ChessCanvasBase.debugConsole.lines.length);
        assertEquals("", ChessCanvasBase.debugConsole.text);
        // Static, so it is turned off again for the other tests.
        ChessCanvasBase.debugEnabled = false;
    }

    @Test
    public void keysMoveTheCountWithWrapAndSelect() {
        ChessCanvasBase.KeyHandler keys = canvas.createKeyHandler();
        // {key, limit, step, count before, count after}
        int[][] moves = {{1, 4, 1, 0, 4}, {50, 4, 1, 4, 3}, {2, 4, 1, 4, 0}, {56, 4, 1, 0, 1}, {2, 4, 2, 3, 0}, {1, 4, 2, 1, 4}, {5, 4, 1, 2, 2}};
        for (int[] move : moves) {
            keys.count = move[3];
            keys.handleKey(move[0], move[1], move[2]);
            assertEquals(move[4], keys.count);
        }
        // 5 and 53 are the select keys; 8 is not.
        assertTrue(ChessCanvasBase.KeyHandler.isSelectKey(5));
        assertTrue(ChessCanvasBase.KeyHandler.isSelectKey(53));
        assertFalse(ChessCanvasBase.KeyHandler.isSelectKey(8));
    }
}
