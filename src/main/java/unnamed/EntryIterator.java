/*
 * Walks an EntryList from index zero and reads the list's size on every hasNext; once index
 * reaches that size, next throws NoSuchElementException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** Kind 0: iterates an EntryList by index. */
public final class EntryIterator implements Iterator<Object> {
    public final int kind;
    public final EntryList list;
    /**
     * Position of the next element; starts at 0 and only grows.
     */
    public int index;

    public EntryIterator(int kind, EntryList list) {
        this.kind = kind;
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return index < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(index++);
    }
}
