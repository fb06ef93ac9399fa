/*
 * Holds the suspended state of a setDeprecatedStringList call on the registrar; on resumption it
 * stores the result and re-enters that method with itself as continuation.
 */
package unnamed;

import io.flutter.plugins.sharedpreferences.SharedPreferencesApiRegistrar;

import kotlin.coroutines.Continuation;

public final class SetStringListContinuation extends ContinuationBase {
    public int stateBits;
    public Object result;
    public final SharedPreferencesApiRegistrar registrar;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the top bit of stateBits marks the call as a resumption rather than a fresh
        // invocation.
        this.stateBits |= Integer.MIN_VALUE;
        return this.registrar.setDeprecatedStringList(null, null, this);
    }

    public SetStringListContinuation(SharedPreferencesApiRegistrar sharedPreferencesApiRegistrar, Continuation continuation) {
        super(continuation);
        this.registrar = sharedPreferencesApiRegistrar;
    }
}
