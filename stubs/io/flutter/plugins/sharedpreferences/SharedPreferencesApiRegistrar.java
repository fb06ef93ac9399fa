/*
 * Stand-in for the shared_preferences plugin's API registrar (io.flutter.plugins.sharedpreferences,
 * a Flutter plugin no registry serves): only setDeprecatedStringList, a compiled suspend function
 * that writes a string list under a key. A frame resumed by SetStringListContinuation (sign bit
 * set) brings no arguments and completes the write it was waiting in.
 */
package io.flutter.plugins.sharedpreferences;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import unnamed.SetStringListContinuation;

public class SharedPreferencesApiRegistrar {
    public final Map<String, List<String>> lists = new HashMap<>();

    public Object setDeprecatedStringList(String key, List<String> value, Continuation<? super Unit> continuation) {
        if (continuation instanceof SetStringListContinuation) {
            SetStringListContinuation frame = (SetStringListContinuation) continuation;
            if ((frame.stateBits & Integer.MIN_VALUE) != 0) {
                frame.stateBits &= Integer.MAX_VALUE;
                ResultKt.throwOnFailure(frame.result);
                return Unit.INSTANCE;
            }
        }
        this.lists.put(key, value);
        return Unit.INSTANCE;
    }
}
