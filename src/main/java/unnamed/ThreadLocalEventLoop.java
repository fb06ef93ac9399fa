package unnamed;

import java.util.ArrayDeque;

/** One per thread: counts nested resumes and queues unconfined ones so they do not nest. */
public final class ThreadLocalEventLoop {
    private static final ThreadLocal<ThreadLocalEventLoop> LOOP = ThreadLocal.withInitial(ThreadLocalEventLoop::new);

    // Unconfined uses count in the high 32 bits, others in the low ones.
    public long useCount;
    private final ArrayDeque<Runnable> unconfinedQueue = new ArrayDeque<>();

    public static ThreadLocalEventLoop eventLoop() {
        return LOOP.get();
    }

    public void incrementUseCount(boolean unconfined) {
        useCount += unconfined ? 1L << 32 : 1L;
    }

    public void decrementUseCount(boolean unconfined) {
        useCount -= unconfined ? 1L << 32 : 1L;
    }

    public void dispatchUnconfined(Runnable task) {
        unconfinedQueue.addLast(task);
    }

    public boolean processUnconfinedEvent() {
        Runnable task = unconfinedQueue.pollFirst();
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }
}
