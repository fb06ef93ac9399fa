/*
 * Lets a resume either run inline or go through a coroutine dispatcher. resumeWith asks the
 * dispatcher whether dispatch is needed for the delegate's context; if so it stores the result in
 * a field and hands itself over as a Runnable. run later takes that stored value and resumes the
 * delegate, turning a FailedState back into a Kotlin failure.
 */
package unnamed;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

/** A continuation that resumes its delegate through its dispatcher. */
public final class ResumeContinuation implements Continuation<Object>, Runnable {
    public final CoroutineDispatcher dispatcher;
    public final Continuation<Object> delegate;
    public final Object countOrElement = null;
    // The result waiting for run: a value, or a FailedState.
    public Object result;
    public int state;

    public ResumeContinuation(CoroutineDispatcher dispatcher, Continuation<Object> delegate) {
        this.dispatcher = dispatcher;
        this.delegate = delegate;
    }

    @Override
    public CoroutineContext getContext() {
        return delegate.getContext();
    }

    @Override
    public void resumeWith(Object value) {
        CoroutineContext context = delegate.getContext();
        if (AppHelpers.Companion.isDispatchNeededSafely(dispatcher, context)) {
            // A Result.Failure is stored as an ExceptionalResult holding its exception; any other
            // value is stored as is.
            result = value instanceof Result.Failure ? new ExceptionalResult(((Result.Failure) value).exception, false) : value;
            state = 0;
            // From here until the dispatcher calls run, the value lives only in result.
            AppHelpers.Companion.dispatchSafely(dispatcher, context, this);
        } else {
            // With no dispatch needed, the delegate resumes right away on the calling thread and
            // result is not touched.
            delegate.resumeWith(value);
        }
    }

    @Override
    public void run() {
        Object value = result;
        // Clearing the field before resuming keeps this object from holding the value alive
        // afterwards.
        result = null;
        delegate.resumeWith(value instanceof FailedState ? ResultKt.createFailure(((FailedState) value).cause) : value);
    }

    public void handleFailure(Throwable failure) {
        throw StateMachine.sneakyThrow(failure);
    }
}
