package unnamed;

import kotlin.coroutines.Continuation;

/** A compiled suspend method; SuspendStateContinuation re-enters it with a null argument. */
public interface AsyncStep {
    Object execute(Object value, Continuation continuation);
}
