package unnamed;

import android.content.SharedPreferences;

/** The preferences plugin's store; preferences is set once the plugin is attached. */
public final class PreferenceStore {
    public SharedPreferences preferences;
}
