/*
 * Wraps an array as a LazySequence in index order.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;

/** The elements of an array, in order. */
public final class ArraySequence implements LazySequence {
    public final int kind;
    public final Object[] array;

    public ArraySequence(int kind, Object[] array) {
        this.kind = kind;
        this.array = array;
    }

    @Override
    public Iterator iterator() {
        // The iterator reads the array live, and its remove throws.
        return Arrays.asList(array).iterator();
    }
}
