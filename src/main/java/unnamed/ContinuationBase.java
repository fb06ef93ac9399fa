/*
 * An abstract layer over ContinuationFrame that adds only its constructor.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class ContinuationBase extends ContinuationFrame {
    public ContinuationBase(Continuation continuation) {
        super(continuation);
    }
}
