/*
 * Takes one raw message and answers it through reply.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryHandler {
    void onMessage(ByteBuffer message, BinaryReplyCallback reply);
}
