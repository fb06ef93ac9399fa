/*
 * A single-slot atomic reference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** Holds the current TrackedState (Symbols.NULL for null), swapped by identity CAS. */
public final class AtomicStateHolder {
    /**
     * newUpdater needs a volatile field named exactly value.
     */
    public static final AtomicReferenceFieldUpdater<AtomicStateHolder, Object> VALUE =
            AtomicReferenceFieldUpdater.newUpdater(AtomicStateHolder.class, Object.class, "value");
    public volatile Object value;

    public AtomicStateHolder(Object initial) {
        this.value = initial;
    }

    public boolean compareAndSet(Object expect, Object update) {
        // Compares with ==, not equals, so expect must be the very object read earlier.
        return VALUE.compareAndSet(this, expect, update);
    }
}
