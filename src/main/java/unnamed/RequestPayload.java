/*
 * Memberless type; ServiceBinder.send carries one as the message object.
 */
package unnamed;

public interface RequestPayload {
}
