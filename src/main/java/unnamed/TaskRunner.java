package unnamed;

import com.norlator.pixel_bean.MainActivity;

/** MainActivity's pending task (kind 3); nothing runs it. */
public final class TaskRunner {
    public final int kind;
    public final MainActivity activity;

    public TaskRunner(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }
}
