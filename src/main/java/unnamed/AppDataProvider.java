package unnamed;

import android.content.Context;

/** Built lazily by ContextServiceSupplier; holds the application context. */
public final class AppDataProvider {
    public final Context context;

    public AppDataProvider(Context context) {
        this.context = context;
    }
}
