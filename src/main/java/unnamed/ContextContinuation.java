package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/** Runs a block under its own context and hands its result to the caller's continuation. */
public final class ContextContinuation<T> implements Continuation<T> {
    public final Continuation<T> delegate;
    public final CoroutineContext context;

    public ContextContinuation(Continuation<T> delegate, CoroutineContext context) {
        this.delegate = delegate;
        this.context = context;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    @Override
    public void resumeWith(Object result) {
        delegate.resumeWith(result);
    }

    // The thread context is never kept past a resume, so the resumer always restores it.
    public boolean needsRestore() {
        return true;
    }
}
