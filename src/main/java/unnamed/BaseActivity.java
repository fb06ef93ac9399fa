package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

/**
 * The app's activity base: a full-size SurfaceView for the engine to draw into (MainActivity's
 * onPause copies it), and the messenger the app's channels run on.
 */
public abstract class BaseActivity extends Activity {
    public final MessengerCore messengerCore = new MessengerCore();
    public final VariantHolder messenger = new VariantHolder(0, messengerCore);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new SurfaceView(this));
    }
}
