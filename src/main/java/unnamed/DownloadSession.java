/*
 * The download session UpdateEventHandler.onEvent receives; no members are read.
 */
package unnamed;

public interface DownloadSession {
}
