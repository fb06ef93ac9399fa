/*
 * Builds a provider from the activity's application context when get() is called: kind 0 yields an
 * AppServiceProvider and any other kind an AppDataProvider. Each call constructs a new instance.
 */
package unnamed;

import android.content.Context;

import com.norlator.pixel_bean.MainActivity;

import java.util.Objects;

public final class ContextServiceSupplier implements ValueSupplier {
    public final int kind;
    public final MainActivity activity;

    public ContextServiceSupplier(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object get() {
        Context context = this.activity;
        switch (kind) {
            case 0:
                // requireNonNull turns a missing application context into an immediate
                // NullPointerException.
                return new AppServiceProvider(Objects.requireNonNull(context.getApplicationContext()));
            default:
                return new AppDataProvider(Objects.requireNonNull(context.getApplicationContext()));
        }
    }
}
