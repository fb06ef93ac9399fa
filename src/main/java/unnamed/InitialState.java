/*
 * The shared TrackedState of rank 0; its private constructor keeps it a singleton.
 */
package unnamed;

public final class InitialState extends TrackedState {
    public static final InitialState INSTANCE = new InitialState();

    private InitialState() {
        super(0);
    }
}
