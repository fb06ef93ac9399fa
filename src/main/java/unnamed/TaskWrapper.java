package unnamed;

import android.util.Log;

/** Kind 4: runs the task on an executor thread; a failure is logged instead of crashing the app. */
public final class TaskWrapper implements Runnable {
    public final int kind;
    public final Runnable task;

    public TaskWrapper(int kind, Runnable task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (Throwable e) {
            Log.e("TaskWrapper", "task failed", e);
        }
    }
}
