/*
 * Each factory numbers its own threads from 1 with an atomic counter, so concurrent newThread
 * calls never repeat a number.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Names WorkManager's pool threads "WM.task-N" (task executor) or "androidx.work-N". */
public final class PoolThreadFactory implements ThreadFactory {
    public final boolean taskExecutor;
    private final AtomicInteger threadCount = new AtomicInteger();

    public PoolThreadFactory(boolean taskExecutor) {
        this.taskExecutor = taskExecutor;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet yields 1 first, so a task-executor factory's second thread is
        // "WM.task-2".
        return new Thread(runnable, (taskExecutor ? "WM.task-" : "androidx.work-") + threadCount.incrementAndGet());
    }
}
