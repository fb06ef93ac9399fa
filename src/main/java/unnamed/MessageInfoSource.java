/*
 * A source of message layouts for the protocol-buffer schemas; nothing in the app asks one.
 */
package unnamed;

public interface MessageInfoSource {
}
