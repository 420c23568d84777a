package cards;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs cards.Main inside MicroEmulator's Headless host, as a user's phone would, and reaches
 * into it. The MIDlet's classes are defined by MicroEmulator's MIDletClassLoader, so they are
 * reached by name through the MIDlet's class loader. One MIDlet per JVM (Surefire forks one JVM
 * per test class); the record store is in memory and outlives restart().
 */
public final class Host {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    public static MIDlet midlet;

    private Host() {}

    /** Starts cards.Main with app.jad's properties on a 640x360 device; returns the running MIDlet. */
    public static synchronized MIDlet start() {
        // Only one MIDlet runs per JVM, so a second call returns the running one.
        if (midlet != null) return midlet;
        final String jad = new File("app.jad").getAbsolutePath();
        // Headless.main runs on a daemon thread, so the test goes on and the JVM can exit while it
        // still runs.
        Thread t = new Thread(() -> Headless.main(new String[] {
                "--logCallLocation", "false", "--resizableDevice", "640", "360",
                "--propertiesjad", jad, "cards.Main"}), "host-start");
        t.setDaemon(true);
        t.start();
        return awaitMain(null);
    }

    /**
     * Ends the running MIDlet the game's own way (its run loop exits, preferences are flushed,
     * notifyDestroyed), unless it already ended, and starts a fresh cards.Main (new class
     * loader, new statics) on the same host, so the record store is kept.
     */
    public static synchronized MIDlet restart() {
        MIDlet old = midlet;
        // Only a running cards.Main is told to exit. Setting _isExit lets its run loop end the
        // game's own way.
        if (isMain(MIDletBridge.getCurrentMIDlet())) setStaticField("com.zalvimex.util.RunLoop", "_isExit", true);
        waitFor(() -> !isMain(MIDletBridge.getCurrentMIDlet()), 10000);
        try {
            // The host's Common instance is private. initMIDlet(true) starts the MIDlet again on
            // it.
            Field f = Common.class.getDeclaredField("instance");
            f.setAccessible(true);
            ((Common) f.get(null)).initMIDlet(true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return awaitMain(old);
    }

    private static MIDlet awaitMain(MIDlet old) {
        // Waiting for a MIDlet other than old keeps restart from returning the one that is ending.
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != old && isMain(MIDletBridge.getCurrentMIDlet()), 30000);
        return midlet = MIDletBridge.getCurrentMIDlet();
    }

    static boolean isMain(MIDlet m) {
        return m != null && m.getClass().getName().equals("cards.Main");
    }

    /**
     * The run loop's current scene once the loop works on it (key presses are dropped before
     * that, while it switches), else null.
     */
    public static Object scene() {
        Object loop = staticField("com.zalvimex.util.RunLoop", "_instance");
        // Any _state other than 2 gives null, because keys sent then would be dropped.
        return loop != null && Integer.valueOf(2).equals(field(loop, "_state")) ? field(loop, "_currentScreen") : null;
    }

    /** Whether the run loop works on a scene of that class. */
    public static boolean isScene(String className) {
        Object scene = scene();
        return scene != null && scene.getClass().getName().equals(className);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    /** Presses and releases one key (emulator codes: see the constants, '0'..'9' as characters). */
    public static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
    }

    /** Several keys, 150 ms apart: the run loop drops key presses while it switches scenes. */
    public static void keys(int... codes) {
        for (int code : codes) {
            key(code);
            // Gives the run loop time to finish a scene switch before the next press.
            sleep(150);
        }
    }

    /** A tap (pointer press and release) at canvas coordinates. */
    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    public static Class<?> cls(String className) {
        try {
            // Loaded through the MIDlet's class loader, because the test's own loader would give a
            // different class of the same name.
            return Class.forName(className, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        // Walks up the superclasses, so inherited private fields are found too.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }

    /** A field of an object of the MIDlet (any visibility, declared here or in a superclass). */
    public static Object field(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object staticField(String className, String name) {
        try {
            return field(cls(className), name).get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setStaticField(String className, String name, Object value) {
        try {
            field(cls(className), name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls a method by name and argument count (target null for a static one); boxed arguments
     * stand for primitives.
     */
    public static Object call(String className, Object target, String method, Object... args) {
        for (Class<?> c = cls(className); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        // An IllegalArgumentException means the arguments do not fit this
                        // overload, so the search goes on. Other failures are rethrown with the
                        // method's own exception as cause.
                        return m.invoke(target, args);
                    } catch (IllegalArgumentException e) {
                        // another overload
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + method + " taking " + args.length + " argument(s)");
    }

    /**
     * Polls every 20 ms until the condition holds (an exception counts as not yet); throws
     * AssertionError after timeoutMs.
     */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        RuntimeException last = null;
        while (true) {
            try {
                // An exception counts as false but is kept as the cause of the timeout error.
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException e) {
                last = e;
            }
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out after " + timeoutMs + " ms", last);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }
}
