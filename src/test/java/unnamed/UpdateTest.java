/*
 * Exercises the app's update pipeline on Robolectric shadows of DownloadManager, PackageManager
 * and NotificationManager, with a test WorkManager that runs work synchronously. Each test builds
 * an announcement map like the server's and enqueues it. It then drives the shadowed download's
 * status and destination file through finish() and delivers broadcasts to UpdateDownloadReceiver
 * through receive(). Finally it checks the JSON state UpdateDownloader keeps per download id, the
 * download's uri, notifications and worker results. setUp must run before every test: it installs
 * a 3000-byte APK at version 100 signed by OLD, registers the downloads provider stub and uses up
 * download id 0.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.os.Environment;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.providers.downloads.DownloadProvider;
import com.norlator.pixel_bean.PatchUpdateWorker;
import com.norlator.pixel_bean.UpdateDownloadReceiver;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSigningInfo;

/** The update system with DownloadManager, PackageManager and WorkManager as hosts. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * setInstalled gives the installed package OLD as its only signer, so every archive the tests
     * verify is judged against OLD.
     */
    static final Signature OLD = new Signature(new byte[]{1, 2, 3});
    /**
     * NEW is used only for archives that rotate away from OLD or add a second signer.
     */
    static final Signature NEW = new Signature(new byte[]{4, 5, 6});
    /**
     * Tests recognise that a patch fell back to the full APK when an active download's uri equals
     * this.
     */
    static final String FULL_URL = "https://example.com/app-102.apk";
    // Installed APK (version 100) and the announced APK (version 102).
    final byte[] base = bytes(3000, 1);
    /**
     * Seeded Random data, so both arrays and their hashes are the same on every run; apk's
     * 2000-byte length is the size patches are weighed against.
     */
    final byte[] apk = bytes(2000, 2);
    Context ctx;
    DownloadManager dm;
    /**
     * Built only after the installed APK and version 100 are in place, so it sees that state.
     */
    UpdateDownloader ud;
    String baseSha;
    String apkSha;
    /**
     * Hash of 2500 seeded bytes that are never written to disk; chainUpdate uses it as version
     * 101's (B's) metadata.
     */
    String shaB;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The synchronous executor runs enqueued work inside the enqueuing call, so a test can
        // read a SUCCEEDED WorkInfo right after the receiver or getDownloadStatus returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // Lets DownloadManager.openDownloadedFile resolve to the file finish() wrote; without it,
        // opening a finished download has no provider to answer.
        Robolectric.setupContentProvider(DownloadProvider.class, "downloads");
        dm = ctx.getSystemService(DownloadManager.class);
        File installed = new File(ctx.getFilesDir(), "base.apk");
        Files.write(installed.toPath(), base);
        // Code that reads the installed APK now reads these 3000 bytes, whose hash is baseSha, the
        // base hash every helper patch names.
        ctx.getApplicationInfo().sourceDir = installed.getPath();
        setInstalled(100);
        ud = new UpdateDownloader(ctx);
        // The shadow's ids start at 0, which the receiver ignores.
        dm.remove(ud.enqueueDownload(dm, "https://example.com/dummy", 1));
        baseSha = sha(base);
        apkSha = sha(apk);
        shaB = sha(bytes(2500, 3));
    }

    @After
    public void tearDown() {
        // Closes the test WorkManager's database, so the next setUp starts with no leftover work
        // records.
        WorkManagerTestInitHelper.closeWorkDatabase();
    }

    @Test
    public void enqueueUpdateStartsHiddenDownloadWithState() throws Exception {
        // The returned DownloadManager id is also the key for the persisted state and its file.
        long id = ud.enqueueUpdate(dm, update(null));
        assertTrue(id > 0);
        JSONObject state = ud.readState(id);
        assertEquals(2, state.getInt("installPolicy"));
        // The announced versionName is " v102\n" (see update()), so the stored name is trimmed.
        assertEquals("v102", state.getString("name"));
        assertFalse(state.has("patch"));
        assertTrue(new File(ctx.getNoBackupFilesDir(), "update-verification/" + id + ".json").isFile());
        ShadowDownloadManager.ShadowRequest request = request(id);
        assertEquals(FULL_URL, request.getUri().toString());
        assertEquals("Healing Fun 新版本", request.getTitle().toString());
        // The system's own download notification is suppressed; the app posts its own once the
        // download completes.
        assertEquals(DownloadManager.Request.VISIBILITY_HIDDEN, request.getNotificationVisibility());

        Map<String, Object> map = update(null);
        // 100 equals the installed version, so the update is expected to be rejected as not newer.
        map.put("versionCode", 100);
        assertThrows(IllegalArgumentException.class, () -> ud.enqueueUpdate(dm, map));
        map.put("versionCode", 103);
        map.remove("url");
        // With a newer version but no url the expected failure type is IllegalStateException,
        // unlike the other rejections.
        assertThrows(IllegalStateException.class, () -> ud.enqueueUpdate(dm, map));
        map.put("url", "http://example.com/app.apk");
        // A plain http url is expected to be refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ud.enqueueUpdate(dm, map));
    }

    @Test
    public void enqueueUpdateDownloadsFirstPatchOfCheapestChain() throws Exception {
        // Direct A→T costs 1500 bytes, while A→B (300) then B→T (200) costs 500, so the two-step
        // chain wins and its first patch, a-b, is downloaded.
        long id = ud.enqueueUpdate(dm, chainUpdate(1500, 200));
        assertEquals("https://example.com/a-b", uri(id));
        JSONObject state = ud.readState(id);
        assertEquals("https://example.com/a-b", state.getJSONObject("patch").getString("url"));
        assertEquals(id, state.getLong("activeId"));
        assertEquals(0, state.getInt("patchStep"));
        // patchTotal is the sum over the chain: 300 + 200 = 500.
        assertEquals(500, state.getLong("patchTotal"));
        assertEquals(0, state.getLong("patchBytesDone"));
        // The chain can be rebuilt from the persisted state alone, giving the same two steps.
        assertEquals(2, UpdateDownloader.parsePatchChain(state, new ApkMeta(102, apk.length, apkSha)).size());
    }

    @Test
    public void patchChainSearchRules() throws Exception {
        ApkMeta target = new ApkMeta(102, apk.length, apkSha);
        // The direct patch of size 0 is rejected; 300 + 1900 bytes is not below the 2000-byte APK.
        assertTrue(ud.findPatchChain(chainUpdate(0, 1900), target).isEmpty());
        // A history entry at the target version would offer a 10-byte patch; it is ignored.
        Map<String, Object> map = chainUpdate(1500, 200);
        ((List) map.get("patchHistory")).add(history(102, apk.length, apkSha, 10));
        // With the version-102 history entry ignored, the remaining choices are A→T at 1500 bytes
        // and A→B→T at 500, so the two-step route is still chosen.
        List chain = ud.findPatchChain(map, target);
        assertEquals(2, chain.size());
        assertEquals("https://example.com/a-b", ((PatchStep) chain.get(0)).patch.url);
        assertEquals("https://example.com/b-t", ((PatchStep) chain.get(1)).patch.url);
    }

    @Test
    public void parsePatchInfoRejectsInvalidEntries() throws Exception {
        ApkMeta target = new ApkMeta(102, apk.length, apkSha);
        // Baseline entry: base version 100, 3000 bytes, baseSha, and a 500-byte patch, smaller
        // than the 2000-byte target.
        Map<String, Object> valid = patch(100, 3000, baseSha, 500, "https://example.com/p");
        assertNotNull(AppHelpers.parsePatchInfo(valid, target));
        // Each pair replaces one field. In order: an unknown format, base version 0, base version
        // equal to the target 102 (as a Long), a non-hex base hash, a 63-character hash, a patch
        // as large as the 2000-byte APK, a fractional size, and an http url.
        Object[][] bad = {{"format", "bsdiff"}, {"baseVersionCode", 0}, {"baseVersionCode", 102L},
                {"baseSha256", "xyz"}, {"sha256", baseSha.substring(1)}, {"sizeBytes", 2000}, {"sizeBytes", 1.5},
                {"url", "http://example.com/p"}};
        for (Object[] change : bad) {
            // A fresh copy per case, so each rejection is caused by exactly one changed field.
            Map<String, Object> map = new HashMap<>(valid);
            map.put((String) change[0], change[1]);
            // The message is the changed pair, so a failing case names itself.
            assertNull(Arrays.toString(change), AppHelpers.parsePatchInfo(map, target));
        }
    }

    @Test
    public void downloadStatusFollowsDownloadAndChain() throws Exception {
        long id = ud.enqueueUpdate(dm, update(null));
        ShadowDownloadManager.ShadowRequest request = request(id);
        request.setTotalSize(2000);
        request.setBytesSoFar(700);
        // DownloadManager's STATUS_PENDING, RUNNING, PAUSED, SUCCESSFUL and FAILED codes, paired
        // by index with the state names the app reports.
        int[] statuses = {1, 2, 4, 8, 16};
        String[] names = {"pending", "running", "paused", "success", "failed"};
        for (int i = 0; i < statuses.length; i++) {
            request.setStatus(statuses[i]);
            assertEquals(status(names[i], 700, 2000), ud.getDownloadStatus(dm, id));
        }

        long chain = ud.enqueueUpdate(dm, chainUpdate(1500, 200));
        request(chain).setBytesSoFar(120);
        // For a chain the total is patchTotal (500), not the shadow's size, and the bytes come
        // from the first step's download.
        assertEquals(status("running", 120, 500), ud.getDownloadStatus(dm, chain));
        // A finished patch is prepared by the worker; without the native patcher it falls back.
        finish(chain, null, 8);
        // Reading the status of a finished patch starts the unique work update-patch-<id>, which
        // has already run here because of the synchronous executor.
        assertEquals("preparing", ud.getDownloadStatus(dm, chain).get("state"));
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(ctx)
                .getWorkInfosForUniqueWork("update-patch-" + chain).get().get(0).getState());
        // The fallback leaves activeId pointing at a new download of the full APK.
        assertEquals(FULL_URL, uri(ud.readState(chain).getLong("activeId")));

        // "{" is not valid JSON, so the state cannot be read; the update is expected to report
        // failed with 0/0 and to remove both the download and its state file.
        Files.write(new File(ctx.getNoBackupFilesDir(), "update-verification/" + id + ".json").toPath(), "{".getBytes());
        assertEquals(status("failed", 0, 0), ud.getDownloadStatus(dm, id));
        assertNull(uri(id));
        assertFalse(ud.stateFile(id).getBaseFile().exists());
    }

    @Test
    public void handOverCopiesVerifiedApkAndCancelsNotification() throws Exception {
        long id = ud.enqueueUpdate(dm, update(null));
        // Status 2 is RUNNING: the bytes are on disk but the download is not done, so cleanup
        // throws and the saved state is kept.
        finish(id, apk, 2);
        assertThrows(DownloadIncompleteException.class, () -> ud.cleanupStaleDownloads(dm, id));
        assertNotNull(ud.readState(id));
        finish(id, apk, 8);
        receive(DownloadManager.ACTION_DOWNLOAD_COMPLETE, id);
        // The receiver posts a notification tagged update-download-<id> with id 1, whose content
        // intent opens the pending update.
        Notification notification = notification(id);
        assertEquals("com.norlator.pixel_bean.OPEN_PENDING_UPDATE",
                shadowOf(notification.contentIntent).getSavedIntent().getAction());

        File verified = new File(ctx.getCacheDir(), "verified-updates/Healing-102-" + id + ".apk");
        // The package info is registered by path before the copy exists; the shadow answers
        // getPackageArchiveInfo by path, not by file content.
        archive(verified, 102, new Signature[]{OLD}, null);
        assertEquals(verified, ud.cleanupStaleDownloads(dm, id));
        assertArrayEquals(apk, Files.readAllBytes(verified.toPath()));
        // The verified copy is left without owner write permission.
        assertFalse(Files.getPosixFilePermissions(verified.toPath()).contains(PosixFilePermission.OWNER_WRITE));
        assertNull(notification(id));

        long badHash = ud.enqueueUpdate(dm, update(null));
        // Seed 9 gives bytes whose hash differs from apkSha, so verification fails although the
        // download succeeded.
        finish(badHash, bytes(2000, 9), 8);
        long failed = ud.enqueueUpdate(dm, update(null));
        // Status 16 is FAILED and no file is written.
        finish(failed, null, 16);
        for (long bad : new long[]{badHash, failed}) {
            // Both bad cases are expected to throw and leave no download, no state and no verified
            // copy behind.
            assertThrows(IllegalStateException.class, () -> ud.cleanupStaleDownloads(dm, bad));
            assertNull(uri(bad));
            assertFalse(ud.stateFile(bad).getBaseFile().exists());
            assertFalse(new File(ctx.getCacheDir(), "verified-updates/Healing-102-" + bad + ".apk").exists());
        }
    }

    @Test
    public void verifyApkSignerRules() throws Exception {
        File file = new File(ctx.getCacheDir(), "update.apk");
        Files.write(file.toPath(), apk);
        ApkMeta meta = new ApkMeta(102, apk.length, apkSha);
        // Same single signer as the installed app: accepted.
        archive(file, 102, new Signature[]{OLD}, null);
        ud.verifyApk(file, meta);
        // A new signer whose history runs OLD→NEW is accepted as a rotation from the installed
        // signer.
        archive(file, 102, new Signature[]{NEW}, new Signature[]{OLD, NEW});
        ud.verifyApk(file, meta);
        // NEW alone, with no history back to OLD, is rejected.
        archive(file, 102, new Signature[]{NEW}, null);
        assertThrows(IllegalArgumentException.class, () -> ud.verifyApk(file, meta));
        // Two current signers are rejected even though OLD is one of them.
        archive(file, 102, new Signature[]{OLD, NEW}, null);
        assertThrows(IllegalArgumentException.class, () -> ud.verifyApk(file, meta));
        // Version 101 does not match the expected 102, so the archive is rejected despite the
        // right signer.
        archive(file, 101, new Signature[]{OLD}, null);
        assertThrows(IllegalArgumentException.class, () -> ud.verifyApk(file, meta));
    }

    @Test
    public void cleanUpKeepsActiveAndNewerFilesAndRemoveUpdateDropsAll() throws Exception {
        // The third argument differs between downloads (99 here, 101 below) and decides which ones
        // cleanup treats as stale.
        long old = ud.enqueueDownload(dm, "https://example.com/old", 99);
        File oldFile = finish(old, bytes(10, 4), 8);
        long newer = ud.enqueueDownload(dm, "https://example.com/newer", 101);
        File newerFile = finish(newer, bytes(20, 5), 16);
        // A running update with saved state; both cleanup passes must leave its file alone.
        File runningFile = finish(ud.enqueueUpdate(dm, update(null)), bytes(5, 6), 2);
        long chain = ud.enqueueUpdate(dm, chainUpdate(1500, 200));
        // The first patch of a chain, finished with saved state; it also survives both passes.
        File chainFile = finish(chain, bytes(7, 7), 8);

        Map result = HealingDownloadCleaner.cleanUp(ctx, dm, true);
        assertEquals(Arrays.asList(old), result.get("removedIds"));
        // The 10 bytes of oldFile, the only download removed.
        assertEquals(10L, result.get("removedBytes"));
        assertEquals(100L, result.get("installedVersion"));
        assertFalse(oldFile.exists());
        assertTrue(newerFile.exists() && runningFile.exists() && chainFile.exists());
        // The pass with false also removes the failed download enqueued with 101, which the first
        // pass kept.
        assertEquals(Arrays.asList(newer), HealingDownloadCleaner.cleanUp(ctx, dm, false).get("removedIds"));
        assertFalse(newerFile.exists());
        assertTrue(runningFile.exists() && chainFile.exists());

        // removeUpdate drops the download and the saved state together.
        ud.removeUpdate(dm, chain);
        assertNull(uri(chain));
        assertFalse(ud.stateFile(chain).getBaseFile().exists());
    }

    @Test
    public void receiverIgnoresIdZeroStartsPatchWorkAndDropsStaleUpdates() throws Exception {
        // The shadow is reset so the next enqueued update gets id 0 again, the id the receiver
        // ignores.
        ShadowDownloadManager.reset();
        long zero = ud.enqueueUpdate(dm, update(null));
        finish(zero, apk, 8);
        receive(DownloadManager.ACTION_DOWNLOAD_COMPLETE, zero);
        // No notification for id 0, although the download finished with valid bytes.
        assertNull(notification(zero));

        // A single 400-byte patch from the installed version; patch() gives it baseSha as its own
        // hash, which the seeded bytes do not match.
        long patch = ud.enqueueUpdate(dm, update(List.of(patch(100, 3000, baseSha, 400, "https://example.com/p"))));
        finish(patch, bytes(400, 8), 8);
        receive(DownloadManager.ACTION_DOWNLOAD_COMPLETE, patch);
        // The completion broadcast for a patch starts its patch work instead of posting a
        // notification.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(ctx)
                .getWorkInfosForUniqueWork("update-patch-" + patch).get().get(0).getState());
        long full = ud.readState(patch).getLong("activeId");
        assertEquals(FULL_URL, uri(full));

        // A download with no saved update state; it is still expected to be removed once the app
        // is replaced.
        long orphan = ud.enqueueDownload(dm, "https://example.com/orphan", 103);
        setInstalled(102);
        // The id -1 extra is unused; the package-replaced broadcast carries no download.
        receive(Intent.ACTION_MY_PACKAGE_REPLACED, -1);
        for (long id : new long[]{zero, patch}) {
            assertFalse(ud.stateFile(id).getBaseFile().exists());
        }
        assertNull(uri(zero));
        assertNull(uri(full));
        assertNull(uri(orphan));
    }

    @Test
    public void workerFallsBackToFullDownloadWithoutNativePatcher() throws Exception {
        byte[] patchBytes = bytes(400, 8);
        Map<String, Object> patch = patch(100, 3000, baseSha, 400, "https://example.com/p");
        // The patch hash now matches its bytes, so the fallback is caused only by the missing
        // native patcher.
        patch.put("sha256", sha(patchBytes));
        long id = ud.enqueueUpdate(dm, update(List.of(patch)));
        finish(id, patchBytes, 8);
        assertEquals(Result.success(), worker(ids(id), 0).doWork());
        JSONObject state = ud.readState(id);
        assertFalse(state.has("patch"));
        assertEquals(FULL_URL, uri(state.getLong("activeId")));
        assertNull(uri(id));
        // The worker's intermediate .download file in verified-updates is removed too.
        assertFalse(new File(ctx.getCacheDir(), "verified-updates/Healing-102-" + id + ".download").exists());
    }

    @Test
    public void workerFailsOnBadInputAndRetriesThenRemoves() throws Exception {
        // Input with only updateId 5, for which nothing is saved, fails outright rather than
        // retrying.
        assertEquals(Result.failure(), worker(new Data.Builder().putInt("updateId", 5).build(), 0).doWork());
        long id = ud.enqueueUpdate(dm, update(List.of(patch(100, 3000, baseSha, 400, "https://example.com/p"))));
        // The patch never finished and the fallback download cannot start, so the step throws.
        ud.writeState(id, ud.readState(id).put("url", "http://example.com/app.apk"));
        // Run attempt 1 asks for a retry and keeps the state.
        assertEquals(Result.retry(), worker(ids(id), 1).doWork());
        assertNotNull(ud.readState(id));
        // Run attempt 2 gives up: failure, and both the state and the download are removed.
        assertEquals(Result.failure(), worker(ids(id), 2).doWork());
        assertFalse(ud.stateFile(id).getBaseFile().exists());
        assertNull(uri(id));
    }

    /**
     * Mixes a Long version, an int size, upper-case hex and a padded name, which enqueueUpdate is
     * expected to accept and normalise.
     */
    Map<String, Object> update(List<Object> patches) {
        Map<String, Object> map = new HashMap<>();
        map.put("url", FULL_URL);
        map.put("versionCode", 102L);
        map.put("sizeBytes", apk.length);
        map.put("sha256", apkSha.toUpperCase());
        map.put("versionName", " v102\n");
        if (patches != null) {
            map.put("patches", patches);
        }
        return map;
    }

    /** Patches to 102: A→T of directSize, B→T of bToT; history 101 (B) holds A→B of 300 bytes. */
    Map<String, Object> chainUpdate(int directSize, int bToT) {
        Map<String, Object> map = update(List.of(patch(100, 3000, baseSha, directSize, "https://example.com/a-t"),
                patch(101, 2500, shaB, bToT, "https://example.com/b-t")));
        // A mutable list, so patchChainSearchRules can append another history entry.
        map.put("patchHistory", new ArrayList<>(List.of(history(101, 2500, shaB, 300))));
        return map;
    }

    Map<String, Object> history(long version, long size, String sha, int patchSize) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("versionCode", version);
        entry.put("sizeBytes", size);
        entry.put("sha256", sha);
        // Every history entry offers exactly one patch, from installed version 100 at the a-b url,
        // whatever its own version.
        entry.put("patches", List.of(patch(100, 3000, baseSha, patchSize, "https://example.com/a-b")));
        return entry;
    }

    static Map<String, Object> patch(long baseVersion, int baseSize, String baseSha, int size, String url) {
        Map<String, Object> map = new HashMap<>();
        map.put("format", "hdiff-v1");
        map.put("baseVersionCode", baseVersion);
        map.put("baseSizeBytes", baseSize);
        map.put("baseSha256", baseSha);
        map.put("sizeBytes", size);
        // The patch's own hash is set to the base hash, not to any patch bytes; tests that need a
        // matching hash override it.
        map.put("sha256", baseSha.toUpperCase());
        map.put("url", url);
        return map;
    }

    static Map<String, Object> status(String state, long done, long total) {
        // done and total are long, so the values box to Long and the map equals what
        // getDownloadStatus returns; int literals such as 700 widen here.
        return Map.of("state", state, "bytesDownloaded", done, "totalBytes", total);
    }

    void setInstalled(long version) {
        // Edits the installed package's info in place, so later PackageManager lookups see the new
        // version.
        PackageInfo info = shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName());
        info.setLongVersionCode(version);
        // OLD alone with no past certificates, the signer every verification compares against.
        info.signingInfo = signing(new Signature[]{OLD}, null);
    }

    void archive(File file, long version, Signature[] signers, Signature[] history) {
        PackageInfo info = new PackageInfo();
        info.packageName = ctx.getPackageName();
        info.setLongVersionCode(version);
        info.signingInfo = signing(signers, history);
        // Registers what PackageManager.getPackageArchiveInfo returns for this path; the file's
        // bytes play no part in it.
        shadowOf(ctx.getPackageManager()).setPackageArchiveInfo(file.getPath(), info);
    }

    static SigningInfo signing(Signature[] signers, Signature[] history) {
        SigningInfo info = new SigningInfo();
        ShadowSigningInfo shadow = Shadow.extract(info);
        shadow.setSignatures(signers);
        // A null history means no rotation lineage.
        shadow.setPastSigningCertificates(history);
        return info;
    }

    ShadowDownloadManager.ShadowRequest request(long id) {
        return Shadow.extract(shadowOf(dm).getRequest(id));
    }

    /** Sets the download's status and, given data, writes its destination file. */
    File finish(long id, byte[] data, int status) throws Exception {
        ShadowDownloadManager.ShadowRequest request = request(id);
        request.setStatus(status);
        // The destination the download was enqueued with, where the code under test looks for the
        // downloaded bytes.
        File file = new File(request.getDestination().getPath());
        if (data != null) {
            // With null data nothing is written, so a failed download has no file.
            Files.write(file.toPath(), data);
        }
        return file;
    }

    /** The download's uri, or null when the download is gone. */
    String uri(long id) {
        try (Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id))) {
            // A removed download gives an empty cursor and therefore null.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("uri")) : null;
        }
    }

    void receive(String action, long id) {
        // The id extra is added even for package-replaced, where -1 marks it as meaningless.
        new UpdateDownloadReceiver().onReceive(ctx, new Intent(action).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    Notification notification(long id) {
        // Null once the notification has been cancelled or was never posted.
        return shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification("update-download-" + id, 1);
    }

    static Data ids(long id) {
        // Both ids are equal, as for a first patch step whose active download is the update's own.
        return new Data.Builder().putLong("updateId", id).putLong("activeDownloadId", id).build();
    }

    PatchUpdateWorker worker(Data input, int attempt) {
        return TestWorkerBuilder.from(ctx, PatchUpdateWorker.class, new SynchronousExecutor())
                .setInputData(input).setRunAttemptCount(attempt).build();
    }

    static byte[] bytes(int size, int seed) {
        byte[] bytes = new byte[size];
        new Random(seed).nextBytes(bytes);
        return bytes;
    }

    static String sha(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            // Two lower-case hex digits per byte, 64 characters in all, the form the state and
            // announcements compare against.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
