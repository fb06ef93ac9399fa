/*
 * ResultValue without data; the private constructor keeps INSTANCE the only one.
 */
package unnamed;

public final class ResultValueEmpty implements ResultValue {
    public static final ResultValueEmpty INSTANCE = new ResultValueEmpty();

    private ResultValueEmpty() {
    }
}
