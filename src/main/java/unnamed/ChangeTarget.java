package unnamed;

/** The key a ChangeCollector stores a value under. */
public final class ChangeTarget {
    public final String name;

    public ChangeTarget(String name) {
        this.name = name;
    }
}
