package unnamed;

import com.norlator.pixel_bean.MainActivity;

/**
 * Posted at resume (kind 1 after 2 s, kind 2 after 4 s): removes the snapshot and redraws the
 * window, unless a newer capture or a pause came in between.
 */
public final class DelayedRedraw implements Runnable {
    public final int sample;
    public final MainActivity activity;
    public final int kind;

    public DelayedRedraw(int sample, MainActivity activity, int kind) {
        this.sample = sample;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (sample != activity.copyCounter || !activity.resumed) {
            return;
        }
        activity.releasePreview(true);
        activity.getWindow().getDecorView().invalidate();
    }
}
