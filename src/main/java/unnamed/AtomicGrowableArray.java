/*
 * Keeps a volatile AtomicReferenceArray that grows on demand. Reads beyond the current length
 * return null instead of throwing, and a write past the end copies the elements into a larger
 * array and then publishes that array.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class AtomicGrowableArray {
    private volatile AtomicReferenceArray<Object> array;

    public AtomicGrowableArray(int capacity) {
        this.array = new AtomicReferenceArray<>(capacity);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(int index) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        if (index < atomicReferenceArray.length()) {
            return atomicReferenceArray.get(index);
        }
        return null;
    }

    public final void set(int index, ArrayEntry entry) {
        AtomicReferenceArray<Object> atomicReferenceArray = this.array;
        int length = atomicReferenceArray.length();
        if (index < length) {
            atomicReferenceArray.set(index, entry);
            return;
        }
        // The new length is twice the old one or index + 1, whichever is larger. For example,
        // length 4 with index 5 gives 8, and index 10 gives 11; with length 0 it is always index +
        // 1.
        AtomicReferenceArray<Object> grown = new AtomicReferenceArray<>(index + 1 < length * 2 ? length * 2 : index + 1);
        for (int i = 0; i < length; i++) {
            grown.set(i, atomicReferenceArray.get(i));
        }
        grown.set(index, entry);
        this.array = grown;
    }
}
