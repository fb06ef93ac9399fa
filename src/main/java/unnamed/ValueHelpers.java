/*
 * Null-safe equality and hashing that delegate to java.util.Objects; two nulls count as equal.
 */
package unnamed;

import java.util.Objects;

public final class ValueHelpers {
    private ValueHelpers() {
    }

    public static boolean sameValue(Object a, Object b) {
        return Objects.equals(a, b);
    }

    // null hashes to 0
    public static int hashValue(Object value) {
        return Objects.hashCode(value);
    }
}
