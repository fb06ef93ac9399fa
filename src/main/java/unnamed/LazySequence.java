package unnamed;

import java.util.Iterator;

/** A sequence whose elements are computed as it is iterated. */
public interface LazySequence {
    Iterator iterator();
}
