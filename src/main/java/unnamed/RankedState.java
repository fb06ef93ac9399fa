/*
 * TrackedState subclass whose only step passes rank to the superclass.
 */
package unnamed;

public final class RankedState extends TrackedState {
    public RankedState(int rank) {
        super(rank);
    }
}
