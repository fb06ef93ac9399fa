/*
 * Single-method contract that turns a ViewSpec into a ViewResult.
 */
package unnamed;

public interface ViewFactory {
    ViewResult createView(ViewSpec spec);
}
