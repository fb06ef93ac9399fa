package unnamed;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/** API 33+ calls for switching several components at once. */
public final class ComponentSettingsApi {
    private ComponentSettingsApi() {
    }

    public static void checkApi() {
    }

    /** DONT_KILL_APP, or the switch kills the running app. */
    public static PackageManager.ComponentEnabledSetting newSetting(ComponentName name, int state) {
        return new PackageManager.ComponentEnabledSetting(name, state, PackageManager.DONT_KILL_APP);
    }
}
