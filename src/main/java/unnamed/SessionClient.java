/*
 * The client SessionController.attach takes; no members are read.
 */
package unnamed;

public interface SessionClient {
}
