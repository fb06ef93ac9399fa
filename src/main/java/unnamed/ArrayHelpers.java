/*
 * Static array helpers.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class ArrayHelpers {
    private ArrayHelpers() {
    }

    public static ArrayList arrayListOf(Object[] items) {
        // Copies into a new, growable ArrayList, unlike the fixed-size Arrays.asList view.
        return new ArrayList(Arrays.asList(items));
    }

    /** Copies source[start, end) into destination from offset, as kotlin's copyInto. */
    public static Object[] copyInto(Object[] source, Object[] destination, int offset, int start, int end) {
        // Copies end - start elements: start 2 and end 5 move three.
        System.arraycopy(source, start, destination, offset, end - start);
        return destination;
    }
}
