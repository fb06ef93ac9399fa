package unnamed;

import android.util.Log;

/**
 * A method channel: calls arriving on `name` are decoded with the codec and handed to the
 * CallHandler with a ResultSink that sends back one encoded envelope; invokeMethod sends a call
 * the other way.
 */
public class CallChannel {
    public final MessageBus messenger;
    public final String name;
    public final MessageCodec codec;

    public CallChannel(MessageBus messenger, String name, MessageCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setCallHandler(CallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            ReplyAdapter result = new ReplyAdapter(reply, codec);
            try {
                handler.onMethodCall(result, codec.decodeMethodCall(message));
            } catch (RuntimeException e) {
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                result.error("error", e.getMessage(), null);
            }
        });
    }

    /**
     * A null callback sends the call without waiting for an answer.
     */
    public void invokeMethod(String method, Object arguments, ResultSink callback) {
        messenger.send(name, codec.encodeMethodCall(new MethodInvocation(method, arguments)),
                callback == null ? null : reply -> codec.decodeEnvelope(reply, callback));
    }
}
