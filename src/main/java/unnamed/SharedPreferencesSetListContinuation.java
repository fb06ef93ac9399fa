/*
 * Serves as the continuation frame for SharedPreferencesAsyncApiRegistrar.setEncodedStringList:
 * resuming stores the result, flags the label and calls setEncodedStringList again with this
 * frame, so the registrar continues the suspended list write.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SharedPreferencesSetListContinuation extends ContinuationFrame {
    public Object result;
    public int label;
    public final SharedPreferencesAsyncApiRegistrar registrar;

    public SharedPreferencesSetListContinuation(SharedPreferencesAsyncApiRegistrar sharedPreferencesAsyncApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesAsyncApiRegistrar;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks the frame as resumed, and the lower bits of the label are kept
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return this.registrar.setEncodedStringList(null, null, null, this);
    }
}
