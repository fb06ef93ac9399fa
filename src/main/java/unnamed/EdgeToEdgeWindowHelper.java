package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class EdgeToEdgeWindowHelper extends WindowBarController {

	public EdgeToEdgeWindowHelper(Window window) {
		super(window);
	}

	@Override
	public final void setLightNavigationBar(boolean isLight) {
		Window window = this.window;
		if (isLight) {
			// drop FLAG_TRANSLUCENT_NAVIGATION, set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
			return;
		}
		View decorView = window.getDecorView();
		// Only the light navigation bar bit is cleared. Window flags set by the
		// light branch stay as they are.
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
	}
}
