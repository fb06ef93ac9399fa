package unnamed;

/** A job state before completion; its list (null while empty) holds the completion handlers. */
public interface IncompleteState {
    boolean isActive();

    AlwaysTrueValue getList();
}
