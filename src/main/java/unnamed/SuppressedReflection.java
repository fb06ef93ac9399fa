/*
 * Resolves the public Method once, when the class initialises, so callers reuse one lookup and
 * invoke it reflectively.
 */
package unnamed;

import java.lang.reflect.Method;

public final class SuppressedReflection {
    // Throwable.addSuppressed, or null where the runtime lacks it.
    public static final Method addSuppressedMethod = find();

    private SuppressedReflection() {
    }

    private static Method find() {
        try {
            return Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
