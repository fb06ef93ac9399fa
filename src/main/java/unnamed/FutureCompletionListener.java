/*
 * Runs once the future is done and passes its outcome to the continuation. A cancelled future
 * cancels the continuation, and a value resumes it normally. A failure resumes it with the cause
 * unwrapped from the ExecutionException.
 */
package unnamed;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kotlin.ResultKt;

/** Hands a finished future's outcome to the coroutine waiting on it. */
public final class FutureCompletionListener implements Runnable {
    public final Future<?> future;
    public final StateMachine continuation;
    public final int kind;

    public FutureCompletionListener(Future<?> future, StateMachine continuation, int kind) {
        this.future = future;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (future.isCancelled()) {
            continuation.cancel(null);
            return;
        }
        try {
            // getDone throws IllegalStateException if the future has not finished yet.
            continuation.resumeWith(FutureUtils.getDone(future));
        } catch (ExecutionException e) {
            continuation.resumeWith(ResultKt.createFailure(e.getCause()));
        }
    }
}
