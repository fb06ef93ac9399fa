package unnamed;

import java.nio.ByteBuffer;

/**
 * Both sides of a channel codec: plain messages (null encodes as the empty reply) and method
 * calls with their reply envelopes.
 */
public interface MessageCodec {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);

    ByteBuffer encodeMethodCall(MethodInvocation call);

    MethodInvocation decodeMethodCall(ByteBuffer message);

    ByteBuffer encodeSuccessEnvelope(Object result);

    ByteBuffer encodeErrorEnvelope(String code, String message, Object details);

    /**
     * Hands a reply envelope to the sink: success, error, or notImplemented for the empty reply.
     */
    void decodeEnvelope(ByteBuffer envelope, ResultSink sink);
}
