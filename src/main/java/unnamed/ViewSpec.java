/*
 * The input ViewFactory turns into a view; no members are read.
 */
package unnamed;

public interface ViewSpec {
}
