/*
 * Appends the int's decimal text to prefix; concat(7, "n") gives "n7".
 */
package unnamed;

public final class StringConcat {
    private StringConcat() {
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}
