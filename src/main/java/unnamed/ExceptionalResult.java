package unnamed;

public final class ExceptionalResult extends FailedState {
    // True when the state was stored by StateMachine.cancel.
    public final boolean cancelled;

    public ExceptionalResult(Throwable cause, boolean cancelled) {
        super(cause);
        this.cancelled = cancelled;
    }
}
