/*
 * Invoked with the cancellation cause, which it ignores; cancel(false) lets a task that is already
 * running finish instead of interrupting its thread.
 */
package unnamed;

import java.util.concurrent.Future;

import kotlin.Unit;

/** Cancellation handler: cancelling the waiting coroutine cancels the future. */
public final class FutureCancellation implements ObjFunction {
    public final int kind;
    public final Future<?> future;

    public FutureCancellation(int kind, Future<?> future) {
        this.kind = kind;
        this.future = future;
    }

    @Override
    public Object invoke(Object cause) {
        future.cancel(false);
        return Unit.INSTANCE;
    }
}
