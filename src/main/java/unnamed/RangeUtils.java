package unnamed;

public final class RangeUtils {
    private RangeUtils() {
    }

    /** The ints from start up to, but not including, end. */
    public static IntRange until(int start, int end) {
        return new IntRange(start, end - 1);
    }
}
