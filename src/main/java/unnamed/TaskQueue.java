package unnamed;

import android.content.Context;

import java.util.concurrent.ExecutorService;

/**
 * Where a channel's calls run: the model channel's queue holds its executor and the application
 * context; the settings holder's (kind 21) holds neither.
 */
public final class TaskQueue {
    public final int kind;
    public final Object executor;
    public final Context context;

    public TaskQueue(int kind) {
        this.kind = kind;
        this.executor = null;
        this.context = null;
    }

    public TaskQueue(Context context, ExecutorService executor) {
        this.kind = 1;
        this.executor = executor;
        this.context = context;
    }
}
