package unnamed;

public final class Symbols {
    // stands for a stored null
    public static final Symbol NULL = new Symbol("NULL");

    private Symbols() {
    }
}
