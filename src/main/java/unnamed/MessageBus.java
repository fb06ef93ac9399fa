package unnamed;

import java.nio.ByteBuffer;

/**
 * Sends binary messages on named channels and routes incoming ones to their handlers, inline or on
 * a background queue made by makeBackgroundTaskQueue. A null handler removes the channel's one.
 */
public interface MessageBus {
    void send(String channel, ByteBuffer message);

    void send(String channel, ByteBuffer message, BinaryReplyCallback callback);

    void setMessageHandler(String channel, BinaryHandler handler);

    void setMessageHandler(String channel, BinaryHandler handler, QueueToken queue);

    QueueToken makeBackgroundTaskQueue(QueueOptions options);
}
