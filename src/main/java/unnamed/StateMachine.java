/*
 * Hands one outcome from the code that completes it (resumeWith, resumeOn, cancel) to the
 * suspending caller that asks for it (getResult). The state field leaves ACTIVE once, by
 * compareAndSet, so the first resume or cancel wins. The decision value then settles whether
 * getResult returns that outcome directly or finish passes it to the delegate through AppHelpers.
 * Cancellation arrives from the context's Job, linked by prepare, or from a direct cancel call,
 * and runs the registered handler.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.Result;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.NonDisposableHandle;

/**
 * A cancellable continuation. Its one outcome is either there before getResult (which returns it)
 * or arrives after the caller suspended, and then goes to the delegate through resumeWithResult.
 * Mode 4 resumes a ResumeContinuation's delegate without dispatching again.
 */
public class StateMachine implements Continuation<Object> {
    public static final AtomicReferenceFieldUpdater<StateMachine, Object> stateUpdater =
            AtomicReferenceFieldUpdater.newUpdater(StateMachine.class, Object.class, "state");
    private static final Object ACTIVE = new Sentinel("ACTIVE", 0);
    private static final int UNDECIDED = 0;
    private static final int SUSPENDED = 1;
    private static final int RESUMED = 2;

    // ACTIVE, then the value, a FailedState, or an ExceptionalResult marked cancelled.
    public volatile Object state = ACTIVE;
    public final int mode;
    public final Continuation<Object> delegate;
    private final AtomicInteger decision = new AtomicInteger(UNDECIDED);
    private volatile DisposableHandle parentHandle;
    /**
     * At most one handler is held; a later invokeOnCancellation replaces it, and cancel clears it
     * before running it.
     */
    private Function1 cancelHandler;
    private boolean resumedAfterCancel;

    public StateMachine(int mode, Continuation delegate) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public CoroutineContext getContext() {
        return delegate.getContext();
    }

    // Links to the context's job, so that cancelling the job cancels this continuation.
    public void prepare() {
        if (parentHandle != null) {
            return;
        }
        Job job = getContext().get(Job.Key);
        if (job == null) {
            parentHandle = NonDisposableHandle.INSTANCE;
            return;
        }
        // The first true fires the handler as soon as the job starts cancelling; the second fires
        // it at once if the job already is.
        DisposableHandle handle = job.invokeOnCompletion(true, true, cause -> {
            cancel(job.getCancellationException());
            return Unit.INSTANCE;
        });
        parentHandle = handle;
        // finish may have read a null parentHandle before it was stored here, so a state that left
        // ACTIVE meanwhile disposes the new link itself.
        if (state != ACTIVE) {
            handle.dispose();
        }
    }

    public Object getResult() {
        // Winning means there is no outcome yet: the job link is made and the caller suspends. If
        // finish claimed RESUMED first, this fails and the stored state is returned, or a
        // FailedState's cause is thrown.
        if (decision.compareAndSet(UNDECIDED, SUSPENDED)) {
            prepare();
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        Object s = state;
        if (s instanceof FailedState) {
            throw sneakyThrow(((FailedState) s).cause);
        }
        return s;
    }

    // Sets the one cancellation handler; it runs at once when already cancelled.
    public void invokeOnCancellation(Function1 handler) {
        Throwable cause;
        synchronized (this) {
            Object s = state;
            // cancel reads the handler under this same lock after its compareAndSet, so a handler
            // is either stored and later run by cancel or, when cancellation came first, run here;
            // never both.
            if (!(s instanceof ExceptionalResult && ((ExceptionalResult) s).cancelled)) {
                cancelHandler = handler;
                return;
            }
            cause = ((ExceptionalResult) s).cause;
        }
        handler.invoke(cause);
    }

    public void onCancel(Function1 handler) {
        invokeOnCancellation(handler);
    }

    public boolean cancel(Throwable cause) {
        ExceptionalResult cancelled = new ExceptionalResult(
                cause != null ? cause : new CancellationException("Continuation " + this + " was cancelled normally"), true);
        // Fails once a resume or an earlier cancel has left ACTIVE, so a cancel never overrides an
        // outcome.
        if (!stateUpdater.compareAndSet(this, ACTIVE, cancelled)) {
            return false;
        }
        Function1 handler;
        synchronized (this) {
            handler = cancelHandler;
            cancelHandler = null;
        }
        if (handler != null) {
            handler.invoke(cancelled.cause);
        }
        finish(mode);
        return true;
    }

    public Throwable exceptionOf(Object state) {
        return state instanceof FailedState ? ((FailedState) state).cause : null;
    }

    public Object successValueOf(Object state) {
        return state;
    }

    @Override
    public void resumeWith(Object result) {
        // A Result.Failure is stored as a non-cancelled ExceptionalResult; any other object is a
        // success value stored as it is.
        resume(result instanceof Result.Failure ? new ExceptionalResult(((Result.Failure) result).exception, false) : result, mode);
    }

    // Resumes undispatched when the delegate would be dispatched on this very dispatcher.
    public void resumeOn(ContainerPolicy dispatcher, Object value) {
        boolean same = delegate instanceof ResumeContinuation && ((ResumeContinuation) delegate).dispatcher == dispatcher;
        resume(value, same ? 4 : mode);
    }

    private void resume(Object update, int resumeMode) {
        if (!stateUpdater.compareAndSet(this, ACTIVE, update)) {
            // One resume racing a cancel is dropped; any other second resume is a bug.
            synchronized (this) {
                Object s = state;
                if (s instanceof ExceptionalResult && ((ExceptionalResult) s).cancelled && !resumedAfterCancel) {
                    resumedAfterCancel = true;
                    return;
                }
            }
            throw new IllegalStateException("Already resumed, but proposed with update " + update);
        }
        finish(resumeMode);
    }

    private void finish(int resumeMode) {
        DisposableHandle handle = parentHandle;
        if (handle != null) {
            handle.dispose();
        }
        // Claiming RESUMED first leaves the outcome for getResult. Failing means the caller
        // already suspended, so the delegate is resumed here, undispatched only for mode 4 with a
        // ResumeContinuation.
        if (decision.compareAndSet(UNDECIDED, RESUMED)) {
            return;
        }
        AppHelpers.Companion.resumeWithResult(this, delegate, resumeMode == 4 && delegate instanceof ResumeContinuation);
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
