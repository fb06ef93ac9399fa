/*
 * Awaits this job's final value, returning it directly when already finished or suspending the
 * caller until completion otherwise.
 */
package unnamed;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class DeferredAwaiter extends BaseJob {
    public final Object await(SuspendBlock completion) {
        Object result;
        // The loop retries whenever tryStart returns a negative value; it exits once the state is
        // final or a continuation has been registered.
        while (true) {
            Object state = STATE.get(this);
            if (!(state instanceof IncompleteState)) {
                if (state instanceof FailedState) {
                    // A failed job rethrows its stored cause unchanged.
                    throw sneakyThrow(((FailedState) state).cause);
                }
                result = KotlinUtils.unboxState(state);
                break;
            } else if (tryStart(state) >= 0) {
                StateMachine continuation = new JobAwaitContinuation(IntrinsicsKt.intercepted(completion), this);
                continuation.prepare();
                CompletionRegistration registration = JobHooks.registerHandler(this, true, new CompletionTask(2, continuation));
                // The completion handler is bound to the continuation, and the resulting
                // registration is handed to the continuation's cancel handler.
                continuation.onCancel(new CancelTask(2, registration));
                result = continuation.getResult();
                break;
            }
        }
        return result;
    }

    public DeferredAwaiter(boolean active) {
        super(active);
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
