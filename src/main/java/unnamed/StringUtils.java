package unnamed;

public final class StringUtils {
    private StringUtils() {
    }

    public static int lastDotIndex(String text) {
        return text.lastIndexOf('.');
    }

    /** The text before the last '.', or the whole text when it has none. */
    public static String removeExtension(String name) {
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    public static String take(int count, String text) {
        return text.length() <= count ? text : text.substring(0, count);
    }

    public static CharSequence trim(CharSequence text) {
        return text.toString().trim();
    }
}
