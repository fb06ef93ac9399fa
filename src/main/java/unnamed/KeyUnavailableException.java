package unnamed;

/** The credential key is missing or no longer usable; reads never create one. */
public final class KeyUnavailableException extends Exception {
    public KeyUnavailableException() {
        super("Credential key unavailable");
    }
}
