/*
 * Each iterator call wraps a fresh source iterator, so transform runs lazily, once per next call,
 * and only on elements that are taken.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/** The elements of source passed through transform. */
public final class MappedSequence implements LazySequence {
    public final LazySequence source;
    public final Function1 transform;

    public MappedSequence(LazySequence source, Function1 transform) {
        this.source = source;
        this.transform = transform;
    }

    @Override
    public Iterator iterator() {
        final Iterator items = source.iterator();
        return new Iterator() {
            @Override
            public boolean hasNext() {
                // hasNext only asks the source, so it never runs transform.
                return items.hasNext();
            }

            @Override
            public Object next() {
                return transform.invoke(items.next());
            }
        };
    }
}
