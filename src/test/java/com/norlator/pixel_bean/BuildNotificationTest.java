/*
 * Robolectric tests of the build-color notification, driven over the app channel. Each test calls
 * methods as the engine would, idles the main looper, and reads the notification posted under tag
 * "build-color" and id 1119. It fires the notification's actions by handing their saved intents to
 * BuildColorNotificationReceiver. The tests cover the begin reply and notification content,
 * stepping and wrapping the selection, the calls sent back to the engine, and the ignoring of
 * stale updates and foreign ends. Static state in AppHelpers and VariantHolder is reset around
 * each test.
 */
package com.norlator.pixel_bean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import io.flutter.embedding.engine.EngineStandIn;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppHelpers;
import unnamed.MethodInvocation;
import unnamed.ResultSink;
import unnamed.VariantHolder;

@RunWith(RobolectricTestRunner.class)
public class BuildNotificationTest {
    private MainActivity activity;
    private EngineStandIn engine;
    private NotificationManager manager;

    @Before
    public void launch() {
        // Cleared before launch so a build state left in the static field cannot leak into this
        // test.
        AppHelpers.buildState = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = new EngineStandIn(activity.messengerCore);
        manager = activity.getSystemService(NotificationManager.class);
    }

    @After
    public void reset() {
        AppHelpers.buildState = null;
        VariantHolder.cachedTimestamp = null;
        VariantHolder.inForeground = false;
    }

    /**
     * Unlike Map.of, this HashMap accepts a null value, which begin(null) needs for "selected".
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> color(String code, int color, int count) {
        return map("code", code, "color", color, "count", count);
    }

    /** Calls the app channel as the engine does and returns the reply ("notImplemented" for none). */
    private Object call(String method, Map<String, Object> args) {
        // The array lets the anonymous sink store the reply; "no reply" remains if nothing
        // answers, and an error keeps only its code.
        Object[] reply = {"no reply"};
        engine.invokeMethod(MainActivity.APP_CHANNEL, method, args, new ResultSink() {
            public void success(Object result) { reply[0] = result; }
            public void error(String code, String message, Object details) { reply[0] = code; }
            public void notImplemented() { reply[0] = "notImplemented"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    private Notification posted() {
        return shadowOf(manager).getNotification("build-color", 1119);
    }

    /** Taps the notification's action as the system would: the PendingIntent's own intent. */
    private void tap(int action) {
        Notification n = posted();
        new BuildColorNotificationReceiver().onReceive(activity, shadowOf(n.actions[action].actionIntent).getSavedIntent());
    }

    private void begin(String selected) {
        call("begin", map("token", "t1", "title", "Board 1", "selected", selected, "colors",
                Arrays.asList(color("A", 0xFFFF0000, 3), color("B", 0xFF0000FF, -2), color("C", 0xFF00FF00, 5), map("code", "D"))));
    }

    @Test
    public void beginPostsTheNotificationAndReplies() {
        Object reply = call("begin", map("token", "t1", "title", "Board 1", "selected", "A", "colors",
                Arrays.asList(color("A", 0xFFFF0000, 3), color("B", 0xFF0000FF, -2), map("code", "D"))));
        assertEquals(map("token", "t1", "selected", "A", "revision", 0), reply);
        Notification n = posted();
        assertEquals("A", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(activity.getString(R.string.build_notification_remaining, 3), n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Board 1", n.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertEquals(0xFFFF0000, n.color);
        assertEquals("build-color", n.getChannelId());
        // Index 0 steps to the previous color and index 1 to the next, as the tests below show.
        assertEquals(2, n.actions.length);
        assertEquals(2, AppHelpers.buildState.entries.size());
        // B arrived with count -2 and is kept with 0; D, having only a code, is dropped.
        assertEquals(0, AppHelpers.buildState.entries.get(1).count);
    }

    @Test
    public void previousAndNextStepTheSelectionAndTellTheEngine() {
        begin("A");
        tap(1);
        assertEquals("B", AppHelpers.buildState.selected);
        assertEquals(1, AppHelpers.buildState.revision);
        assertEquals("B", posted().extras.getString(Notification.EXTRA_TITLE));
        tap(0);
        shadowOf(Looper.getMainLooper()).idle();
        List<MethodInvocation> sent = engine.received(MainActivity.APP_CHANNEL);
        // One call per tap; the second, stepping back from B, carries selection A and revision 2.
        assertEquals(2, sent.size());
        assertEquals("selected", sent.get(1).method);
        assertEquals(map("token", "t1", "selected", "A", "revision", 2), sent.get(1).arguments);
    }

    @Test
    public void selectionWrapsAtBothEnds() {
        begin(null);
        // With no selection, previous lands on the last entry, C, and next on the first, A;
        // stepping past either end wraps around.
        tap(0);
        assertEquals("C", AppHelpers.buildState.selected);
        tap(1);
        assertEquals("A", AppHelpers.buildState.selected);
        tap(0);
        assertEquals("C", AppHelpers.buildState.selected);
        begin(null);
        tap(1);
        assertEquals("A", AppHelpers.buildState.selected);
    }

    @Test
    public void staleUpdatesAndForeignEndsAreIgnored() {
        begin("A");
        tap(1);
        // Revision 0 is older than the current 1, so the update is ignored: the reply still shows
        // B at revision 1 and Z is not added.
        Object reply = call("update", map("token", "t1", "revision", 0, "colors", Arrays.asList(color("Z", 1, 1))));
        assertEquals(map("token", "t1", "selected", "B", "revision", 1), reply);
        assertEquals(3, AppHelpers.buildState.entries.size());
        // An end with another token replies null yet leaves the state and the notification in
        // place.
        assertNull(call("end", map("token", "other")));
        assertNotNull(AppHelpers.buildState);
        assertNotNull(posted());
        assertNull(call("end", map("token", "t1")));
        assertNull(AppHelpers.buildState);
        assertNull(posted());
        // An unhandled method is answered notImplemented.
        assertEquals("notImplemented", call("pause", map()));
    }
}
