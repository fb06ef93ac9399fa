/*
 * Callback that receives a Typeface through its one method, applyTypeface.
 */
package unnamed;

import android.graphics.Typeface;

public interface TypefaceConsumer {
    void applyTypeface(Typeface typeface);
}
