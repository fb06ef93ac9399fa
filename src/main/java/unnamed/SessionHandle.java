/*
 * A handle SessionController hands out and takes back; no members are read.
 */
package unnamed;

public interface SessionHandle {
}
