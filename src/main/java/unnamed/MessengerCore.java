package unnamed;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's side of the engine messenger. Incoming messages (dispatch) reach the channel's
 * handler, inline or on its background queue; each may be answered once, and a channel with no
 * handler, or whose handler throws, gets the empty reply. Sent messages go to the peer, the
 * engine's side; with no peer linked the reply is empty.
 */
public class MessengerCore {
    public MessengerCore peer;
    private final Map<String, Pair> handlers = new ConcurrentHashMap<>();
    private final Map<QueueToken, ExecutorService> queues = new ConcurrentHashMap<>();
    private final AtomicInteger queueCount = new AtomicInteger();

    public void setMessageHandler(String channel, BinaryHandler handler, QueueToken queue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, new Pair(handler, queue));
        }
    }

    public QueueToken makeBackgroundTaskQueue(QueueOptions options) {
        QueueToken token = new QueueToken(queueCount.incrementAndGet());
        queues.put(token, options.isSerial ? Executors.newSingleThreadExecutor() : Executors.newCachedThreadPool());
        return token;
    }

    public void send(String channel, ByteBuffer message, BinaryReplyCallback callback) {
        MessengerCore peer = this.peer;
        if (peer != null) {
            peer.dispatch(channel, message, callback);
        } else if (callback != null) {
            callback.reply(null);
        }
    }

    public void dispatch(String channel, ByteBuffer message, BinaryReplyCallback callback) {
        AtomicBoolean replied = new AtomicBoolean();
        BinaryReplyCallback once = reply -> {
            if (replied.getAndSet(true)) {
                throw new IllegalStateException("Reply already submitted");
            }
            if (callback != null) {
                callback.reply(reply);
            }
        };
        Pair entry = handlers.get(channel);
        if (entry == null) {
            once.reply(null);
            return;
        }
        Runnable task = () -> {
            try {
                ((BinaryHandler) entry.first).onMessage(message, once);
            } catch (RuntimeException e) {
                Log.e("MessengerCore", "Uncaught exception in binary message listener", e);
                if (!replied.get()) {
                    once.reply(null);
                }
            }
        };
        if (entry.second == null) {
            task.run();
        } else {
            queues.get(entry.second).execute(task);
        }
    }
}
