/*
 * Single-method target that receives each ResultValue through emit.
 */
package unnamed;

public interface SignalTarget {
    void emit(ResultValue value);
}
