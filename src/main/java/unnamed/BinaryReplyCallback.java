package unnamed;

import java.nio.ByteBuffer;

/**
 * Receives the reply to one message; null is the empty reply.
 */
public interface BinaryReplyCallback {
    void reply(ByteBuffer reply);
}
