/*
 * Callback given one decoded message plus the ReplyAdapter that answers it.
 */
package unnamed;

public interface MessageHandler {
    void onMessage(Object message, ReplyAdapter reply);
}
