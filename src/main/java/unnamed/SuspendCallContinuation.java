/*
 * Serves as the continuation frame for PendingOperation.complete: resuming records the result,
 * sets the label's sign bit and calls complete again, passing this frame back.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class SuspendCallContinuation extends ContinuationFrame {
    public Object result;
    public int label;
    public final PendingOperation this$0;

    public SuspendCallContinuation(PendingOperation operation, Continuation continuation) {
        super(continuation);
        this.this$0 = operation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.complete(null, this);
    }
}
