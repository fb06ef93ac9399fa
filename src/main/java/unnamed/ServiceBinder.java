package unnamed;

import android.os.Handler;

import java.util.regex.Matcher;

/**
 * One name, two roles: a regex match over a file name (HealingDownloadCleaner reads its groups
 * through groupValues), and the binder a ConnectionHost sends requests to (DispatchRunnable).
 */
public class ServiceBinder {
    public final Matcher matcher;
    public final String input;
    public Object groupValues;

    // binder role: requests go to this handler as messages
    public final Handler handler;

    public ServiceBinder(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
        this.handler = null;
    }

    public ServiceBinder(Handler handler) {
        this.matcher = null;
        this.input = null;
        this.handler = handler;
    }

    // delivers the request as a message whose what is the request code
    public void send(RequestPayload payload, int code) {
        this.handler.obtainMessage(code, payload).sendToTarget();
    }
}
