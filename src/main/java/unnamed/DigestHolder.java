/*
 * Declares a single accessor, getState, that returns a DigestState.
 */
package unnamed;

public interface DigestHolder {
    DigestState getState();
}
