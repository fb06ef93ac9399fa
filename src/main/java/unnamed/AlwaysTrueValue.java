/*
 * A list head that always reports itself active and never removed, and returns itself as its own
 * list.
 */
package unnamed;

public final class AlwaysTrueValue extends LinkedListHead implements IncompleteState {
    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final AlwaysTrueValue getList() {
        return this;
    }

    @Override
    public final boolean isRemoved() {
        return false;
    }
}
