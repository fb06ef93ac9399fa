/*
 * A list whose used length is size, which can be smaller than array.length.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Objects;

/**
 * A repeated field backed by an array; only a mutable list takes adds.
 */
public final class ArrayProtoList extends AbstractList<Object> implements ProtoList {
    public Object[] array;
    public int size;
    public boolean isMutable;

    public ArrayProtoList(Object[] array, int size, boolean isMutable) {
        this.array = array;
        this.size = size;
        this.isMutable = isMutable;
    }

    @Override
    public Object get(int index) {
        // Checks against size, not array.length, so spare capacity never reads as elements.
        return array[Objects.checkIndex(index, size)];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public void add(int index, Object element) {
        if (!isMutable) {
            throw new UnsupportedOperationException();
        }
        Objects.checkIndex(index, size + 1);
        if (size == array.length) {
            // Grows by half plus one: size 4 becomes 7, and size 0 becomes 1, so an empty array
            // can still grow.
            array = Arrays.copyOf(array, size * 3 / 2 + 1);
        }
        // Shifts the tail right by one slot to open index.
        System.arraycopy(array, index, array, index + 1, size - index);
        array[index] = element;
        size++;
        // Bumping modCount makes AbstractList iterators fail fast after an insert.
        modCount++;
    }

    @Override
    public ArrayProtoList mutableCopyWithCapacity(int capacity) {
        // capacity must be at least size, because size is carried over unchanged; the copy is
        // always mutable.
        return new ArrayProtoList(Arrays.copyOf(array, capacity), size, true);
    }
}
