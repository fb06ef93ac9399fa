/*
 * Reports the data class it handles and builds a Rewinder for data.
 */
package unnamed;

public interface RewinderFactory {
    Class dataClass();

    Rewinder build(Object data);
}
