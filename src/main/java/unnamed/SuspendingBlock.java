/*
 * Adds nothing to SuspendBlock; subclasses pass arity and continuation straight through.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public abstract class SuspendingBlock extends SuspendBlock {
    public SuspendingBlock(int arity, Continuation continuation) {
        super(arity, continuation);
    }
}
