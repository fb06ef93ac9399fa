/*
 * Robolectric tests drive MainActivity through its lifecycle and check what it leaves behind: the
 * launcher alias enabled for an IconMood after onStop, the mood rules over stored sessions, the
 * snapshot view laid over the window while paused, intent and permission handling, the installer
 * intent, and image saving on both sides of API 29. The statics in AppHelpers and VariantHolder
 * outlive a test, so they are cleared around each one. Tests that stop the activity wait on
 * MainActivity.sessionExecutor before asserting on what the stop wrote.
 */
package com.norlator.pixel_bean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import io.flutter.embedding.engine.EngineStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppHelpers;
import unnamed.BuildEntry;
import unnamed.BuildState;
import unnamed.IconMood;
import unnamed.MethodInvocation;
import unnamed.Session;
import unnamed.VariantHolder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.LiveSurfaceView.class)
public class MainActivityTest {
    /**
     * One hour in milliseconds; all session and gap arithmetic below is written in multiples of
     * it.
     */
    private static final long HOUR = 3_600_000L;

    /** Plays the device's live surface: Robolectric's SurfaceView holder has none. */
    @Implements(SurfaceView.class)
    public static class LiveSurfaceView extends ShadowSurfaceView {
        /**
         * Backing the Surface with a SurfaceTexture gives code that asks the holder for a surface
         * a real object.
         */
        private final Surface surface = new Surface(new SurfaceTexture(0));
        private final SurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        /**
         * The same holder comes back on every call, so every caller sees the one surface above.
         */
        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test, so a value left by another test class or by this one
     * can't change the mood or build state seen next.
     */
    @Before
    @After
    public void resetStatics() {
        AppHelpers.buildState = null;
        VariantHolder.cachedTimestamp = null;
        VariantHolder.inForeground = false;
    }

    /**
     * Submits an empty task and blocks on it; the tests rely on this so that work queued earlier
     * by onStop has finished before they assert.
     */
    private static void awaitSessions() throws Exception {
        MainActivity.sessionExecutor.submit(() -> { }).get();
    }

    /**
     * An alias whose setting was never written reads as COMPONENT_ENABLED_STATE_DEFAULT, as
     * moodRuleEdges checks.
     */
    private int aliasState(IconMood mood) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, "com.norlator.pixel_bean." + mood.alias));
    }

    private void stopAfterSetup() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The short sleep gives the new session a positive length, which pushes an exactly 4 h
        // total over the limit in the first test.
        Thread.sleep(5);
        // Pause and stop record the session and pick the mood.
        controller.pause().stop();
        awaitSessions();
    }

    @Test
    public void stopAfterLongUseSwitchesToTired() throws Exception {
        long now = System.currentTimeMillis();
        VariantHolder prefs = new VariantHolder(app, 0);
        // Exactly 4 h before this session: the new one tips it over.
        prefs.saveSessions(new ArrayList<>(Arrays.asList(new Session(now - 5 * HOUR, now - HOUR))), now).putLong("lastBackgroundAt", now - HOUR).commit();
        // Trace: 4 h already stored plus at least 5 ms now is just over 4 h, so TIRED is enabled
        // and the other aliases are disabled.
        stopAfterSetup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState(IconMood.TIRED));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(IconMood.DEFAULT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(IconMood.SULKY));
        // Both the stored session and the new one are kept, and lastBackgroundAt moves to this
        // stop's time.
        assertEquals(2, prefs.loadSessions().size());
        assertTrue(app.getSharedPreferences("icon_mood", 0).getLong("lastBackgroundAt", 0) >= now);
    }

    @Test
    public void stopTwoDaysAfterThePreviousOneIsSulky() throws Exception {
        long now = System.currentTimeMillis();
        // No sessions are stored, so usage stays short and only the 48 h gap since the last
        // background leads to SULKY.
        app.getSharedPreferences("icon_mood", 0).edit().putLong("lastBackgroundAt", now - 48 * HOUR).commit();
        stopAfterSetup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState(IconMood.SULKY));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState(IconMood.DEFAULT));
    }

    @Test
    public void moodRuleEdges() {
        // A fixed clock keeps every boundary exact.
        long now = 100 * HOUR;
        VariantHolder prefs = new VariantHolder(app, 0);
        // Exactly 4 h of use is not "over 4 h".
        prefs.saveSessions(new ArrayList<>(Arrays.asList(new Session(now - 4 * HOUR, now))), now).putLong("lastBackgroundAt", now - HOUR).commit();
        assertEquals(IconMood.DEFAULT, prefs.computeMood(now));
        // Sessions are clipped to the 24 hours before the cutoff; 5 h of this one remain.
        prefs.saveSessions(new ArrayList<>(Arrays.asList(new Session(now - 30 * HOUR, now - 19 * HOUR), new Session(now - 50 * HOUR, now - 40 * HOUR))), now).commit();
        // Trace: the session from 30 h to 19 h ago is cut to 24 h to 19 h ago, which is 5 h. The
        // one from 50 h to 40 h ago lies wholly before the cutoff and is dropped. The
        // lastBackgroundAt of 1 h ago is still stored, so the result is TIRED.
        ArrayList<Session> kept = prefs.loadSessions();
        assertEquals(1, kept.size());
        assertEquals(now - 24 * HOUR, kept.get(0).start);
        assertEquals(IconMood.TIRED, prefs.computeMood(now));
        // The manifest already enables only DEFAULT: nothing is written.
        VariantHolder.applyComponentStates(app, IconMood.DEFAULT);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, aliasState(IconMood.DEFAULT));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, aliasState(IconMood.TIRED));
    }

    @Test
    public void snapshotCoversThePausedWindowUntilAfterResume() throws Exception {
        // Pausing and idling the main looper puts a snapshot ImageView straight onto the decor
        // view.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        controller.pause();
        looper.idle();
        assertSame(activity.getWindow().getDecorView(), activity.previewView.getParent());
        Bitmap snapshot = ((BitmapDrawable) activity.previewView.getDrawable()).getBitmap();
        // The snapshot stays up after resume. Its removal, which also recycles its bitmap, must
        // come more than 1 s and at most 2 s after the resume: the 2 s idle here removes it, and
        // below a newer snapshot must survive 1 s.
        controller.resume();
        assertNotNull(activity.previewView);
        looper.idleFor(Duration.ofSeconds(2));
        assertNull(activity.previewView);
        assertTrue(snapshot.isRecycled());
        // A redraw posted at an earlier resume leaves a newer snapshot alone.
        controller.pause();
        looper.idle();
        controller.resume();
        // One second after this resume, the pause below replaces the snapshot. The removal posted
        // by this resume then fires during the next 1 s idle and must leave the newer view alone.
        looper.idleFor(Duration.ofSeconds(1));
        controller.pause();
        looper.idle();
        ImageView newer = activity.previewView;
        controller.resume();
        looper.idleFor(Duration.ofSeconds(1));
        assertSame(newer, activity.previewView);
        // onDestroy releases a snapshot still shown.
        controller.pause();
        looper.idle();
        Bitmap last = ((BitmapDrawable) activity.previewView.getDrawable()).getBitmap();
        // Destroying while a snapshot is shown detaches it and recycles its bitmap without waiting
        // for the delay.
        controller.stop().destroy();
        assertNull(activity.previewView);
        assertTrue(last.isRecycled());
        // Waiting here keeps the session work queued by the stop from running into the next test's
        // reset.
        awaitSessions();
    }

    @Test
    public void openPendingUpdateIntentAndPermissionResult() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Wraps the activity's messenger so the methods sent on each channel are recorded.
        EngineStandIn engine = new EngineStandIn(activity.messengerCore);
        // A plain VIEW intent sends nothing. Only the pending-update action is forwarded, and the
        // idle lets that send run, so exactly one call reaches APP_CHANNEL.
        controller.newIntent(new Intent("android.intent.action.VIEW"));
        controller.newIntent(new Intent("com.norlator.pixel_bean.OPEN_PENDING_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<String> sent = new ArrayList<>();
        for (MethodInvocation call : engine.received(MainActivity.APP_CHANNEL)) {
            sent.add(call.method);
        }
        assertEquals(Arrays.asList("openPendingUpdate"), sent);
        // A permission result re-posts the build notification.
        AppHelpers.buildState = new BuildState("t", "", new ArrayList<>(Arrays.asList(new BuildEntry("A", 0xFF00FF00, 2))), null, true, 0);
        // Empty permission and result arrays are enough to re-post the notification under tag
        // build-color and id 1119.
        activity.onRequestPermissionsResult(4102, new String[0], new int[0]);
        assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification("build-color", 1119));
    }

    @Test
    public void installApkOpensTheInstallerOnAFileProviderUri() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The APK must exist under the cache directory's verified-updates folder before installApk
        // builds its URI.
        File apk = new File(activity.getCacheDir(), "verified-updates/app.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[]{1});
        activity.installApk(apk);
        // The installer gets a content URI from the fileprovider authority with read access
        // granted, since it reads the file from another process.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("application/vnd.android.package-archive", started.getType());
        assertEquals("com.norlator.pixel_bean.fileprovider", started.getData().getAuthority());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void saveImageGoesToMediaStore() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // The first insert is expected to return this URI, so the bytes written to it land in
        // written.
        resolver.registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), written);
        assertEquals("相册 / NorlaTor / a.png", activity.saveImage(new byte[]{7, 8}, "a.png"));
        assertArrayEquals(new byte[]{7, 8}, written.toByteArray());
        // The image is inserted with relative_path Pictures/NorlaTor and afterwards updated with
        // is_pending 0, which makes it visible once the bytes are in.
        assertEquals("Pictures/NorlaTor", resolver.getInsertStatements().get(0).getContentValues().getAsString("relative_path"));
        assertEquals(Integer.valueOf(0), resolver.getUpdateStatements().get(0).getContentValues().getAsInteger("is_pending"));
    }

    @Test
    public void saveImageBeforeApi29WritesAFile() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only SDK 35 runs on every host here, so the older API level is set for this call alone.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        String path;
        try {
            path = activity.saveImage(new byte[]{7, 8}, "a.png");
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Below API 29 the bytes go to NorlaTor/a.png in the app's external Pictures files
        // directory, and that absolute path is returned.
        assertEquals(new File(activity.getExternalFilesDir("Pictures"), "NorlaTor/a.png").getAbsolutePath(), path);
        assertArrayEquals(new byte[]{7, 8}, Files.readAllBytes(new File(path).toPath()));
    }
}
