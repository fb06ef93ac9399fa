/*
 * Adds nothing to TrackedState; it only forwards rank to super.
 */
package unnamed;

public final class PendingState extends TrackedState {
    public PendingState(int rank) {
        super(rank);
    }
}
