/*
 * Pulls elements from a fresh iterator of the source sequence and keeps those whose predicate
 * result equals sendWhen. hasNext does the searching and caches the found element in nextItem.
 * next hands out that element and resets state to -1, so the following hasNext searches again.
 * Repeated hasNext calls without next do not advance the source.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class FilteredIterator implements Iterator {
    public final FilteredSequence sequence;
    public final Iterator source;
    /** -1 unknown, 0 done, 1 nextItem holds the next element. */
    private int state = -1;
    private Object nextItem;

    public FilteredIterator(FilteredSequence sequence) {
        this.sequence = sequence;
        this.source = sequence.source.iterator();
    }

    @Override
    public boolean hasNext() {
        while (state == -1) {
            if (!source.hasNext()) {
                state = 0;
            } else {
                Object item = source.next();
                // The predicate must return a Boolean; when sendWhen is false, the elements it
                // rejects are the ones kept.
                if (((Boolean) sequence.predicate.invoke(item)) == sequence.sendWhen) {
                    nextItem = item;
                    state = 1;
                }
            }
        }
        return state == 1;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        state = -1;
        Object item = nextItem;
        nextItem = null;
        return item;
    }
}
