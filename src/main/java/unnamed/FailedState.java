package unnamed;

/** Final state of a job or continuation that ended with an exception. */
public class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }
}
