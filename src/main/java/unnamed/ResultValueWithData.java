/*
 * ResultValue carrying one untyped payload; nothing stops it being null.
 */
package unnamed;

public final class ResultValueWithData implements ResultValue {
    public final Object data;

    public ResultValueWithData(Object data) {
        this.data = data;
    }
}
