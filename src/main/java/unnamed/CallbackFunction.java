/*
 * One function type doing one of two jobs, chosen by which constructor ran: kind 0 renders an
 * element of a stored collection as text, and kind 1 cancels a stored job and returns Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlinx.coroutines.Job;

public final class CallbackFunction implements ObjFunction {
    public final int kind;
    public final Object target;

    public CallbackFunction(BaseCollection collection) {
        this.kind = 0;
        this.target = collection;
    }

    @Override
    public final Object invoke(Object p) {
        switch (this.kind) {
            case 0:
                BaseCollection collection = (BaseCollection) this.target;
                // The identity check prints a placeholder when the collection contains itself, so
                // rendering does not recurse into it.
                return p == collection ? "(this Collection)" : String.valueOf(p);
            default:
                Job worker = (Job) this.target;
                worker.cancel(null);
                return Unit.INSTANCE;
        }
    }

    public CallbackFunction(Job worker, CompletionHandle handle) {
        this.kind = 1;
        this.target = worker;
    }
}
