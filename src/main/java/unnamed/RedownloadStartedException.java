package unnamed;

/** A prepared patch failed its check and the full APK is being downloaded instead. */
public final class RedownloadStartedException extends RuntimeException {
    public RedownloadStartedException(String message) {
        super(message);
    }
}
