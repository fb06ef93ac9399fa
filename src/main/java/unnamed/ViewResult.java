/*
 * What ViewFactory returns; no members are read.
 */
package unnamed;

public interface ViewResult {
}
