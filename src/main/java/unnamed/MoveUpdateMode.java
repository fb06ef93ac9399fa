/*
 * Two-valued switch telling a move apart from an update.
 */
package unnamed;

public enum MoveUpdateMode {
    MOVE,
    UPDATE,
}
