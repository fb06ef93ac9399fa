/*
 * Serves as the continuation frame for PendingOperation.complete: resuming records the result,
 * sets the label's sign bit and calls complete again, passing this frame back.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class SuspendCallContinuation extends ContinuationFrame {
    public Object result;
    public int label;
    public final PendingOperation operation;

    public SuspendCallContinuation(PendingOperation operation, Continuation continuation) {
        super(continuation);
        this.operation = operation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.operation.complete(null, this);
    }
}
