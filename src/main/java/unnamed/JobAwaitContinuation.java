package unnamed;

import kotlin.coroutines.Continuation;

/** The continuation of a coroutine awaiting a job's value. */
public final class JobAwaitContinuation extends StateMachine {
    public final BaseJob job;

    public JobAwaitContinuation(Continuation delegate, BaseJob job) {
        super(1, delegate);
        this.job = job;
    }
}
