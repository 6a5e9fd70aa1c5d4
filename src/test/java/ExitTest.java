/*
 * Starts a fresh game for each way out of the menu: the right command, the right soft key -7, and
 * DOWN -2 then FIRE -5 on the exit item.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/**
 * Each way out ends the MIDlet that MicroEmulator started, and with it the game thread.
 */
public class ExitTest {
    static void assertExits(Mi mi, int... keys) {
        for (int key : keys) {
            mi.canvas.keyPressed(key);
        }
        // Once exited, MicroEmulator no longer has this MIDlet as current, and the canvas's
        // runState is 0.
        assertNotSame(mi, MIDletBridge.getCurrentMIDlet());
        assertEquals(0, mi.canvas.runState);
    }

    @Test
    public void rightCommandExits() {
        Mi mi = Phone.startGame();
        mi.canvas.commandAction(mi.canvas.rightCommand, mi.canvas);
        assertExits(mi);
    }

    @Test
    public void rightSoftKeyExits() {
        assertExits(Phone.startGame(), -7);
    }

    @Test
    public void exitItemExits() {
        assertExits(Phone.startGame(), -2, -5);
    }
}
