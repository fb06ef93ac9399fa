/*
 * Coroutine body that enables or disables the WorkManager RescheduleReceiver component according
 * to a Boolean argument, then finishes without suspending.
 */
package unnamed;

import android.content.Context;

import androidx.work.impl.background.systemalarm.RescheduleReceiver;
import androidx.work.impl.utils.PackageManagerHelper;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RescheduleCoroutine extends SuspendBlock implements BinaryCallable {
    public final Context context;
    public boolean enabled;

    public RescheduleCoroutine(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object enabled, Continuation continuation) {
        RescheduleCoroutine rescheduleCoroutine = new RescheduleCoroutine(this.context, continuation);
        // create copies the Boolean into enabled on a fresh instance, so each call works on its
        // own copy and this instance is left unchanged.
        rescheduleCoroutine.enabled = ((Boolean) enabled).booleanValue();
        return rescheduleCoroutine;
    }

    @Override
    public final Object invoke(Object enabled, Object completion) {
        ((Boolean) enabled).getClass();
        // A null Boolean throws here, before create runs.
        return ((RescheduleCoroutine) create(enabled, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed incoming result is rethrown before the component state is touched.
        ResultKt.throwOnFailure(result);
        PackageManagerHelper.setComponentEnabled(this.context, RescheduleReceiver.class, this.enabled);
        return Unit.INSTANCE;
    }
}
