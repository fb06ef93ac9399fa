/*
 * A singleton LazySequence with no elements; each iterator call returns the JDK's empty iterator.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;

public final class EmptySequence implements LazySequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    private EmptySequence() {
    }

    @Override
    public Iterator iterator() {
        return Collections.emptyIterator();
    }
}
