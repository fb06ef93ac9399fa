/*
 * Packs one of nine deferred actions into a single Runnable: kind picks the action, and first and
 * second carry its two arguments, cast to the types that action expects. Each case in run casts,
 * calls one collaborator and returns, so a kind paired with the wrong argument types fails with
 * ClassCastException only when run executes. Kinds 0 to 8 are handled explicitly; any other value
 * falls to the Bluetooth connect branch.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattServer;
import android.graphics.Typeface;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;

public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run; values outside 0 to 8 all take the default branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public DispatchRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ShareTarget target = (ShareTarget) this.first;
                // A null second throws NullPointerException here, before TaskUtils.dispatch is
                // reached.
                String text = ((UUID) this.second).toString();
                text.getClass();
                TaskUtils.dispatch(target, text);
                return;
            }
            case 1: {
                ResultSink sink = (ResultSink) this.first;
                Serializable payload = (Serializable) this.second;
                try {
                    // The return inside try still runs the finally block, so byte arrays are
                    // zeroed even when success throws.
                    sink.success(payload);
                    return;
                } finally {
                    // Wipe raw byte payloads once they have been handed over
                    if (payload instanceof byte[]) {
                        byte[] bytes = (byte[]) payload;
                        Arrays.fill(bytes, 0, bytes.length, (byte) 0);
                    }
                }
            }
            case 2: {
                Iterable entries = (List) this.first;
                RequestScope request = (RequestScope) this.second;
                for (Object entry : entries) {
                    WorkSpec spec = (WorkSpec) entry;
                    Object source = request.subject;
                    ArgumentMatcher matcher = spec.matcher;
                    // Each spec tests the same request.subject; a match emits the extracted data,
                    // otherwise the shared empty value, so every target gets exactly one emission
                    // per run.
                    ResultValue value = matcher.matches(source) ? new ResultValueWithData(matcher.extract()) : ResultValueEmpty.INSTANCE;
                    SignalTarget target = spec.target;
                    target.getClass();
                    target.emit(value);
                }
                return;
            }
            case 3:
                ((StateMachine) this.first).resumeOn((ContainerPolicy) this.second, Unit.INSTANCE);
                return;
            case 4: {
                ProcessingRegistry registry = (ProcessingRegistry) this.first;
                PendingEvent event = (PendingEvent) this.second;
                // Holding registry.lock keeps other threads that lock it from changing listeners
                // mid-walk; the size is read once, so listeners added during dispatch on this
                // thread are not called.
                synchronized (registry.lock) {
                    ArrayList listeners = registry.listeners;
                    int size = listeners.size();
                    int index = 0;
                    while (index < size) {
                        Object observer = listeners.get(index);
                        index++;
                        ((Observer) observer).onEvent(event, false);
                    }
                }
                return;
            }
            case 5:
                ((TypefaceConsumer) this.first).applyTypeface((Typeface) this.second);
                return;
            case 6: {
                ResultSink sink = (ResultSink) this.first;
                Object payload = this.second;
                try {
                    sink.success(payload);
                    return;
                } catch (IllegalStateException ignored) {
                    return;
                }
            }
            case 7: {
                ConnectionHost host = (ConnectionHost) this.first;
                RequestPayload payload = (RequestPayload) this.second;
                ((ServiceBinder) host.binder).send(payload, 3);
                return;
            }
            case 8: {
                Runnable action = (Runnable) this.first;
                ReleaseHandle handle = (ReleaseHandle) this.second;
                try {
                    action.run();
                    return;
                } finally {
                    handle.release();
                }
            }
            default: {
                AdvertiserHost host = (AdvertiserHost) this.first;
                BluetoothDevice device = (BluetoothDevice) this.second;
                BluetoothGattServer server = host.gattServer;
                // With no GATT server the device is ignored; otherwise connect is asked to
                // reconnect automatically, as its second argument is true.
                if (server != null) {
                    server.connect(device, true);
                }
                return;
            }
        }
    }
}
