package unnamed;

import android.content.SharedPreferences;

import com.norlator.pixel_bean.MainActivity;

import java.util.ArrayList;

/**
 * Runs after onStop: stores the finished foreground session, then switches the launcher alias to
 * the mood if the app is still in the background.
 */
public final class SessionFinalizer implements Runnable {
    public final VariantHolder prefs;
    public final Long start;
    public final long now;
    public final MainActivity activity;

    public SessionFinalizer(VariantHolder prefs, Long start, long now, MainActivity activity) {
        this.prefs = prefs;
        this.start = start;
        this.now = now;
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList sessions = prefs.loadSessions();
        if (start != null && now > start) {
            sessions.add(new Session(start, now));
        }
        prefs.saveSessions(sessions, now).commit();
        // Taken while lastBackgroundAt still holds the previous stop, so a long absence gives SULKY.
        IconMood mood = prefs.computeMood(now);
        ((SharedPreferences) prefs.delegate).edit().putLong("lastBackgroundAt", now).commit();
        synchronized (VariantHolder.lock) {
            if (!VariantHolder.inForeground) {
                VariantHolder.applyComponentStates(activity.getApplicationContext(), mood);
            }
        }
    }
}
