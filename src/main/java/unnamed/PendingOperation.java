package unnamed;

import kotlin.coroutines.Continuation;

/** A compiled suspend method; SuspendCallContinuation re-enters it with a null argument. */
public interface PendingOperation {
    Object complete(Object value, Continuation continuation);
}
