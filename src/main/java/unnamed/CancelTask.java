package unnamed;

import kotlin.Unit;

/** Cancellation handler: drops the completion registration of a cancelled waiter. */
public final class CancelTask implements ObjFunction {
    public final int kind;
    public final CompletionRegistration registration;

    public CancelTask(int kind, CompletionRegistration registration) {
        this.kind = kind;
        this.registration = registration;
    }

    @Override
    public Object invoke(Object cause) {
        registration.dispose();
        return Unit.INSTANCE;
    }
}
