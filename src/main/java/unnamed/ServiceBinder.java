package unnamed;

import java.util.regex.Matcher;

/**
 * One name, two roles: a regex match over a file name (HealingDownloadCleaner reads its groups
 * through groupValues), and the binder a ConnectionHost sends requests to (DispatchRunnable).
 */
public class ServiceBinder {
    public final Matcher matcher;
    public final String input;
    public Object groupValues;

    public ServiceBinder(Matcher matcher, String input) {
        this.matcher = matcher;
        this.input = input;
    }
}
