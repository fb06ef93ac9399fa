package unnamed;

import android.content.Context;

/** Built lazily by ContextServiceSupplier; holds the application context. */
public final class AppServiceProvider {
    public final Context context;

    public AppServiceProvider(Context context) {
        this.context = context;
    }
}
