package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A job's state machine: an IncompleteState (Empty, or the handler list once a handler is
 * registered) until complete or completeExceptionally stores the final value or FailedState.
 */
public class BaseJob {
    public static final AtomicReferenceFieldUpdater<BaseJob, Object> STATE =
            AtomicReferenceFieldUpdater.newUpdater(BaseJob.class, Object.class, "state");
    private static final Empty EMPTY_NEW = new Empty(false);
    private static final Empty EMPTY_ACTIVE = new Empty(true);

    public volatile Object state;

    public BaseJob(boolean active) {
        state = active ? EMPTY_ACTIVE : EMPTY_NEW;
    }

    // 1 if this call started the job, 0 if it was already started or is final, -1 if the CAS lost.
    public final int tryStart(Object state) {
        if (!(state instanceof Empty) || ((Empty) state).active) {
            return 0;
        }
        return STATE.compareAndSet(this, state, EMPTY_ACTIVE) ? 1 : -1;
    }

    public final boolean complete(Object value) {
        return finish(value instanceof IncompleteState ? new Boxed((IncompleteState) value) : value);
    }

    public final boolean completeExceptionally(Throwable cause) {
        return finish(new FailedState(cause));
    }

    private boolean finish(Object update) {
        while (true) {
            Object s = STATE.get(this);
            if (!(s instanceof IncompleteState)) {
                return false;
            }
            if (STATE.compareAndSet(this, s, update)) {
                AlwaysTrueValue list = ((IncompleteState) s).getList();
                if (list != null) {
                    for (Object node : list.snapshot()) {
                        ((CompletionRegistration) node).task.invoke(update);
                    }
                }
                return true;
            }
        }
    }

    static final class Empty implements IncompleteState {
        final boolean active;

        Empty(boolean active) {
            this.active = active;
        }

        @Override
        public boolean isActive() {
            return active;
        }

        @Override
        public AlwaysTrueValue getList() {
            return null;
        }
    }

    // A final value that is itself an IncompleteState, boxed so it reads as final.
    static final class Boxed {
        final IncompleteState state;

        Boxed(IncompleteState state) {
            this.state = state;
        }
    }
}
