package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/** API 26+ notification calls; the channel and the builder share the id "build-color". */
public final class OreoApi {
    private OreoApi() {
    }

    public static void init() {
    }

    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel("build-color", name, NotificationManager.IMPORTANCE_LOW);
    }

    public static Notification.Builder builder(Context context) {
        return new Notification.Builder(context, "build-color");
    }
}
