/*
 * Exposes an array through AbstractList; get and size read the array directly, so index 3 on a
 * three-entry array throws ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.util.AbstractList;

/** A read-only list over an enum's values. */
public final class EntryList extends AbstractList<Object> {
    public final Object[] entries;

    public EntryList(Object[] entries) {
        this.entries = entries;
    }

    @Override
    public Object get(int index) {
        return entries[index];
    }

    @Override
    public int size() {
        return entries.length;
    }
}
