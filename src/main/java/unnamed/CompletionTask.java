/*
 * A completion handler that receives the job's final state and picks between a failure result and
 * a plain value before resuming.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;

/** Completion handler: resumes the awaiting continuation with the job's final value or cause. */
public final class CompletionTask implements ObjFunction {
    public final int kind;
    public final StateMachine continuation;

    public CompletionTask(int kind, StateMachine continuation) {
        this.kind = kind;
        this.continuation = continuation;
    }

    @Override
    public Object invoke(Object finalState) {
        if (finalState instanceof FailedState) {
            // createFailure wraps the cause, so resumeWith makes the suspended call throw it.
            continuation.resumeWith(ResultKt.createFailure(((FailedState) finalState).cause));
        } else {
            // Any non-failed state is first passed through KotlinUtils.unboxState.
            continuation.resumeWith(KotlinUtils.unboxState(finalState));
        }
        return Unit.INSTANCE;
    }
}
