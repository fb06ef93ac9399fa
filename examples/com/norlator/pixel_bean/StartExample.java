/*
 * Drives MainActivity under Robolectric as a JVM test. It builds and sets up the activity, wraps
 * its messengerCore in an EngineStandIn and sends one "begin" method call on
 * MainActivity.APP_CHANNEL. It then drains the main looper and prints every active notification's
 * tag, id, title, text and subtext. The reply and the notifications are only printed, never
 * asserted, so the test passes whatever the app answers unless something throws.
 */
package com.norlator.pixel_bean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import io.flutter.embedding.engine.EngineStandIn;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ResultSink;

/**
 * Starts the app under Robolectric and plays the engine's part: one "begin" call on the app
 * channel, then prints the reply and the build-colour notification the app posted.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so its channels exist
        // before the call is sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EngineStandIn engine = new EngineStandIn(activity.messengerCore);

        Map<String, Object> args = new HashMap<>();
        args.put("token", "board-1");
        args.put("title", "小熊图板");
        args.put("colors", Arrays.asList(color("A1", 0xFFE53935, 12), color("B7", 0xFF1E88E5, 30)));
        // selected names B7, one of the two colour codes sent above.
        args.put("selected", "B7");
        engine.invokeMethod(MainActivity.APP_CHANNEL, "begin", args, new ResultSink() {
            public void success(Object result) {
                System.out.println("begin -> " + result);
            }

            public void error(String code, String message, Object details) {
                System.out.println("begin -> error " + code + ": " + message);
            }

            public void notImplemented() {
                System.out.println("begin -> not implemented");
            }
        });
        // Replies and any work the app posts run on the main looper, and idling it lets them
        // finish before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        for (android.service.notification.StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("notification " + posted.getTag() + "/" + posted.getId() + ": "
                    + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_SUB_TEXT));
        }
    }

    /**
     * Builds one colour entry as a map with code, color and count keys.
     */
    private static Map<String, Object> color(String code, int color, int count) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("code", code);
        entry.put("color", color);
        entry.put("count", count);
        return entry;
    }
}
