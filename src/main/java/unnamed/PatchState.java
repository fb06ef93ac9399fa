/*
 * The patch state UpdateEventHandler receives; no members are read.
 */
package unnamed;

public interface PatchState {
}
