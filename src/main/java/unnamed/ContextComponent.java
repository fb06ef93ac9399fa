package unnamed;

import android.content.Context;

/** The context that VariantHolder kind 25 wraps. */
public final class ContextComponent {
    public final Context context;
    public final int kind;

    public ContextComponent(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
