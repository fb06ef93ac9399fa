/*
 * Robolectric tests cover the Bluetooth LE and UI glue: the GATT client callback that discovers
 * services and keeps or drops the link, advertising callbacks that post results to a host, the
 * device registry, each kind of DispatchRunnable and ModelStatusRunnable, preference writes, the
 * light navigation bar, bitmap decoding and two VariantHolder kinds. Replies go to Sink, which
 * acts like a one-shot channel result. Callbacks append to seen, and JUnit creates it afresh for
 * each test method.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import kotlin.UninitializedPropertyAccessException;
import kotlin.Unit;
import kotlinx.coroutines.GlobalScope;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BleAndUiTest {
    static final String ADDR = "00:11:22:33:44:55";
    final Context ctx = RuntimeEnvironment.getApplication();
    final List<Object> seen = new ArrayList<>();

    // records replies; a second success throws as a channel reply does
    static final class Sink implements ResultSink {
        final List<Object> calls = new ArrayList<>();

        public void success(Object r) {
            if (!calls.isEmpty()) throw new IllegalStateException("Reply already submitted");
            // Byte arrays are copied when recorded, so a caller that zeroes its buffer afterwards,
            // as kind 1 does, can't change what was recorded.
            calls.add(r instanceof byte[] ? ((byte[]) r).clone() : r);
        }

        public void error(String code, String message, Object details) {
            // The message is dropped; only the code and details are kept.
            calls.add(code + "|" + details);
        }

        public void notImplemented() {
            calls.add("notImplemented");
        }
    }

    /**
     * Matches by equals and hands the same value back from extract.
     */
    static ArgumentMatcher equalTo(Object v) {
        return new ArgumentMatcher() {
            public boolean matches(Object s) { return v.equals(s); }
            public Object extract() { return v; }
        };
    }

    @Test
    public void gattConnectDiscoversStoresAndReportsOnce() {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDR);
        GattManager manager = new GattManager();
        UUID uuid = UUID.randomUUID();
        // The callback reports to seen and stores the discovered services in the manager.
        BluetoothGatt gatt = device.connectGatt(ctx, false, new GattConnectionCallback(manager, device, seen::add, new DiscoveryListener()));
        shadowOf(gatt).addDiscoverableService(new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        // connected -> discovery -> report; unregistered, so it disconnects, whose null report is dropped
        gatt.connect();
        // One report only: the list of service UUID strings, also stored under the address.
        assertEquals(List.of(List.of(uuid.toString())), seen);
        assertEquals(List.of(uuid.toString()), manager.services.get(ADDR));
        assertFalse(shadowOf(gatt).isConnected());
        // no services: discovery fails -> null
        device.connectGatt(ctx, false, new GattConnectionCallback(manager, device, seen::add, new DiscoveryListener())).connect();
        assertEquals(2, seen.size());
        assertNull(seen.get(1));
        // a registered address keeps its link
        BluetoothGatt kept = device.connectGatt(ctx, false, new GattConnectionCallback(manager, device, seen::add, new DiscoveryListener()));
        shadowOf(kept).addDiscoverableService(new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        ((Map) manager.registry.delegate).put(ADDR, kept);
        kept.connect();
        assertTrue(shadowOf(kept).isConnected());
        assertEquals(3, seen.size());
        // a registered address whose discovery fails still reports null
        new GattConnectionCallback(manager, device, seen::add, new DiscoveryListener()).onServicesDiscovered(kept, BluetoothGatt.GATT_FAILURE);
        assertEquals(4, seen.size());
        assertNull(seen.get(3));
    }

    @Test
    public void advertiseResultsArePostedToTheHost() {
        AdvertiserHost ok = new AdvertiserHost(new Handler(Looper.getMainLooper()));
        AdvertiserHost bad = new AdvertiserHost(new Handler(Looper.getMainLooper()));
        Sink okSink = new Sink(), badSink = new Sink();
        ok.startResult = okSink;
        bad.startResult = badSink;
        // Success sets ADVERTISING at once, but the reply is posted to the main handler, so the
        // sink stays empty until the looper idles.
        new AdvertiseStateCallback(ok).onStartSuccess(null);
        new AdvertiseStateCallback(bad).onStartFailure(2);
        assertEquals(AdvertiserState.ADVERTISING, ok.state);
        assertTrue(okSink.calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), okSink.calls);
        assertEquals(AdvertiserState.ERROR, bad.state);
        // Failure sets ERROR and replies with code ADVERTISE_FAILED, with the failure code as
        // details.
        assertEquals(List.of("ADVERTISE_FAILED|2"), badSink.calls);
    }

    @Test
    public void registryLookupAndServerConnect() {
        VariantHolder registry = new VariantHolder(20);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDR);
        assertFalse(registry.hasGatt(ADDR));
        // getGatt throws BleErrors with DEVICE_NOT_FOUND and names the unknown id.
        BleErrors e = assertThrows(BleErrors.class, () -> registry.getGatt("X"));
        assertEquals(BleErrorCode.DEVICE_NOT_FOUND, e.code);
        assertEquals("Unknown deviceId: X", e.getMessage());
        AdvertiserHost host = new AdvertiserHost(null);
        // With no gattServer yet, the kind 9 run returns without throwing.
        new DispatchRunnable(host, device, 9).run();
        host.gattServer = ctx.getSystemService(BluetoothManager.class).openGattServer(ctx, new BluetoothGattServerCallback() {});
        new DispatchRunnable(host, device, 9).run();
        // Once the server exists, the device is connected with autoConnect true, which ends the
        // framework's connect log line.
        assertTrue(ShadowLog.getLogsForTag("BluetoothGattServer").stream().anyMatch(l -> l.msg.endsWith("auto: true")));
    }

    @Test
    public void dispatchRunnableKinds() {
        UUID id = UUID.randomUUID();
        // Kind 0 hands the string form of the UUID to the ShareTarget.
        new DispatchRunnable((ShareTarget) seen::add, id, 0).run();
        assertEquals(List.of(id.toString()), seen);

        Sink sink = new Sink();
        byte[] secret = {1, 2, 3};
        // Kind 1 replies with the bytes and then zeroes the caller's array, so only the copy taken
        // by Sink still holds 1, 2, 3.
        new DispatchRunnable(sink, secret, 1).run();
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) sink.calls.get(0));
        assertArrayEquals(new byte[3], secret);

        seen.clear();
        // Kind 2 tries each WorkSpec on the scope: the matcher for 4 fits scope 4 and yields
        // ResultValueWithData carrying 4, while the one for 5 yields ResultValueEmpty.
        new DispatchRunnable(List.of(new WorkSpec(equalTo(4), seen::add), new WorkSpec(equalTo(5), seen::add)), new RequestScope(4), 2).run();
        assertEquals(4, ((ResultValueWithData) seen.get(0)).data);
        assertSame(ResultValueEmpty.INSTANCE, seen.get(1));

        seen.clear();
        ProcessingRegistry registry = new ProcessingRegistry();
        PendingEvent event = new PendingEvent() {};
        // This observer adds another one during dispatch; kind 4 doesn't call the new one in the
        // same pass, so seen holds only the event.
        registry.listeners.add((Observer) (ev, flag) -> {
            seen.add(ev);
            registry.listeners.add((Observer) (ev2, flag2) -> seen.add("late"));
        });
        new DispatchRunnable(registry, event, 4).run();
        assertEquals(List.of(event), seen);

        // Kind 5 passes the Typeface to the consumer.
        new DispatchRunnable((TypefaceConsumer) seen::add, Typeface.DEFAULT, 5).run();
        assertSame(Typeface.DEFAULT, seen.get(1));

        Sink once = new Sink();
        // Kind 6 replies at most once: the second run leaves the recorded reply as it was and lets
        // no exception from Sink out.
        new DispatchRunnable(once, "a", 6).run();
        new DispatchRunnable(once, "b", 6).run();
        assertEquals(List.of("a"), once.calls);

        seen.clear();
        ConnectionHost host = new ConnectionHost(null, "c", null, null);
        // The binder's handler records the what and obj of each message it gets.
        host.binder = new ServiceBinder(new Handler(Looper.getMainLooper(), m -> seen.add(m.what + ":" + m.obj)));
        RequestPayload payload = new RequestPayload() {
            public String toString() { return "p"; }
        };
        // Kind 7 sends the payload to the binder as message 3, which is delivered only when the
        // main looper idles.
        new DispatchRunnable(host, payload, 7).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("3:p"), seen);

        seen.clear();
        // Kind 8 runs the Runnable first and then releases the handle.
        new DispatchRunnable((Runnable) () -> seen.add("run"), (ReleaseHandle) () -> seen.add("release"), 8).run();
        assertEquals(List.of("run", "release"), seen);
    }

    @Test
    public void modelStatusRunnableKinds() {
        Sink sink = new Sink();
        // Kinds 0 and 1 reply with the errors MODEL_KEY_REQUIRED and MODEL_UNAVAILABLE with null
        // details; kind 2 replies notImplemented.
        for (int kind = 0; kind < 3; kind++) new ModelStatusRunnable(sink, kind).run();
        assertEquals(List.of("MODEL_KEY_REQUIRED|null", "MODEL_UNAVAILABLE|null", "notImplemented"), sink.calls);
    }

    @Test
    public void preferenceWriteVariants() {
        SharedPreferences prefs = ctx.getSharedPreferences("FlutterSharedPreferences", 0);
        PreferenceStore store = new PreferenceStore();
        PreferenceWriteContinuation write = new PreferenceWriteContinuation(store, "k", "v", null);
        // store.preferences isn't set yet, so the write throws Kotlin's
        // UninitializedPropertyAccessException.
        assertThrows(UninitializedPropertyAccessException.class, () -> write.invoke(GlobalScope.INSTANCE, null));
        store.preferences = prefs;
        // Once the preferences are set, the write stores v under k in FlutterSharedPreferences and
        // returns true.
        assertEquals(true, write.invoke(GlobalScope.INSTANCE, null));
        assertEquals("v", prefs.getString("k", null));
        assertEquals(true, new PreferenceWriteContinuation("plain", store, "name", null).invoke(GlobalScope.INSTANCE, null));
        assertEquals("plain", prefs.getString("name", null));
        // A value starting with this prefix isn't stored as a string: the write returns null and d
        // stays absent.
        assertNull(new PreferenceWriteContinuation("VGhpcyBpcyB0aGUgcHJlZml4IGZvciBEb3VibGUu1.5", store, "d", null).invoke(GlobalScope.INSTANCE, null));
        assertFalse(prefs.contains("d"));
        ChangeCollector collector = new ChangeCollector();
        ChangeTarget target = new ChangeTarget("t");
        // With a ChangeCollector as receiver, the write records x for the target and returns Unit.
        assertEquals(Unit.INSTANCE, new PreferenceWriteContinuation(target, "x", null).invoke(collector, null));
        assertEquals("x", collector.values.get(target));
    }

    @Test
    public void lightNavigationBarFlags() {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        EdgeToEdgeWindowHelper helper = new EdgeToEdgeWindowHelper(window);
        // Light mode clears translucent navigation, sets FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and
        // sets 16, View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, in the decor view's system UI
        // visibility; false clears that bit again.
        helper.setLightNavigationBar(true);
        int flags = window.getAttributes().flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        assertEquals(16, window.getDecorView().getSystemUiVisibility() & 16);
        helper.setLightNavigationBar(false);
        assertEquals(0, window.getDecorView().getSystemUiVisibility() & 16);
    }

    // Robolectric's legacy ImageDecoder shadow decodes any bytes, so the null path can't be shown here
    @Test
    public void decodeBitmapReadsPng() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_stat_healing.png"));
        Bitmap bitmap = new VariantHolder(0, null).decodeBitmap(ByteBuffer.wrap(png), null);
        // width and height from the PNG header
        assertEquals(ByteBuffer.wrap(png).getInt(16), bitmap.getWidth());
        assertEquals(ByteBuffer.wrap(png).getInt(20), bitmap.getHeight());
    }

    @Test
    public void kind13IsAnAsyncMainHandler() {
        // Kind 13 holds a main-looper Handler whose messages are marked asynchronous, so sync
        // barriers don't hold them back.
        Handler handler = (Handler) new VariantHolder(13).delegate;
        assertSame(Looper.getMainLooper(), handler.getLooper());
        Message message = Message.obtain(handler, () -> {});
        handler.sendMessage(message);
        assertTrue(message.isAsynchronous());
    }

    @Test
    public void stateKeepsHighestRankAndFinal() {
        // The highest rank wins, so 2 arriving after 3 is ignored.
        VariantHolder holder = new VariantHolder(10);
        holder.updateState(new PendingState(0));
        holder.updateState(new RankedState(3));
        holder.updateState(new RankedState(2));
        assertEquals(3, holder.getState().rank);
        FinalState done = new FinalState(4);
        // A FinalState replaces any rank, and nothing later displaces it, not even rank 9.
        holder.updateState(done);
        holder.updateState(new RankedState(9));
        assertSame(done, holder.getState());
        VariantHolder empty = new VariantHolder(10);
        // A null update leaves the state null. A RankedState then throws UnmatchedCaseException,
        // whereas holder accepted one after a PendingState.
        empty.updateState(null);
        assertNull(empty.getState());
        assertThrows(UnmatchedCaseException.class, () -> empty.updateState(new RankedState(1)));
    }
}
