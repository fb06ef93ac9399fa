/*
 * Serves as the continuation frame for a suspending AsyncStep.execute call: resuming stores the
 * incoming result, marks the label and re-enters execute with this same frame.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public final class SuspendStateContinuation extends ContinuationFrame {
    public Object result;
    public int label;
    public final AsyncStep step;

    public SuspendStateContinuation(AsyncStep step, Continuation continuation) {
        super(continuation);
        this.step = step;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit marks this frame as resumed while keeping the lower bits of the
        // label intact.
        this.label |= Integer.MIN_VALUE;
        return this.step.execute(null, this);
    }
}
