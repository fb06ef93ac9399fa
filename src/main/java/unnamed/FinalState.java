/*
 * A TrackedState whose rank is chosen by the caller.
 */
package unnamed;

public final class FinalState extends TrackedState {
    public FinalState(int rank) {
        super(rank);
    }
}
