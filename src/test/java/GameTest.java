/*
 * Drives one running game through key presses, commands, hideNotify and pauseApp, and checks the
 * screen, state, player and record 1. Here the game thread keeps running, so update starts the
 * music on its own and the tests wait for STARTED with Phone.await. Each test sets
 * keyHandler.count first, and leaves the state at 1 and the music on for the next.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * The program as a player meets it: start, menu, sound setting, soft keys and pause.
 */
public class GameTest {
    static Mi mi;
    static ChessCanvas canvas;

    @BeforeClass
    public static void start() {
        mi = Phone.startGame();
        canvas = mi.canvas;
    }

    @Test
    public void startShowsTheCanvasAndLoadsStageOne() {
        assertSame(canvas, Display.getDisplay(mi).getCurrent());
        assertTrue(canvas.gameThread.isAlive());
        assertEquals(1, ChessCanvasBase.state);
        assertNotNull(ChessCanvasBase.player);
    }

    @Test
    public void menuDrawsAFrameAndMovesTheHighlightWithWrapAround() {
        Image screen = Image.createImage(240, 320);
        canvas.render(screen.getGraphics());
        // palette[3] is the colour found inside the menu frame, which spans y 100 to 180.
        assertEquals(canvas.palette[3], Phone.pixel(screen, 120, 175));
        // rect.png's corner tile, and its soft-key tiles in both bottom corners
        assertEquals(0x808080, Phone.pixel(screen, 41, 101));
        assertEquals(0x808080, Phone.pixel(screen, 1, 315));
        assertEquals(0x808080, Phone.pixel(screen, 235, 315));
        canvas.keyHandler.count = 0;
        // {key, count after}: with limit 1, each up or down key moves to the other item, from -2
        // and -1 as well as from 50 and 56.
        int[][] moves = {{-2, 1}, {-2, 0}, {-1, 1}, {-1, 0}, {50, 1}, {56, 0}, {56, 1}};
        for (int[] move : moves) {
            canvas.keyPressed(move[0]);
            assertEquals(move[1], canvas.keyHandler.count);
        }
    }

    @Test
    public void soundItemIsSavedInRecordOneAndReadBack() {
        canvas.keyHandler.count = 0;
        Phone.await(() -> ChessCanvasBase.player.getState() == Player.STARTED);
        // FIRE on item 0 turns the music off and stops the player.
        canvas.keyPressed(-5);
        assertEquals(0, canvas.playEnabled);
        assertNotEquals(Player.STARTED, ChessCanvasBase.player.getState());
        assertArrayEquals(new int[]{0}, canvas.loadRecordInts(1));
        // A new canvas reads the saved 0 from record 1.
        assertEquals(0, new ChessCanvas(mi).playEnabled);
        // state is static and shared with the new canvas, so it is set back to the menu before the
        // next key.
        ChessCanvasBase.state = 1;
        // 53 is another select key; turning the music on saves 1, and update starts the player
        // again.
        canvas.keyPressed(53);
        assertEquals(1, canvas.playEnabled);
        assertArrayEquals(new int[]{1}, canvas.loadRecordInts(1));
        Phone.await(() -> ChessCanvasBase.player.getState() == Player.STARTED);
    }

    @Test
    public void leftCommandAndLeftSoftKeyAct() {
        canvas.keyHandler.count = 0;
        int before = canvas.playEnabled;
        // The left command does what select does on item 0.
        canvas.commandAction(canvas.leftCommand, canvas);
        assertEquals(1 - before, canvas.playEnabled);
        // -6, the left soft key, becomes code 7 and toggles back.
        canvas.keyPressed(-6);
        assertEquals(before, canvas.playEnabled);
    }

    @Test
    public void hidingPausesUntilAKey() {
        Phone.await(() -> ChessCanvasBase.player.getState() == Player.STARTED);
        canvas.hideNotify();
        assertEquals(8, ChessCanvasBase.state);
        assertEquals(1, ChessCanvasBase.prevState);
        assertNotEquals(Player.STARTED, ChessCanvasBase.player.getState());
        // A platform pause on top keeps prevState at 1, so the later key still returns to the
        // menu.
        MIDletBridge.getMIDletAccess(mi).pauseApp();
        assertEquals(8, ChessCanvasBase.state);
        assertEquals(1, ChessCanvasBase.prevState);
        Image screen = Image.createImage(240, 320);
        canvas.render(screen.getGraphics());
        // The pause text sits on the screen's middle rows.
        assertTrue(Phone.has(screen, 0xFFFFFF, 0, 150, 240, 30));
        // The key only leaves the pause; -5 does not toggle the music here.
        canvas.keyPressed(-5);
        assertEquals(1, ChessCanvasBase.state);
        assertEquals(1, canvas.playEnabled);
        Phone.await(() -> ChessCanvasBase.player.getState() == Player.STARTED);
    }
}
