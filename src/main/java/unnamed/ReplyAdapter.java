package unnamed;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Two roles in one class. Built over a VariantHolder, it is the "flutter/keyboard" call handler.
 * Built over a binary reply and a codec, it answers one incoming message (reply) or method call
 * (success, error, notImplemented) in that codec.
 */
public final class ReplyAdapter implements CallHandler, ResultSink {
    public final VariantHolder keyboard;
    public final BinaryReplyCallback callback;
    public final MessageCodec codec;

    public ReplyAdapter(VariantHolder keyboard) {
        this.keyboard = keyboard;
        this.callback = null;
        this.codec = null;
    }

    public ReplyAdapter(BinaryReplyCallback callback, MessageCodec codec) {
        this.keyboard = null;
        this.callback = callback;
        this.codec = codec;
    }

    /**
     * The pressed keys, physical to logical key id. No key source is attached here, so the map is
     * empty.
     */
    @Override
    public void onMethodCall(ResultSink result, MethodInvocation call) {
        if (call.method.equals("getKeyboardState")) {
            result.success(new HashMap());
        } else {
            result.notImplemented();
        }
    }

    /**
     * Does nothing without a reply callback.
     */
    public void reply(Object message) {
        if (callback != null) {
            callback.reply(codec.encodeMessage(message));
        }
    }

    @Override
    public void success(Object result) {
        send(codec.encodeSuccessEnvelope(result));
    }

    @Override
    public void error(String code, String message, Object details) {
        send(codec.encodeErrorEnvelope(code, message, details));
    }

    @Override
    public void notImplemented() {
        send(null);
    }

    private void send(ByteBuffer reply) {
        if (callback != null) {
            callback.reply(reply);
        }
    }
}
