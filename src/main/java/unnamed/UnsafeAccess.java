/*
 * Reads the sun.misc.Unsafe singleton from its private theUnsafe field once, at class
 * initialisation; a reflective failure becomes ExceptionInInitializerError, so the class cannot
 * load. putObject stores a reference at a raw field offset.
 */
package unnamed;

import java.lang.reflect.Field;

import sun.misc.Unsafe;

public final class UnsafeAccess {
    public static final Unsafe accessor = loadUnsafe();

    private UnsafeAccess() {
    }

    private static Unsafe loadUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void putObject(Object target, long offset, Object value) {
        accessor.putObject(target, offset, value);
    }
}
