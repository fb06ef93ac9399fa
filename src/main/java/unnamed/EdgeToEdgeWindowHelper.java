package unnamed;

import android.view.View;
import android.view.Window;

public final class EdgeToEdgeWindowHelper extends WindowBarController {

	public EdgeToEdgeWindowHelper(Window window) {
		super(window);
	}

	@Override
	public final void setLightNavigationBar(boolean isLight) {
		Window window = this.window;
		if (isLight) {
			// drop FLAG_TRANSLUCENT_NAVIGATION, set FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
			window.clearFlags(134217728);
			window.addFlags(Integer.MIN_VALUE);
			View decorView = window.getDecorView();
			decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
			return;
		}
		View decorView = window.getDecorView();
		// -17 is ~16, so only the light navigation bar bit is cleared. Window flags set by the
		// light branch stay as they are.
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & -17);
	}
}
