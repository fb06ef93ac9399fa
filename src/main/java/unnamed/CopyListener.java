package unnamed;

import android.graphics.Bitmap;
import android.view.PixelCopy;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norlator.pixel_bean.MainActivity;

/**
 * Receives the paused-screen snapshot. It is shown over the window only if the copy succeeded,
 * the sample is still current and the activity is still paused; otherwise the bitmap is recycled.
 */
public final class CopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final int sample;
    public final MainActivity activity;
    public final Bitmap bitmap;

    public CopyListener(int sample, MainActivity activity, Bitmap bitmap) {
        this.sample = sample;
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public void onPixelCopyFinished(int result) {
        if (result != PixelCopy.SUCCESS || sample != activity.copyCounter || activity.resumed || activity.isFinishing()) {
            bitmap.recycle();
            return;
        }
        activity.releasePreview(true);
        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageBitmap(bitmap);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.previewView = view;
    }
}
