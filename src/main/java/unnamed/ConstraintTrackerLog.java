/*
 * Provides one shared log tag, built from "ConstraintTracker", for constraint-tracking messages.
 */
package unnamed;

public abstract class ConstraintTrackerLog {
    public static final String TAG = androidx.work.Logger.tagWithPrefix("ConstraintTracker");
}
