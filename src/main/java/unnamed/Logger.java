/*
 * Failure helpers: each throws the exception its name stands for (so callers that return after
 * the call never do), except logFailure and error, which only log.
 */
package unnamed;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void require(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void requireFailed(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void argumentError(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void failArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void check(String message) {
        throw new IllegalStateException(message);
    }

    public static void checkFailed(String message) {
        throw new IllegalStateException(message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void indexError(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void logFailure(String message) {
        Log.e("PixelBean", message);
    }

    public static void error(String message) {
        Log.e("PixelBean", message);
    }
}
