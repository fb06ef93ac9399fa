/*
 * Adds every item of an iterable to a collection and returns true if any add changed it, so adding
 * [a, a] to an empty set gives true.
 */
package unnamed;

import java.util.Collection;

public final class MutableCollectionUtils {
    private MutableCollectionUtils() {
    }

    public static boolean addAll(Collection target, Iterable items) {
        boolean changed = false;
        for (Object item : items) {
            changed |= target.add(item);
        }
        return changed;
    }
}
