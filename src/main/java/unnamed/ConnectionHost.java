package unnamed;

/**
 * A basic message channel: values go out and come in encoded with the codec, incoming ones on the
 * given queue (null: inline). `binder` is the ServiceBinder that DispatchRunnable kind 7 sends
 * requests through.
 */
public final class ConnectionHost {
    public final MessageBus messenger;
    public final String name;
    public final MessageCodec codec;
    public final QueueToken queue;
    public Object binder;

    public ConnectionHost(MessageBus messenger, String name, MessageCodec codec, QueueToken queue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.queue = queue;
    }

    public void send(Object message, ReplyHandler callback) {
        messenger.send(name, codec.encodeMessage(message),
                callback == null ? null : reply -> callback.onKeyEventReply(codec.decodeMessage(reply)));
    }

    public void setMessageHandler(MessageHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null
                : (message, reply) -> handler.onMessage(codec.decodeMessage(message), new ReplyAdapter(reply, codec)), queue);
    }
}
