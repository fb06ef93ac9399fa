/*
 * Fades out the snapshot view that MainActivity lays over the window, and releases it only if no
 * newer copy has replaced it.
 */
package unnamed;

import android.view.View;

import com.norlator.pixel_bean.MainActivity;

/** Kind 1: fades the snapshot out after resume, then releases it, if its sample is still current. */
public final class AnimationTask implements Runnable {
    public final View view;
    public final int sample;
    public final MainActivity activity;
    public final int kind;

    public AnimationTask(View view, int sample, MainActivity activity, int kind) {
        this.view = view;
        this.sample = sample;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A later copy bumps copyCounter or swaps previewView, and either makes this task stale,
        // so it quits.
        if (sample != activity.copyCounter || activity.previewView != view) {
            return;
        }
        view.animate().alpha(0f).withEndAction(() -> {
            // This is checked again because the preview may change during the fade.
            if (activity.previewView == view) {
                activity.releasePreview(true);
            }
        });
    }
}
