/*
 * A JUnit 4 runner for test classes that must run inside the emulated MIDlet. The constructor
 * starts MicroEmulator with the test classes on its application class path and keeps the MIDlet
 * loader's copy of the test class. createTest and methodInvoker then send instance creation and
 * every test call to that copy, while JUnit still reads the annotations from the class it was
 * given.
 */
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;

/**
 * Runs a test class as MicroEmulator runs a phone's MIDlet: it starts Mi with its own MIDlet
 * class loader, which then loads the test class and the program's classes it uses. That loader
 * leaves out annotations, so the tests are found on the class as the test's loader has it, and
 * each runs, by name, on a new instance of the class as the MIDlet's loader has it.
 */
public class MidletWorld extends BlockJUnit4ClassRunner {
    final Class<?> world;

    public MidletWorld(Class<?> type) throws Exception {
        super(type);
        // The directory or jar holding the test classes, passed as the application class path so
        // the MIDlet's loader can find them.
        String testClasses = type.getProtectionDomain().getCodeSource().getLocation().getPath();
        Phone.start("--appclassloader", "delegating", "--appclasspath", testClasses);
        // A separate class from type; its references to GameScreen and the other program classes
        // resolve through the MIDlet's loader as well.
        world = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(type.getName());
    }

    protected Object createTest() throws Exception {
        // Needs a public no-argument constructor, as NokiaTest has.
        return world.newInstance();
    }

    protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                try {
                    // getMethod by name alone finds only public no-argument methods, which is what
                    // JUnit test methods are.
                    world.getMethod(method.getName()).invoke(test);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflection wrapper so JUnit reports the test's own assertion
                    // failure or exception.
                    throw e.getCause();
                }
            }
        };
    }
}
