/*
 * Launches the MIDlet class Mi headlessly through MicroEmulator, with record stores in memory, and
 * gives tests helpers to poll for a condition and to read image pixels. startGame calls start,
 * then uses await until ChessCanvasBase.state is 1 and the canvas is loaded.
 */
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the program as MicroEmulator starts it, with no display and records in memory.
 */
public class Phone {
    /**
     * The MIDlet's classes come from the test's own class loader, so that the test shares them.
     */
    public static Mi startGame() {
        start("--appclassloader", "system", "--resizableDevice", "240", "320");
        final Mi mi = (Mi) MIDletBridge.getCurrentMIDlet();
        // no lambda here: MicroEmulator's MIDlet class loader reads only older class files
        await(new BooleanSupplier() {
            public boolean getAsBoolean() {
                return ChessCanvasBase.state == 1 && mi.canvas.loaded;
            }
        });
        return mi;
    }

    public static void start(String... options) {
        String[] args = new String[options.length + 3];
        args[0] = "--rms";
        args[1] = "memory";
        System.arraycopy(options, 0, args, 2, options.length);
        // The options sit between --rms memory and the class name, which is always last:
        // start("x") gives --rms memory x Mi.
        args[args.length - 1] = "Mi";
        Headless.main(args);
    }

    public static void await(BooleanSupplier condition) {
        // Polls every 5 ms and fails the test with "timed out" once 10 seconds pass while the
        // condition is still false.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            LockSupport.parkNanos(5000000L);
        }
    }

    /**
     * Whether any pixel of the rectangle has the colour.
     */
    public static boolean has(Image image, int color, int x, int y, int w, int h) {
        for (int i = 0; i < w * h; ++i) {
            // i walks the rectangle row by row: with w = 3, i = 4 gives x + 1, y + 1. A zero w or
            // h checks nothing and returns false.
            if (pixel(image, x + i % w, y + i / w) == color) {
                return true;
            }
        }
        return false;
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped, so callers compare plain 0xRRGGBB colours.
        return rgb[0] & 0xFFFFFF;
    }
}
