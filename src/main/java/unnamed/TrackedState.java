package unnamed;

/** A progress state; VariantHolder.updateState lets a ranked state give way only to a higher rank. */
public abstract class TrackedState {
    public final int rank;

    protected TrackedState(int rank) {
        this.rank = rank;
    }
}
