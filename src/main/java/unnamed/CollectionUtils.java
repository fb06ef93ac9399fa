/*
 * Kotlin-style collection helpers over raw types. Each one builds a new list or set, except
 * listOf, which wraps the given array.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The size of a collection, or 10 for any other iterable. */
    public static int collectionSizeOrDefault(Iterable iterable) {
        // The 10 is only a capacity guess for iterables of unknown size.
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }

    public static int capacityOf(Iterable iterable) {
        return collectionSizeOrDefault(iterable);
    }

    public static List listOf(Object[] items) {
        // Returns a fixed-size view backed by items: set writes through, and add and remove throw.
        return Arrays.asList(items);
    }

    public static Object first(List list) {
        // An empty list throws rather than returning null.
        if (list.isEmpty()) {
            throw new java.util.NoSuchElementException("List is empty.");
        }
        return list.get(0);
    }

    public static List take(int count, Iterable iterable) {
        ArrayList result = new ArrayList();
        for (Object item : iterable) {
            // The check runs after the next item is pulled, so take(2) over a, b, c still reads c
            // before stopping; a count of 0 or less gives an empty list.
            if (result.size() >= count) {
                break;
            }
            result.add(item);
        }
        return result;
    }

    public static List plus(Collection first, Iterable second) {
        ArrayList result = new ArrayList(first);
        for (Object item : second) {
            result.add(item);
        }
        return result;
    }

    public static Set toSet(Iterable iterable) {
        // LinkedHashSet keeps first-seen order and drops later duplicates.
        LinkedHashSet result = new LinkedHashSet();
        for (Object item : iterable) {
            result.add(item);
        }
        return result;
    }
}
