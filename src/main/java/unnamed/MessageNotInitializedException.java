/*
 * Unchecked error for a message missing required fields, with fixed text.
 */
package unnamed;

public final class MessageNotInitializedException extends RuntimeException {
    public MessageNotInitializedException() {
        super("Message was missing required fields.");
    }
}
