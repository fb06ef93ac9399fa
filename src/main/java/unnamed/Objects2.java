/*
 * Mixes small static helpers with scheduling for the app's update steps. equal and areEqual are
 * null-tolerant equality, binarySearch finds a long among the sorted first size slots of an array,
 * and throwUninitialized raises Kotlin's lateinit error. startPatchWork and schedulePreparation
 * both enqueue PatchUpdateWorker under the unique name "update-patch-" plus the update id, so each
 * update has one shared work chain; they differ only in policy and input. scheduleWork posts a
 * notification that opens MainActivity, but only when the download's state is "success".
 */
package unnamed;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.norlator.pixel_bean.MainActivity;
import com.norlator.pixel_bean.PatchUpdateWorker;
import com.norlator.pixel_bean.R;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;

public final class Objects2 {
    /** Marks a removed slot in WeakReferenceSparseArray. */
    public static final Object DELETED = new Object();

    private Objects2() {
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** The index of key among the first size keys, or ~insertion point when it is absent. */
    public static int binarySearch(long[] keys, int size, long key) {
        int low = 0;
        // high starts at size - 1, so slots past size are never read, and size 0 returns ~0 = -1
        // at once.
        int high = size - 1;
        while (low <= high) {
            // The unsigned shift halves the sum correctly even if low + high overflows int.
            int mid = (low + high) >>> 1;
            long value = keys[mid];
            if (value < key) {
                low = mid + 1;
            } else if (value > key) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // ~low is negative for every insertion point, including 0, so a miss never looks like a
        // hit. For keys [2, 5] and key 3, low ends at 1 and the result is -2.
        return ~low;
    }

    public static void throwUninitialized(String name) {
        // Kotlin's runtime throws UninitializedPropertyAccessException naming the lateinit
        // property.
        Intrinsics.throwUninitializedPropertyAccessException(name);
    }

    /** Runs the patch step of update id for its current download, after any earlier step work. */
    public static void startPatchWork(Context context, long id) {
        // activeDownloadId is read when the work is enqueued, so the worker gets the download that
        // is current at this call.
        Data input = new Data.Builder().putLong("updateId", id)
                .putLong("activeDownloadId", new UpdateDownloader(context).getActiveId(id)).build();
        // APPEND_OR_REPLACE runs this request after pending work of the same name, or starts a new
        // chain if that work failed or was cancelled.
        WorkManager.getInstance(context).enqueueUniqueWork("update-patch-" + id, ExistingWorkPolicy.APPEND_OR_REPLACE,
                new OneTimeWorkRequest.Builder(PatchUpdateWorker.class).setInputData(input).build());
    }

    /** Queues the patch step of update id unless work for it is already queued or running. */
    public static void schedulePreparation(Context context, long id) {
        // Only updateId goes in; unlike startPatchWork, the input carries no activeDownloadId.
        Data input = new Data.Builder().putLong("updateId", id).build();
        // This uses the same unique name as startPatchWork, so under KEEP this request is dropped
        // while that chain is pending or running.
        WorkManager.getInstance(context).enqueueUniqueWork("update-patch-" + id, ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(PatchUpdateWorker.class).setInputData(input).build());
    }

    /** Posts the "update ready" notification once update id's APK is ready; it opens the pending update. */
    public static void scheduleWork(Context context, long id) throws IOException, JSONException {
        Map status = new UpdateDownloader(context).getDownloadStatus(context.getSystemService(DownloadManager.class), id);
        // A null status, or any state other than "success", returns here without posting anything.
        if (status == null || !"success".equals(status.get("state"))) {
            return;
        }
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification.Builder builder;
        // Notification channels exist from API 26. Creating "update-download" again only updates
        // its name, so calling this on each notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("update-download",
                    context.getString(R.string.update_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "update-download");
        } else {
            builder = new Notification.Builder(context);
        }
        // SINGLE_TOP with CLEAR_TOP delivers the action to a running MainActivity instead of
        // stacking a new one.
        Intent intent = new Intent(context, MainActivity.class).setAction("com.norlator.pixel_bean.OPEN_PENDING_UPDATE")
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code (int) id gives each update its own PendingIntent. The mutability flag
        // is mandatory on API 31 and above.
        PendingIntent open = PendingIntent.getActivity(context, (int) id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_stat_healing).setContentTitle(context.getString(R.string.update_notification_title))
                .setContentText(context.getString(R.string.update_notification_text)).setContentIntent(open).setAutoCancel(true);
        // The tag "update-download-" plus id with fixed id 1 means a repeat call for the same
        // update replaces its notification.
        manager.notify("update-download-" + id, 1, builder.build());
    }
}
