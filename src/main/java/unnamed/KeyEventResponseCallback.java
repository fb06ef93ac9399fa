/*
 * Receives, as one boolean, whether a key event was handled.
 */
package unnamed;

public interface KeyEventResponseCallback {
    void onKeyEventHandled(boolean handled);
}
