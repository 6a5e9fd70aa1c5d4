/*
 * Tests GameScreen through Game, a bare subclass whose loadStage only records the stage and whose
 * render fills the screen green. It runs under MidletWorld, so each test gets a new NokiaTest. The
 * constructor sets phoneType and drawMode, builds a Game, and points GameScreen.bufferGraphics at
 * a new 240x320 image. GameScreen keeps its state in statics, so tests that turn on debugOn or
 * logOn turn them off again. before(end) is the step of the polling loops and fails once the
 * deadline passes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

/**
 * GameScreen, the engine's Nokia version, through a game of the test's own. No lambdas: the
 * MIDlet class loader reads only older class files.
 */
@RunWith(MidletWorld.class)
public class NokiaTest {
    /**
     * GREY is the shadow colour that GameScreen's text helpers draw.
     */
    static final int R = 0xFF0000, G = 0x00FF00, B = 0x0000FF, C = 0x00FFFF, M = 0xFF00FF, WHITE = 0xFFFFFF, GREY = 0xB8B8B8;
    Game game;
    Image screen;
    Graphics g;

    public static class Game extends GameScreen {
        /**
         * Stays -1 until loadStage runs, so the value shows which stage a load reached.
         */
        public int stage = -1;

        public Game() {
            super(null);
        }

        public void loadStage(int stage) {
            this.stage = stage;
        }

        public void update() {
        }

        /**
         * Green makes the game area easy to find in the bar test.
         */
        public void render(Graphics g) {
            fillScreen(g, G);
        }
    }

    public NokiaTest() {
        // Statics shared by every test; phoneType is set before a Game is built, as the bar test
        // also does when it changes it.
        GameScreen.phoneType = 12;
        GameScreen.drawMode = 2;
        game = new Game();
        screen = Image.createImage(240, 320);
        g = screen.getGraphics();
        // Static drawing calls that take no Graphics, such as drawImageAligned, drawError and
        // drawWrappedText, land on screen through this.
        GameScreen.bufferGraphics = g;
    }

    static void before(long end) throws InterruptedException {
        // On timeout the message shows the state and the first player's state; the sleep keeps the
        // wait loops from spinning.
        assertTrue("timed out " + GameScreen.state + " " + GameScreen.players[0].getState(), System.currentTimeMillis() < end);
        Thread.sleep(2);
    }

    @Test
    public void loadingStopsTheMusicRunsTheStageAndRestartsIt() throws Exception {
        // loadAllMusic leaves players[0] realized but not started, and loadMusic(0) keeps that
        // same Player.
        game.loadAllMusic();
        Player music = GameScreen.players[0];
        assertEquals(Player.REALIZED, music.getState());
        game.loadMusic(0);
        assertSame(music, GameScreen.players[0]);
        // With loopMode 0, playMusic only makes the track the current player; with 1, it starts
        // it.
        GameScreen.loopMode = 0;
        game.playMusic(0, -1);
        assertSame(music, GameScreen.currentPlayer);
        assertEquals(Player.REALIZED, music.getState());
        GameScreen.loopMode = 1;
        game.playMusic(0, -1);
        assertEquals(Player.STARTED, music.getState());
        // An index past musicFiles leaves the running track alone.
        game.playMusic(GameScreen.musicFiles.length, 1);
        assertEquals(Player.STARTED, music.getState());
        // Stopping rewinds the track to media time 0.
        game.stopMusicRange(0, 1);
        assertEquals(0, music.getMediaTime());
        game.playMusic(0, -1);

        // Loading stops the music; paint then drives the load until state 3, with the music going
        // again.
        game.startLoading(3, false);
        assertNotEquals(Player.STARTED, music.getState());
        // One 10-second deadline covers both waits.
        long end = System.currentTimeMillis() + 10000;
        while (GameScreen.state != 3 || music.getState() != Player.STARTED) {
            game.paint(g);
            before(end);
        }
        assertEquals(3, game.stage);
        assertTrue(game.finished);

        // Loads stage 4 and enters state 5; with true, the test only polls.
        game.startLoading(4, 5, true);
        while (GameScreen.state != 5 || music.getState() != Player.STARTED) {
            before(end);
        }
        assertEquals(4, game.stage);
        // hideNotify pauses from state 5 and stops the music.
        game.hideNotify();
        assertEquals(8, GameScreen.state);
        assertEquals(5, GameScreen.prevState);
        assertNotEquals(Player.STARTED, music.getState());
    }

    @Test
    public void phoneType21DrawsBarsAboveAndBelow() {
        GameScreen.phoneType = 21;
        game = new Game();
        // Marks the load as done, as a finished load leaves it, so paint draws the game.
        game.finished = true;
        game.paint(g);
        // {row, colour at x 5}: black bars on rows 0 to 5 and 214 to 219 around the green game
        // area, and nothing drawn from row 220.
        int[][] rows = {{3, 0}, {6, G}, {213, G}, {214, 0}, {219, 0}, {220, WHITE}};
        for (int[] row : rows) {
            assertEquals("row " + row[0], row[1], Phone.pixel(screen, 5, row[0]));
        }
        // x 180 lies outside the game area.
        assertEquals(WHITE, Phone.pixel(screen, 180, 10));
    }

    @Test
    public void errorStateKeepsTheFirstError() {
        // With debugOn false, an error does not change state.
        GameScreen.logError(new Exception("a"), "x");
        assertNotEquals(14, GameScreen.state);
        GameScreen.debugOn = true;
        GameScreen.state = 2;
        GameScreen.logError(new Exception("a"), "x");
        // A second error keeps the state, prevState and message of the first.
        GameScreen.logError(new Exception("b"), "y");
        assertEquals(14, GameScreen.state);
        assertEquals(2, GameScreen.prevState);
        // The message is the tag, a fixed label and the exception's toString.
        assertEquals("x出错提示java.lang.Exception: a", GameScreen.errorMessage);
        GameScreen.fillScreen(g, 0);
        GameScreen.drawError();
        assertTrue(Phone.has(screen, WHITE, 0, 10, 60, 20));
        GameScreen.debugOn = false;
    }

    @Test
    public void nokiaFlipsMatchTheOtherDrawModes() {
        Image strip = GameScreen.loadImage("res/strip0.png");
        int[] expected = {R, G, C, M};
        // Mode 0 flips just as modes 1 and 2 do.
        for (byte mode = 0; mode <= 2; ++mode) {
            GameScreen.drawMode = mode;
            for (int type = 0; type < 4; ++type) {
                GameScreen.drawSpriteMode(g, strip, 0, 0, 20, 20, type, 0, 0, 20);
                assertEquals("mode " + mode + " type " + type, expected[type], Phone.pixel(screen, 5, 5));
                assertEquals(expected[3 - type], Phone.pixel(screen, 15, 15));
                assertEquals(WHITE, Phone.pixel(screen, 25, 5));
            }
        }
        GameScreen.drawMode = 0;
        GameScreen.drawImageAligned(strip, 100, 0, 20, 1);
        assertEquals(B, Phone.pixel(screen, 105, 5));
    }

    @Test
    public void stringRecordsAreSavedAndReadByField() {
        assertFalse(GameScreen.hasRecords());
        // With saveState 0, nothing is written.
        game.saveRecords(new String[]{"1|"});
        assertFalse(GameScreen.hasRecords());
        game.saveState = 1;
        // With saveState 1, the strings are written, saveState drops back to 0, and statusText
        // becomes the second status message.
        game.saveRecords(new String[]{"3|7|", "5||9|", "x|y"});
        assertEquals(0, game.saveState);
        assertEquals(GameScreen.statusMessages[1], game.statusText);
        String[][] records = game.loadRecords();
        // Fields are split at '|', and the trailing '|' closes the last one, so "3|7|" gives {"3",
        // "7"}.
        assertArrayEquals(new String[]{"3", "7"}, records[0]);
        assertArrayEquals(new String[]{"5", null, null}, records[1]);
        assertArrayEquals(new String[]{"x"}, records[2]);
        // Record 0, field 1, read as an int: 7.
        assertEquals(7, game.getRecordValue(0, 1));
        game.saveState = 1;
        // A shorter save replaces only the first record; the other two remain.
        game.saveRecords(new String[]{"4|"});
        records = game.loadRecords();
        assertEquals(3, records.length);
        assertArrayEquals(new String[]{"4"}, records[0]);
    }

    @Test
    public void textIsWrappedSplitAndDrawn() {
        // breaks fall on multiples of the width, counted from the start
        assertArrayEquals(new String[]{"abcd", "efg", "", "h"}, GameScreen.wrapText("abcdefg^h", 4, true));
        int width = GameScreen.font.charWidth('a');
        // In pixels, a width of four 'a's gives lines of three.
        assertArrayEquals(new String[]{"aaa", "aa"}, GameScreen.wrapText("aaaaa", 4 * width, false));
        assertArrayEquals(new String[]{"ab", "c"}, GameScreen.splitString("ab][c]", '[', ']'));
        GameScreen.drawMenu(g, new int[]{R, 1, B}, new String[]{"MM", "MM"}, 0, 0, 20, 20);
        assertTrue(Phone.has(screen, R, 0, 0, 30, 20) && Phone.has(screen, GREY, 0, 0, 30, 20));
        assertFalse(Phone.has(screen, B, 0, 0, 30, 20));
        assertTrue(Phone.has(screen, B, 0, 20, 30, 20));
        // Returns the line count; the second line starts one lineHeight lower.
        assertEquals(2, GameScreen.drawWrappedText("MM^MM", 100, 100, 20, G, 240, false));
        assertTrue(Phone.has(screen, G, 100, 100 + GameScreen.lineHeight, 30, GameScreen.lineHeight));
        GameScreen.drawShadowTextOn(g, "MM", 200, 200, 20, M);
        assertTrue(Phone.has(screen, M, 200, 200, 30, 20) && Phone.has(screen, GREY, 200, 200, 30, 20));

        GameScreen.logBox = new TextPanel();
        // logLine does nothing until logOn is set.
        GameScreen.logLine("ab");
        assertEquals("", GameScreen.logBox.text);
        GameScreen.logOn = true;
        GameScreen.logLine("ab");
        GameScreen.logText("c");
        // Each call adds a line and a '^', hence the empty last entry.
        assertArrayEquals(new String[]{"ab", "c", ""}, GameScreen.logBox.lines);
        GameScreen.logOn = false;
    }

    @Test
    public void numbersStayInRangeAndShufflesKeepTheirValues() {
        // {lowest, highest} for modes 0 to 4 with range 2 to 5; mode 4 always gives 0.
        int[][] bounds = {{2, 5}, {-5, -2}, {-5, 5}, {-5, 5}, {0, 0}};
        for (int mode = 0; mode < bounds.length; ++mode) {
            for (int i = 0; i < 200; ++i) {
                int value = game.randomInRange(mode, 2, 5);
                assertTrue(value >= bounds[mode][0] && value <= bounds[mode][1]);
                // Mode 2 never returns a value between -1 and 1.
                assertTrue(mode != 2 || Math.abs(value) >= 2);
            }
        }
        assertEquals(0, game.randomInRange(0, 0, 0));
        int[] values = {1, 3, 2};
        assertArrayEquals(new int[]{3, 2, 1}, GameScreen.sortDescending(values));
        int[] shuffled = GameScreen.shuffleArray(values);
        // Neither call changes values.
        assertArrayEquals(new int[]{1, 3, 2}, values);
        // For three values from {1, 2, 3}, sum 6 and product 6 both hold only when each value
        // appears once.
        assertEquals(6, shuffled[0] + shuffled[1] + shuffled[2]);
        assertEquals(6, shuffled[0] * shuffled[1] * shuffled[2]);
        // Both rows move by the same permutation, so each 10-times pair stays together.
        int[][] pairs = GameScreen.shufflePairs(new int[][]{{1, 2, 3}, {10, 20, 30}});
        for (int i = 0; i < 3; ++i) {
            assertEquals(pairs[0][i] * 10, pairs[1][i]);
        }
    }

    @Test
    public void barsWaveAndBackgroundMoveAndEnd() {
        // Mode 1 peaks at 112 and ends on its own.
        game.setBounceMode(1);
        int most = 0;
        for (int i = 0; i < 100 && game.bounceMode != 0; ++i) {
            game.drawBounceBars(g);
            most = Math.max(most, game.bounceOffset);
        }
        assertEquals(112, most);
        assertEquals(0, game.bounceMode);
        game.resetBounce();
        screen = Image.createImage(240, 320);
        GameScreen.bufferGraphics = g = screen.getGraphics();
        // Mode 2 moves to a resting offset, 32 after 21 frames, where isSettled holds.
        game.setBounceMode(2);
        game.drawBounceBars(g);
        assertTrue(game.isMoving());
        assertEquals(0, Phone.pixel(screen, 5, 3));
        assertEquals(WHITE, Phone.pixel(screen, 5, 4));
        assertEquals(0, Phone.pixel(screen, 5, 124));
        for (int i = 0; i < 20; ++i) {
            game.drawBounceBars(g);
        }
        assertEquals(32, game.bounceOffset);
        assertTrue(game.isSettled());
        // Mode 3 moves back out to -4 and ends.
        game.setBounceMode(3);
        for (int i = 0; i < 20 && game.bounceMode != 0; ++i) {
            game.drawBounceBars(g);
        }
        assertEquals(-4, game.bounceOffset);
        assertEquals(0, game.bounceMode);

        screen = Image.createImage(240, 320);
        GameScreen.bufferGraphics = g = screen.getGraphics();
        // Mode 1 fills (59, 27) but not (61, 27) on its first frame.
        game.drawWave(g, R, 1);
        assertEquals(R, Phone.pixel(screen, 59, 27));
        assertEquals(WHITE, Phone.pixel(screen, 61, 27));
        for (int i = 0; i < 8; ++i) {
            // Eight frames in mode 2 leave waveStep at 8 and waveDelta at 0; mode 0 then resets
            // waveStep.
            game.drawWave(g, R, 2);
        }
        assertEquals(8, game.waveStep);
        assertEquals(0, game.waveDelta);
        game.drawWave(g, R, 0);
        assertEquals(0, game.waveStep);

        // With no image, it draws the same two-colour 40-pixel checkerboard that ChessCanvasBase
        // draws.
        game.drawScrollBackground(g, null);
        assertEquals(0x006666, Phone.pixel(screen, 0, 0));
        assertEquals(0x0C6600, Phone.pixel(screen, 40, 0));
        game.scrollX = -200;
        // -200 wraps back to -1.
        game.drawScrollBackground(g, null);
        assertEquals(-1, game.scrollX);
    }

    @Test
    public void timerCountsSecondsAndKeysWrap() {
        for (int i = 0; i < 18; ++i) {
            // 18 × 55 = 990 ms stays under a second; the 19th call reaches 1045 and returns 1.
            assertEquals(0, game.tickSeconds(55));
        }
        assertEquals(1, game.tickSeconds(55));
        // With false, it returns 0 whatever the time.
        game.resetTimer(false);
        assertEquals(0, game.tickSeconds(1000));
        // {key, count before, count after} with limit 3 and step 1
        int[][] moves = {{1, 0, 3}, {50, 3, 2}, {2, 2, 3}, {56, 3, 0}, {9, 0, 0}};
        // Key 1 at 0 wraps to 3, 56 at 3 wraps to 0, and key 9 moves nothing.
        for (int[] move : moves) {
            GameScreen.keyHandler.value = move[1];
            GameScreen.keyHandler.handleKey(move[0], 3, 1);
            assertEquals(move[2], GameScreen.keyHandler.value);
        }
        // 5 and 53 count as fire; 8 does not.
        assertTrue(GameScreen.KeyHandler.isFire(5) && GameScreen.KeyHandler.isFire(53));
        assertFalse(GameScreen.KeyHandler.isFire(8));
    }
}
