package unnamed;

import kotlinx.coroutines.CoroutineDispatcher;

/** A dispatcher whose own tasks may resume a continuation without dispatching again. */
public abstract class ContainerPolicy extends CoroutineDispatcher {
}
