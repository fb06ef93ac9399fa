/*
 * Each iterator call starts a new FilteredIterator over a new source iterator, so the sequence can
 * be walked again and the predicate runs anew on each walk.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/** The elements of source for which predicate gives sendWhen. */
public final class FilteredSequence implements LazySequence {
    public final LazySequence source;
    public final boolean sendWhen;
    public final Function1 predicate;

    public FilteredSequence(LazySequence source, boolean sendWhen, Function1 predicate) {
        this.source = source;
        this.sendWhen = sendWhen;
        this.predicate = predicate;
    }

    @Override
    public Iterator iterator() {
        return new FilteredIterator(this);
    }
}
