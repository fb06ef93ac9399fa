package unnamed;

import android.view.Window;

/** Switches a window's navigation bar between light and dark content. */
public abstract class WindowBarController {
    protected final Window window;

    public WindowBarController(Window window) {
        this.window = window;
    }

    public abstract void setLightNavigationBar(boolean isLight);
}
