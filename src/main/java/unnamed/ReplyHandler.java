/*
 * Callback handed the reply to a key event as an Object.
 */
package unnamed;

public interface ReplyHandler {
    void onKeyEventReply(Object reply);
}
