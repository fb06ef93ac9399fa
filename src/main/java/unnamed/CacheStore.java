package unnamed;

/**
 * The app's method channel to the engine, with the standard codec.
 */
public final class CacheStore extends CallChannel {
    public CacheStore(MessageBus messenger, String channelName) {
        super(messenger, channelName, StandardCodec.INSTANCE);
    }

    public void dispatch(String method, Object arguments, ResultSink callback) {
        invokeMethod(method, arguments, callback);
    }
}
