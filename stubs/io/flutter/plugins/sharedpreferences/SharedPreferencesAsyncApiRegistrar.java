/*
 * Stand-in for the shared_preferences plugin's async API registrar
 * (io.flutter.plugins.sharedpreferences, a Flutter plugin no registry serves): only
 * setEncodedStringList, a compiled suspend function that writes an encoded string list under a
 * key (options are not read here). A frame resumed by SharedPreferencesSetListContinuation (sign
 * bit set) brings no arguments and completes the write it was waiting in.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.HashMap;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import unnamed.SharedPreferencesSetListContinuation;

public class SharedPreferencesAsyncApiRegistrar {
    public final Map<String, String> encodedLists = new HashMap<>();

    public Object setEncodedStringList(String key, String value, Object options, Continuation<? super Unit> continuation) {
        if (continuation instanceof SharedPreferencesSetListContinuation) {
            SharedPreferencesSetListContinuation frame = (SharedPreferencesSetListContinuation) continuation;
            if ((frame.label & Integer.MIN_VALUE) != 0) {
                frame.label &= Integer.MAX_VALUE;
                ResultKt.throwOnFailure(frame.result);
                return Unit.INSTANCE;
            }
        }
        this.encodedLists.put(key, value);
        return Unit.INSTANCE;
    }
}
