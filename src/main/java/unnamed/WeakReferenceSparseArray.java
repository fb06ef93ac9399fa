/*
 * Map from long keys to weak references, held as parallel arrays in ascending key order and
 * searched by binary search over the first size slots. Slots holding the DELETED marker count as
 * empty. While gcPending is set, put and toString first compact live entries to the front and
 * reset size. put replaces an existing key, reuses a deleted slot at the insertion point or shifts
 * entries to insert, and grows the arrays when full. clone gives the copy its own arrays.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public final class WeakReferenceSparseArray implements Cloneable {
    /**
     * Ascending order over indices 0 to size-1 is what lets binarySearch find keys and insertion
     * points.
     */
    public long[] keys;
    public Object[] values;
    public int size;
    /**
     * When set, DELETED markers may lie among the first size entries and must be compacted before
     * counting or shifting.
     */
    public boolean gcPending;

    public WeakReferenceSparseArray() {
        this.keys = new long[10];
        this.values = new Object[10];
    }

    public final void put(long key, WeakReference weakReference) {
        Object deleted = Objects2.DELETED;
        int found = Objects2.binarySearch(this.keys, this.size, key);
        if (found >= 0) {
            this.values[found] = weakReference;
            return;
        }
        // A miss encodes the insertion point as a bitwise complement. With keys {3, 7, 9} and key
        // 8, found is -3, so i is 2.
        int i = ~found;
        int count = this.size;
        if (i < count) {
            Object[] valueArray = this.values;
            // Reusing a deleted slot at the insertion point keeps the order, because the key still
            // sorts between its neighbours.
            if (valueArray[i] == deleted) {
                this.keys[i] = key;
                valueArray[i] = weakReference;
                return;
            }
        }
        if (this.gcPending) {
            long[] keyArray = this.keys;
            // Compaction only happens when the arrays are full; the insertion point is then
            // searched again because live entries have moved down.
            if (count >= keyArray.length) {
                Object[] valueArray2 = this.values;
                int i2 = 0;
                for (int i3 = 0; i3 < count; i3++) {
                    Object obj = valueArray2[i3];
                    if (obj != deleted) {
                        if (i3 != i2) {
                            keyArray[i2] = keyArray[i3];
                            valueArray2[i2] = obj;
                            valueArray2[i3] = null;
                        }
                        i2++;
                    }
                }
                this.gcPending = false;
                this.size = i2;
                i = ~Objects2.binarySearch(this.keys, i2, key);
            }
        }
        int currentSize = this.size;
        if (currentSize >= this.keys.length) {
            // Growth example: a size of 10 gives 88, and the first 2^n-12 that is at least 88 is
            // 116 (n=7), so the new length is 116/8 = 14. A size of 14 gives 120, which moves past
            // 116 to 244, so the length becomes 30.
            int capacity = (currentSize + 1) * 8;
            int n = 4;
            while (true) {
                if (n >= 32) {
                    break;
                }
                int limit = (1 << n) - 12;
                if (capacity <= limit) {
                    capacity = limit;
                    break;
                }
                n++;
            }
            int newLength = capacity / 8;
            this.keys = Arrays.copyOf(this.keys, newLength);
            this.values = Arrays.copyOf(this.values, newLength);
        }
        // Keys from i to size-1 move up one slot, and the values are copied over the same range,
        // which frees index i for the new entry.
        int moveCount = this.size - i;
        if (moveCount != 0) {
            long[] keyArray2 = this.keys;
            System.arraycopy(keyArray2, i, keyArray2, i + 1, moveCount);
            Object[] valueArray3 = this.values;
            ArrayHelpers.copyInto(valueArray3, valueArray3, i + 1, i, this.size);
        }
        this.keys[i] = key;
        this.values[i] = weakReference;
        this.size++;
    }

    @Override // java.lang.Object
    public final Object clone() throws CloneNotSupportedException {
        WeakReferenceSparseArray weakReferenceSparseArray;
        // Arrays are cloned so puts on either object do not change the other, though both still
        // share the same WeakReference objects.
        weakReferenceSparseArray = (WeakReferenceSparseArray) super.clone();
        weakReferenceSparseArray.keys = this.keys.clone();
        weakReferenceSparseArray.values = this.values.clone();
        return weakReferenceSparseArray;
    }

    @Override // java.lang.Object
    public final String toString() {
        Object deleted = Objects2.DELETED;
        // Compacting first makes size count only live entries, so the empty check and the loop
        // skip deleted slots.
        if (this.gcPending) {
            int i = this.size;
            long[] keyArray = this.keys;
            Object[] valueArray = this.values;
            int i2 = 0;
            for (int i3 = 0; i3 < i; i3++) {
                Object obj = valueArray[i3];
                if (obj != deleted) {
                    if (i3 != i2) {
                        keyArray[i2] = keyArray[i3];
                        valueArray[i2] = obj;
                        valueArray[i3] = null;
                    }
                    i2++;
                }
            }
            this.gcPending = false;
            this.size = i2;
        }
        if (this.size <= 0) {
            return "{}";
        }
        // Reserves about 28 characters per entry for the key, "=", the value and the separator.
        StringBuilder sb = new StringBuilder(28 * this.size);
        sb.append('{');
        int count = this.size;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            if (i < 0 || i >= this.size) {
                Logger.indexError(StringConcat.concat(i, "Expected index to be within 0..size()-1, but was "));
                return null;
            }
            if (gcPending) {
                int i6 = this.size;
                long[] keyArray2 = this.keys;
                Object[] valueArray2 = this.values;
                int i7 = 0;
                for (int i8 = 0; i8 < i6; i8++) {
                    Object obj2 = valueArray2[i8];
                    if (obj2 != deleted) {
                        if (i8 != i7) {
                            keyArray2[i7] = keyArray2[i8];
                            valueArray2[i7] = obj2;
                            valueArray2[i8] = null;
                        }
                        i7++;
                    }
                }
                this.gcPending = false;
                this.size = i7;
            }
            sb.append(this.keys[i]);
            sb.append('=');
            if (i >= 0 && i < this.size) {
                if (gcPending) {
                    int i9 = this.size;
                    long[] keyArray3 = this.keys;
                    Object[] valueArray3 = this.values;
                    int i10 = 0;
                    for (int i11 = 0; i11 < i9; i11++) {
                        Object obj3 = valueArray3[i11];
                        if (obj3 != deleted) {
                            if (i11 != i10) {
                                keyArray3[i10] = keyArray3[i11];
                                valueArray3[i10] = obj3;
                                valueArray3[i11] = null;
                            }
                            i10++;
                        }
                    }
                    this.gcPending = false;
                    this.size = i10;
                }
                Object value = this.values[i];
                // A value that is this array itself prints as "(this Map)" instead of recursing
                // into toString.
                if (value != this) {
                    sb.append(value);
                } else {
                    sb.append("(this Map)");
                }
            } else {
                Logger.indexError(StringConcat.concat(i, "Expected index to be within 0..size()-1, but was "));
                return null;
            }
        }
        sb.append('}');
        return sb.toString();
    }
}
