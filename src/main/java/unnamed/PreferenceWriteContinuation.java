/*
 * Suspend-lambda body with three behaviours chosen by variant. Variant 0 commits a string to the
 * store's preferences under a given name. Variant 1 does the same but first refuses strings
 * starting with reserved prefixes. Variant 2 hands a ChangeTarget and a string to the
 * ChangeCollector it receives. invoke always goes through create, which makes a fresh instance
 * with the same variant, and then runs invokeSuspend on it.
 */
package unnamed;

import android.content.SharedPreferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class PreferenceWriteContinuation extends SuspendingBlock implements TwoArgFunction {
	// Variant 0 keeps the preference name in key and the string in value; variants 1 and 2 keep
	// the string in key and the preference name (1) or the ChangeTarget (2) in value.
	public final String key;
	public final Object value;
	public final int variant;
	/**
	 * Holds the PreferenceStore for variants 0 and 1; for variant 2 it is the receiver that create
	 * assigns.
	 */
	public Object target;

	public PreferenceWriteContinuation(PreferenceStore sharedPreferences, String key, String value, Continuation continuation) {
		super(2, continuation);
		this.variant = 0;
		this.target = sharedPreferences;
		this.key = key;
		this.value = value;
	}

	@Override
	public final Continuation create(Object receiver, Continuation continuation) {
		String currentKey = this.key;
		Object currentValue = this.value;
		switch (this.variant) {
			case 0:
				return new PreferenceWriteContinuation((PreferenceStore) this.target, currentKey, (String) currentValue, continuation);
			case 1:
				return new PreferenceWriteContinuation(currentKey, (PreferenceStore) this.target, (String) currentValue, continuation);
			default:
				PreferenceWriteContinuation copy = new PreferenceWriteContinuation((ChangeTarget) currentValue, currentKey, continuation);
				// Variant 2 takes its collector from the receiver passed to invoke, not from this
				// instance.
				copy.target = receiver;
				return copy;
		}
	}

	@Override
	public final Object invoke(Object first, Object second) {
		switch (this.variant) {
			case 0:
				return ((PreferenceWriteContinuation) create(first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
			case 1:
				return ((PreferenceWriteContinuation) create(first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
			default:
				return ((PreferenceWriteContinuation) create((ChangeCollector) first, (Continuation) second)).invokeSuspend(Unit.INSTANCE);
		}
	}

	@Override
	public final Object invokeSuspend(Object result) {
		String currentKey = this.key;
		Object currentValue = this.value;
		switch (this.variant) {
			case 0:
				IntrinsicsKt.getCOROUTINE_SUSPENDED();
				// Rethrows if the value it resumed with is a failure; getCOROUTINE_SUSPENDED is
				// never returned because no step suspends.
				ResultKt.throwOnFailure(result);
				SharedPreferences sharedPreferences = ((PreferenceStore) this.target).preferences;
				if (sharedPreferences != null) {
					// commit() writes synchronously, and its boolean result is returned as the
					// lambda's result.
					return sharedPreferences.edit().putString(currentKey, (String) currentValue).commit();
				}
				// Reached only when the store's preferences were never set; the call throws.
				Objects2.throwUninitialized("preferences");
				throw null;
			case 1:
				IntrinsicsKt.getCOROUTINE_SUSPENDED();
				ResultKt.throwOnFailure(result);
				// Strings beginning with any of the three fixed prefixes are logged as an error
				// and not written, and null is returned.
				if (currentKey.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBhIGxpc3Qu") || currentKey.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBCaWdJbnRlZ2Vy") || currentKey.startsWith("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu")) {
					Logger.error("StorageError: This string cannot be stored as it clashes with special identifier prefixes");
				} else {
					SharedPreferences sharedPreferences2 = ((PreferenceStore) this.target).preferences;
					if (sharedPreferences2 != null) {
						// The fields are swapped relative to variant 0: the string held in key is
						// stored as the value under the name held in value.
						return sharedPreferences2.edit().putString((String) currentValue, currentKey).commit();
					}
					Objects2.throwUninitialized("preferences");
					throw null;
				}
				return null;
			default:
				ChangeCollector collector = (ChangeCollector) this.target;
				IntrinsicsKt.getCOROUTINE_SUSPENDED();
				ResultKt.throwOnFailure(result);
				collector.collect((ChangeTarget) currentValue, currentKey);
				return Unit.INSTANCE;
		}
	}

	public PreferenceWriteContinuation(String value, PreferenceStore sharedPreferences, String name, Continuation continuation) {
		super(2, continuation);
		this.variant = 1;
		this.key = value;
		this.target = sharedPreferences;
		this.value = name;
	}

	public PreferenceWriteContinuation(ChangeTarget changeTarget, String value, Continuation continuation) {
		super(2, continuation);
		this.variant = 2;
		this.value = changeTarget;
		this.key = value;
	}
}
