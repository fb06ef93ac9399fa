/*
 * Receives a PendingEvent together with a boolean passed by the caller.
 */
package unnamed;

public interface Observer {
    void onEvent(PendingEvent event, boolean flag);
}
