/*
 * Downloads an app update through Android's DownloadManager, either as the full APK or as a chain
 * of up to four binary patches applied to the installed APK, and checks the resulting APK before
 * handing it out. Each update is keyed by the id of its first enqueued download, and a JSON state
 * file, replaced atomically, records the target version, size and SHA-256, the download currently
 * in flight ("activeId") and patch progress. enqueueUpdate creates that state, continueHealing
 * applies one patch step at a time and enqueues the next, cleanupStaleDownloads returns the
 * verified APK, getDownloadStatus reports progress and cleanupStaleDownloadsFiles removes
 * leftovers. The entry points that change downloads or state files hold
 * HealingDownloadCleaner.lock while they do so. A failure on the patch path usually ends in
 * replaceDownload, which restarts the update as a full download.
 */
package unnamed;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.AtomicFile;

import com.norlator.pixel_bean.ApkPatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.Charsets;

/**
 * Downloads app updates through the DownloadManager, optionally as a chain of patches,
 * and verifies the resulting APK. Every download keeps its state in a JSON file.
 */
public final class UpdateDownloader {
    /**
     * Patch engine used by continueHealing to turn a base APK plus a patch file into the next APK;
     * the constructor always sets it to the ApkPatch singleton.
     */
    public final ApkPatch apkPatch;
    public final Context context;

    public UpdateDownloader(Context context) {
        ApkPatch patch = ApkPatch.INSTANCE;
        // getClass() serves as a null check, so a null context throws before anything is stored.
        context.getClass();
        this.context = context;
        this.apkPatch = patch;
    }

    /** Reads package name, version code and SHA-256 digests of the signers. */
    public static AppVersionInfo buildVersionInfo(PackageInfo info) throws IOException, NoSuchAlgorithmException {
        // The SDK level is read once and decides both where the signers come from and whether the
        // long version code is available.
        int sdk = Build.VERSION.SDK_INT;
        Set signers;
        // From API 28 the signers come from SigningInfo; a null SigningInfo gives an empty set,
        // because signatureDigests maps a null array to no signers.
        if (sdk >= Build.VERSION_CODES.P) {
            SigningInfo signingInfo = info.signingInfo;
            signers = signatureDigests(signingInfo != null ? signingInfo.getApkContentsSigners() : null);
        } else {
            signers = signatureDigests(info.signatures);
        }
        Set signingHistory;
        // Signing history is only recorded for a single signer, since the certificate history is
        // read only when hasMultipleSigners is false; otherwise it is empty, which makes the
        // key-rotation branch in verifyApk unreachable for multi-signer packages.
        if (sdk >= Build.VERSION_CODES.P && info.signingInfo != null && !info.signingInfo.hasMultipleSigners()) {
            signingHistory = signatureDigests(info.signingInfo.getSigningCertificateHistory());
        } else {
            signingHistory = EmptySet.INSTANCE;
        }
        // requireNonNull throws when the package name is missing; before API 28 the int
        // versionCode is widened to long.
        return new AppVersionInfo(Objects.requireNonNull(info.packageName),
                sdk >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode, signers, signingHistory);
    }

    /** Hex SHA-256 digest of every signing certificate. */
    public static final Set signatureDigests(Signature[] signatures) throws IOException, NoSuchAlgorithmException {
        // A null array is treated as "no signers", so the result is then an empty set rather than
        // an exception.
        if (signatures == null) {
            signatures = new Signature[0];
        }
        ArrayList digests = new ArrayList<>(signatures.length);
        for (Signature signature : signatures) {
            // A fresh MessageDigest is taken for each certificate, so no digest state carries over
            // between signers.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
            // The digest bytes are joined with no separator through the UpdateLambdas(2)
            // formatter; findPatchChain builds the installed APK's hash string the same way.
            digests.add(ArrayUtils.joinToString(digest, "", new UpdateLambdas(2), 30));
        }
        // Turning the list into a set drops duplicate certificates and makes the comparison in
        // verifyApk independent of order.
        return CollectionUtils.toSet(digests);
    }

    /**
     * State files live under the no-backup directory, so the platform's auto backup does not carry
     * them to another device.
     */
    public final File getVerificationDir() {
        return new File(context.getNoBackupFilesDir(), "update-verification");
    }

    /**
     * A patch can only be applied to a single file, so a split install (any splitSourceDirs)
     * returns null, as does a missing or non-regular source file; callers take null as "patching
     * not possible".
     */
    public final File getInstalledApkFile() {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        String[] splitSourceDirs = applicationInfo.splitSourceDirs;
        if (splitSourceDirs != null && splitSourceDirs.length != 0) {
            return null;
        }
        String sourceDir = applicationInfo.sourceDir;
        if (sourceDir == null) {
            return null;
        }
        File file = new File(sourceDir);
        if (file.isFile()) {
            return file;
        }
        return null;
    }

    /**
     * Output path for a verified or patched APK, e.g. version 42 of update 7 gives
     * cache/verified-updates/Healing-42-7.apk; the trailing id is what deleteVerifiedFiles matches
     * on. When the directory can't be created the failure is reported and null is returned.
     */
    public final File getVerifiedApkFile(long id, ApkMeta apkMeta) {
        File dir = new File(context.getCacheDir(), "verified-updates");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.checkFailed("Check failed.");
            return null;
        }
        return new File(dir, "Healing-" + apkMeta.versionCode + "-" + id + ".apk");
    }

    public final AtomicFile stateFile(long id) {
        // The state id is the id of the update's first download, so the file is named after it,
        // e.g. 7.json.
        return new AtomicFile(new File(getVerificationDir(), id + ".json"));
    }

    /**
     * Returns the state only when it passes every check; callers use both an exception (e.g. a
     * missing file from readFully) and a null result as "no usable state".
     */
    public final JSONObject readState(long id)
            throws IOException, JSONException {
        byte[] bytes = stateFile(id).readFully();
        bytes.getClass();
        Charset charset = Charsets.UTF_8;
        JSONObject state = new JSONObject(new String(bytes, charset));
        // optInt gives 0 for a missing key, so a state file without the policy value 2 that
        // enqueueUpdate writes is rejected.
        if (state.optInt("installPolicy") != 2) {
            Logger.checkFailed("下载任务需要重新创建");
            return null;
        }
        long version = state.getLong("version");
        long size = state.getLong("size");
        String sha256 = state.getString("sha256");
        sha256.getClass();
        // Version and size must be positive; zero, which enqueueUpdate stores when the update map
        // lacks them, fails here.
        if (version <= 0 || size <= 0) {
            Logger.requireFailed("更新校验信息无效");
            return null;
        }
        // The digest must be exactly 64 hex characters in either case.
        Pattern pattern = Pattern.compile("[0-9a-fA-F]{64}");
        pattern.getClass();
        if (pattern.matcher(sha256).matches()) {
            return state;
        }
        Logger.requireFailed("更新校验信息无效");
        return null;
    }

    public final void writeState(long id, JSONObject state) throws IOException {
        // The directory is created on first write; if that fails the failure is reported and
        // nothing is written.
        if (!getVerificationDir().isDirectory() && !getVerificationDir().mkdirs()) {
            Logger.checkFailed("Check failed.");
            return;
        }
        AtomicFile file = stateFile(id);
        // AtomicFile writes to a side file and only replaces the real file in finishWrite, so a
        // reader never sees half a state.
        FileOutputStream stream = file.startWrite();
        try {
            String json = state.toString();
            byte[] bytes = json.getBytes(Charsets.UTF_8);
            stream.write(bytes);
            file.finishWrite(stream);
        } catch (Exception e) {
            // failWrite discards the partial side file and the old state remains; the exception is
            // then rethrown to the caller.
            file.failWrite(stream);
            throw e;
        }
    }

    public final void cleanup(long id, boolean deleteFiles) {
        // Cancels the notification tagged "update-download-<id>" with id 1, deletes the state file
        // and optionally every cached file of the update; DownloadManager entries are left for the
        // caller to remove.
        context.getSystemService(NotificationManager.class).cancel("update-download-" + id, 1);
        stateFile(id).delete();
        if (deleteFiles) {
            deleteVerifiedFiles(id);
        }
    }

    /** Finds the state id whose current download is {@code activeId}. */
    public final Long findIdForActiveId(long activeId) {
        // Scans the state directory; a missing or unreadable directory yields null.
        File[] listFiles = getVerificationDir().listFiles();
        if (listFiles == null) {
            return null;
        }
        // The file array is wrapped in a lazy sequence that goes through a filter, a map and a
        // second filter, and each surviving element is used as a Number holding a candidate state
        // id.
        LazySequence files = listFiles.length == 0 ? EmptySequence.INSTANCE : new ArraySequence(0, listFiles);
        FilteredSequence stateFiles = new FilteredSequence(files, true, new UpdateLambdas(3));
        MappedSequence names = new MappedSequence(stateFiles, new UpdateLambdas(4));
        FilteredSequence ids = new FilteredSequence(names, false, new SharedLambdas(9));
        FilteredIterator iterator = new FilteredIterator(ids);
        while (iterator.hasNext()) {
            Object candidate = iterator.next();
            // getActiveId falls back to the candidate itself when its state can't be read, so a
            // state id equal to activeId matches even for a broken state file. The first match
            // wins.
            if (getActiveId(((Number) candidate).longValue()) == activeId) {
                return (Long) candidate;
            }
        }
        return null;
    }

    /**
     * Any failure, including a missing file or a null state from readState, gives back the id
     * itself, which is also the activeId of a plain full download.
     */
    public final long getActiveId(long id) {
        try {
            return readState(id).optLong("activeId", id);
        } catch (Exception e) {
            return id;
        }
    }

    /**
     * Lists unprepared patch chains as pairs of the active download id and the file name
     * of the intermediate APK the current step starts from (null for the first step).
     */
    public final ArrayList listPendingPatchSteps() {
        // Only states with a "chain" array are listed, i.e. multi-step patch updates; a
        // single-patch state has no chain and is skipped.
        File[] files = getVerificationDir().listFiles();
        if (files == null) {
            files = new File[0];
        }
        ArrayList result = new ArrayList<>();
        for (File file : files) {
            String name = file.getName();
            name.getClass();
            // Non-numeric file names are ignored; removeExtension turns "7.json" into "7".
            Long parsedId = StringNumbers.toLongOrNull(StringUtils.removeExtension(name));
            Pair entry = null;
            if (parsedId != null) {
                long stateId = parsedId;
                try {
                    JSONObject state = readState(stateId);
                    JSONArray chain = state.optJSONArray("chain");
                    if (chain != null) {
                        int step = state.optInt("patchStep");
                        // A step index outside the chain, or a state already marked prepared, has
                        // nothing left to do.
                        if (step >= 0 && step < chain.length() && !state.optBoolean("prepared")) {
                            String baseFileName;
                            if (step == 0) {
                                baseFileName = null;
                            } else {
                                // A later step starts from the output of the previous one, named
                                // after that step's target version; e.g. step 2 of update 7 whose
                                // step-1 entry has version 41 gives "Healing-41-7.apk".
                                baseFileName = "Healing-" + chain.getJSONObject(step - 1).getLong("version") + "-"
                                        + stateId + ".apk";
                            }
                            // Falls back to the state id, which is the download id for a state
                            // that never moved on.
                            Long activeId = state.optLong("activeId", stateId);
                            entry = new Pair(activeId, baseFileName);
                        }
                    }
                } catch (Exception e) {
                    // unreadable state files are skipped
                }
            }
            if (entry != null) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Rebuilds the patch steps from a saved state and rejects chains that don't hold together;
     * every rejection is reported through Logger.requireFailed and returns null.
     */
    public static List parsePatchChain(JSONObject state, ApkMeta target)
            throws JSONException {
        JSONArray chain = state.optJSONArray("chain");
        // Without "chain" the state describes a single patch straight to the target, giving a
        // one-step list.
        if (chain == null) {
            JSONObject patchJson = state.getJSONObject("patch");
            patchJson.getClass();
            PatchInfo patch = AppHelpers.parsePatchJson(patchJson, target);
            if (patch == null) {
                Logger.requireFailed("Required value was null.");
                return null;
            }
            return UpdateUtils.listOf(new PatchStep(patch, target));
        }
        int length = chain.length();
        // A saved chain must have 2 to 4 entries; longer or shorter arrays fall through to the
        // failure at the end.
        if (2 <= length && length < 5) {
            IntRange indices = RangeUtils.until(0, chain.length());
            ArrayList steps = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(indices));
            Iterator iterator = indices.iterator();
            while (true) {
                IntRangeIterator rangeIterator = (IntRangeIterator) iterator;
                if (!rangeIterator.hasNext) {
                    break;
                }
                JSONObject item = chain.getJSONObject(rangeIterator.nextInt());
                item.getClass();
                long version = item.getLong("version");
                long size = item.getLong("size");
                String sha256 = item.getString("sha256");
                sha256.getClass();
                // Digests are lowercased so the ApkMeta comparisons below do not depend on case.
                String normalizedSha256 = sha256.toLowerCase(Locale.ROOT);
                normalizedSha256.getClass();
                ApkMeta stepTarget = new ApkMeta(version, size, normalizedSha256);
                JSONObject patchJson = item.getJSONObject("patch");
                patchJson.getClass();
                PatchInfo patch = AppHelpers.parsePatchJson(patchJson, stepTarget);
                if (patch == null) {
                    Logger.requireFailed("Required value was null.");
                    return null;
                }
                steps.add(new PatchStep(patch, stepTarget));
            }
            if (steps.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            // The last step has to produce the announced APK.
            ApkMeta lastTarget = ((PatchStep) steps.get(steps.size() - 1)).target;
            // The target digest is lowercased the same way, so a state written with upper-case hex
            // still matches the chain's last step.
            String normalizedSha256 = target.sha256.toLowerCase(Locale.ROOT);
            normalizedSha256.getClass();
            if (!lastTarget.equals(new ApkMeta(target.versionCode, target.sizeBytes, normalizedSha256))) {
                Logger.requireFailed("Failed requirement.");
                return null;
            }
            // Each step has to start from the APK the previous step produced.
            Iterator stepIterator = steps.iterator();
            Collection pairs;
            if (!stepIterator.hasNext()) {
                pairs = EmptyList.INSTANCE;
            } else {
                // Builds consecutive pairs, e.g. steps A, B, C give (A, B) and (B, C).
                ArrayList adjacent = new ArrayList<>();
                Object previous = stepIterator.next();
                while (stepIterator.hasNext()) {
                    Object current = stepIterator.next();
                    adjacent.add(new Pair(previous, current));
                    previous = current;
                }
                pairs = adjacent;
            }
            for (Pair pair : (Collection<Pair>) pairs) {
                if (!((PatchStep) pair.first).target.equals(((PatchStep) pair.second).base)) {
                    Logger.requireFailed("Failed requirement.");
                    return null;
                }
            }
            // Total bytes to download across all patches.
            long total = 0L;
            for (int i = 0; i < steps.size(); i++) {
                total += ((PatchStep) steps.get(i)).patch.patchSize;
            }
            // The chain is accepted only when it is strictly smaller than the full APK, e.g.
            // patches of 3 and 4 MB against a 20 MB APK pass, 12 and 10 MB do not.
            if (total < target.sizeBytes) {
                return steps;
            }
            Logger.requireFailed("Failed requirement.");
            return null;
        }
        Logger.requireFailed("Failed requirement.");
        return null;
    }

    /**
     * Picks the cheapest chain of at most four patches that leads from the installed APK to
     * {@code target}, or an empty list when there is none.
     */
    public final List findPatchChain(Map map, ApkMeta target)
            throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // Split installs or a missing APK get an empty list, which enqueueUpdate treats as
        // "download the full APK".
        File installedApk = getInstalledApkFile();
        EmptyList empty = EmptyList.INSTANCE;
        if (installedApk == null) {
            return empty;
        }
        long installedVersion = getInstalledVersion().versionCode;
        long installedSize = installedApk.length();
        // "patches" lists patches straight to the target; "patchHistory" lists older releases
        // whose own patches can serve as intermediate steps.
        Object patches = map.get("patches");
        Object patchHistory = map.get("patchHistory");
        String sha256 = target.sha256;
        String normalizedSha256 = sha256.toLowerCase(Locale.ROOT);
        normalizedSha256.getClass();
        ApkMeta normalizedTarget = new ApkMeta(target.versionCode, target.sizeBytes, normalizedSha256);
        List candidates = PatchParser.parsePatches(patches, normalizedTarget);
        // History entries are only looked at when the update lists at least one direct patch.
        if (!candidates.isEmpty()) {
            List historyList = patchHistory instanceof List ? (List) patchHistory : null;
            // At most the first 50 history entries are considered.
            Iterable recent = historyList != null ? CollectionUtils.take(50, historyList) : null;
            Iterable entries = recent == null ? empty : recent;
            ArrayList historical = new ArrayList<>();
            for (Object entry : entries) {
                Map entryMap = entry instanceof Map ? (Map) entry : null;
                List entryPatches;
                if (entryMap == null) {
                    entryPatches = empty;
                } else {
                    try {
                        Object versionValue = entryMap.get("versionCode");
                        long versionCode;
                        // Only Integer or Long values are accepted; any other type, a null or a
                        // missing digest throws and the catch below drops that one entry.
                        if (versionValue instanceof Integer) {
                            versionCode = ((Number) versionValue).intValue();
                        } else {
                            if (!(versionValue instanceof Long)) {
                                throw new IllegalStateException("invalid APK metadata integer");
                            }
                            versionCode = ((Number) versionValue).longValue();
                        }
                        Object sizeValue = entryMap.get("sizeBytes");
                        long sizeBytes;
                        if (sizeValue instanceof Integer) {
                            sizeBytes = ((Number) sizeValue).intValue();
                        } else {
                            if (!(sizeValue instanceof Long)) {
                                throw new IllegalStateException("invalid APK metadata integer");
                            }
                            sizeBytes = ((Number) sizeValue).longValue();
                        }
                        String entrySha = ((String) entryMap.get("sha256")).toLowerCase(Locale.ROOT);
                        ApkMeta entryMeta = new ApkMeta(versionCode, sizeBytes, entrySha);
                        // Entries at or above the target version can't be intermediate steps and
                        // contribute nothing.
                        entryPatches = versionCode >= normalizedTarget.versionCode ? empty
                                : PatchParser.parsePatches(entryMap.get("patches"), entryMeta);
                    } catch (Exception e) {
                        entryPatches = empty;
                    }
                }
                MutableCollectionUtils.addAll(historical, entryPatches);
            }
            // Direct patches come first in the candidate list, ahead of the historical ones.
            candidates = CollectionUtils.plus(candidates, historical);
        }
        // The installed APK is hashed only once a candidate's base matches its version and size;
        // the search for that first match then decides the result, and with no match the result is
        // empty.
        for (Object candidate : candidates) {
            PatchInfo patch = ((PatchStep) candidate).patch;
            if (patch.baseVersionCode == installedVersion && patch.baseSize == installedSize) {
                String installedSha;
                try (FileInputStream stream = new FileInputStream(installedApk)) {
                    MessageDigest digest = MessageDigest.getInstance("SHA-256");
                    // The APK is hashed in 64 KiB chunks so it is never held in memory whole.
                    byte[] buffer = new byte[65536];
                    while (true) {
                        int read = stream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        digest.update(buffer, 0, read);
                    }
                    installedSha = ArrayUtils.joinToString(digest.digest(), "", new UpdateLambdas(2), 30);
                }
                // Non-positive version or size, or a hash that isn't 64 hex characters, is
                // reported and gives null rather than an empty list.
                if (installedVersion > 0L && installedSize > 0L) {
                    Pattern pattern = Pattern.compile("[0-9a-fA-F]{64}");
                    pattern.getClass();
                    if (pattern.matcher(installedSha).matches()) {
                        Locale locale = Locale.ROOT;
                        ApkMeta goal = new ApkMeta(target.versionCode, target.sizeBytes, sha256.toLowerCase(locale));
                        // The search starts from the installed APK at zero cost.
                        Map frontier = Collections.singletonMap(
                                new ApkMeta(installedVersion, installedSize, installedSha.toLowerCase(locale)),
                                new PathCost(0L, empty));
                        PathCost best = null;
                        // Breadth-first search over at most four patch steps, keeping the cheapest path per APK.
                        for (int depth = 0; depth < 4; depth++) {
                            LinkedHashMap next = new LinkedHashMap<>();
                            for (PatchStep step : (List<PatchStep>) candidates) {
                                PathCost from = (PathCost) frontier.get(step.base);
                                if (from != null) {
                                    long cost = from.totalBytes + step.patch.patchSize;
                                    // A path is only extended while it costs less than the best
                                    // chain found so far or, before one is found, less than the
                                    // full APK. E.g. a 20 MB target with patches installed→A of 5
                                    // MB and A→target of 6 MB: A is reached at cost 5, the target
                                    // at 11, which becomes best.
                                    if (cost < (best != null ? best.totalBytes : target.sizeBytes)) {
                                        ArrayList path = new ArrayList<>(from.steps.size() + 1);
                                        path.addAll(from.steps);
                                        path.add(step);
                                        PathCost reached = new PathCost(cost, path);
                                        // The cost test above already ensures a new path to the
                                        // goal is cheaper than the previous best.
                                        if (step.target.equals(goal)) {
                                            best = reached;
                                        } else {
                                            // Among paths reaching the same intermediate APK in
                                            // this round, only the cheapest is kept.
                                            PathCost existing = (PathCost) next.get(step.target);
                                            if (cost < (existing != null ? existing.totalBytes : Long.MAX_VALUE)) {
                                                next.put(step.target, reached);
                                            }
                                        }
                                    }
                                }
                            }
                            // The frontier is replaced, not merged, so when a round reaches
                            // nothing new no longer path can exist.
                            if (next.isEmpty()) {
                                break;
                            }
                            frontier = next;
                        }
                        List bestSteps = best != null ? best.steps : null;
                        if (bestSteps != null) {
                            return bestSteps;
                        }
                        return empty;
                    }
                }
                Logger.requireFailed("更新校验信息无效");
                return null;
            }
        }
        return empty;
    }

    public final long enqueueDownload(DownloadManager downloadManager,
                                      String url,
                                      long versionCode) throws URISyntaxException {
        // The URL is checked before it is parsed or handed to DownloadManager.
        UrlValidator.validate(url);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("Healing Fun 新版本");
        request.setDescription("正在后台下载，可继续使用 App");
        request.setMimeType("application/octet-stream");
        // The platform allows hidden downloads only with the DOWNLOAD_WITHOUT_NOTIFICATION permission.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);
        String directory = Environment.DIRECTORY_DOWNLOADS;
        // Files go to the app's external Downloads directory; System.nanoTime keeps names distinct
        // between enqueues, and every patch step of an update is named with the final target
        // version passed in.
        request.setDestinationInExternalFilesDir(this.context, directory, "Healing-" + versionCode + "-" + System.nanoTime() + ".download");
        return downloadManager.enqueue(request);
    }

    public final void removeUpdate(DownloadManager downloadManager, long id) {
        synchronized (HealingDownloadCleaner.lock) {
            // Removes the current download and the first one (the same id when nothing moved on),
            // then the state and cached files.
            downloadManager.remove(getActiveId(id));
            downloadManager.remove(id);
            cleanup(id, true);
        }
    }

    public final void deleteVerifiedFiles(long id) {
        // Only the verified-updates cache is searched; the DownloadManager destination in external
        // storage is not touched here.
        File[] listFiles = new File(context.getCacheDir(), "verified-updates").listFiles();
        if (listFiles == null) {
            return;
        }
        ArrayList matching = new ArrayList();
        for (File file : listFiles) {
            String name = file.getName();
            name.getClass();
            // Matches by suffix, so update 7 matches Healing-41-7.apk and Healing-42-7.download
            // but not Healing-42-17.apk.
            if (name.endsWith("-" + id + ".apk") || name.endsWith("-" + id + ".download")) {
                matching.add(file);
            }
        }
        // Matches are collected first and deleted afterwards, and a failed delete is ignored.
        for (int i = 0; i < matching.size(); i++) {
            ((File) matching.get(i)).delete();
        }
    }

    public final long enqueueUpdate(DownloadManager downloadManager,
                                    Map map)
            throws PackageManager.NameNotFoundException, IOException, URISyntaxException,
            NoSuchAlgorithmException, JSONException {
        long downloadId;
        synchronized (HealingDownloadCleaner.lock) {
            // A missing or non-string URL aborts before anything is enqueued.
            Object urlValue = map.get("url");
            String url = urlValue instanceof String ? (String) urlValue : null;
            if (url == null) {
                throw new IllegalStateException("缺少更新地址");
            }
            UrlValidator.validate(url);

            Object versionValue = map.get("versionCode");
            Number versionNumber = versionValue instanceof Number ? (Number) versionValue : null;
            // Missing or non-numeric version and size become 0, and a missing digest becomes an
            // empty string.
            long versionCode = versionNumber != null ? versionNumber.longValue() : 0L;

            Object sizeValue = map.get("sizeBytes");
            Number sizeNumber = sizeValue instanceof Number ? (Number) sizeValue : null;
            long sizeBytes = sizeNumber != null ? sizeNumber.longValue() : 0L;

            Object shaValue = map.get("sha256");
            String sha256 = shaValue instanceof String ? (String) shaValue : null;

            final ApkMeta meta = new ApkMeta(versionCode, sizeBytes, sha256 != null ? sha256 : "");

            Object nameValue = map.get("versionName");
            String versionName = nameValue instanceof String ? (String) nameValue : null;
            if (versionName == null) {
                versionName = "";
            }

            // ISO control characters are removed, then the name is trimmed and cut to 24
            // characters before being stored.
            StringBuilder sb = new StringBuilder();
            int length = versionName.length();
            for (int i = 0; i < length; i++) {
                char charAt = versionName.charAt(i);
                if (!Character.isISOControl(charAt)) {
                    sb.append(charAt);
                }
            }
            String displayName = StringUtils.take(24, StringUtils.trim(sb.toString()).toString());

            // Only a version newer than the installed one is accepted.
            if (meta.versionCode <= getInstalledVersion().versionCode) {
                throw new IllegalArgumentException("更新版本必须高于已装版本");
            }

            List chain;
            // Any exception while looking for a patch chain falls back to a full download.
            try {
                chain = this.findPatchChain(map, meta);
            } catch (final Exception e) {
                chain = EmptyList.INSTANCE;
            }

            PatchStep firstStep = (PatchStep) (!chain.isEmpty() ? chain.get(0) : null);
            // With a chain the first download is the first patch; the full URL is still saved in
            // the state for the fallback in replaceDownload.
            downloadId = enqueueDownload(downloadManager, firstStep != null ? firstStep.patch.url : url, meta.versionCode);

            try {
                // installPolicy 2 is the value readState requires.
                JSONObject state = new JSONObject()
                        .put("url", url)
                        .put("version", meta.versionCode)
                        .put("name", displayName)
                        .put("size", meta.sizeBytes)
                        .put("sha256", meta.sha256)
                        .put("installPolicy", 2);

                // A one-step chain stores only "patch" and "activeId"; longer chains also store
                // every step and the progress counters that getDownloadStatus reads.
                if (!chain.isEmpty()) {
                    state.put("patch", ((PatchStep) CollectionUtils.first(chain)).patch.toJson());
                    state.put("activeId", downloadId);

                    if (chain.size() > 1) {
                        ArrayList chainJson = new ArrayList(CollectionUtils.collectionSizeOrDefault(chain));
                        for (final Object step : chain) {
                            chainJson.add(((PatchStep) step).toJson());
                        }
                        state.put("chain", new JSONArray(chainJson));
                        state.put("patchStep", 0);

                        long patchTotal = 0L;
                        for (final Object step : chain) {
                            patchTotal += ((PatchStep) step).patch.patchSize;
                        }
                        // Sum of all patch sizes, used as the total for progress.
                        state.put("patchTotal", patchTotal);
                        state.put("patchBytesDone", 0);
                    }
                }

                // The state is keyed by the first download id, which enqueueUpdate also returns to
                // the caller.
                writeState(downloadId, state);
            } catch (final Exception e) {
                // A failed state write takes the download and any partial state file with it, so
                // no download is left without a state.
                downloadManager.remove(downloadId);
                stateFile(downloadId).delete();
                throw e;
            }
        }
        return downloadId;
    }

    /** Drops the patch state and restarts the update as a download of the full APK. */
    public final void replaceDownload(DownloadManager downloadManager,
                                      long id,
                                      JSONObject state,
                                      long oldDownloadId)
            throws IOException, URISyntaxException, JSONException {
        String url = state.getString("url");
        url.getClass();
        // The full download is enqueued before the state changes, so the state never points at a
        // download that doesn't exist.
        long downloadId = enqueueDownload(downloadManager, url, state.getLong("version"));
        try {
            // The caller's JSONObject is changed in place; all patch keys are dropped so the state
            // now describes a plain full download.
            state.remove("patch");
            state.remove("prepared");
            state.remove("chain");
            state.remove("patchStep");
            state.remove("patchTotal");
            state.remove("patchBytesDone");
            writeState(id, state.put("activeId", downloadId));
        } catch (Exception e) {
            // If the new state can't be written the new download is removed and the saved state
            // still refers to the old one.
            downloadManager.remove(downloadId);
            throw e;
        }
        try {
            // The old download is removed only after the state moved on, and cached files of the
            // update are deleted even if that removal throws.
            downloadManager.remove(oldDownloadId);
        } finally {
            deleteVerifiedFiles(id);
        }
    }

    /** Returns the verified APK of a finished update, copying it out of the download first when needed. */
    public final File cleanupStaleDownloads(DownloadManager downloadManager, long id) {
        try {
            synchronized (HealingDownloadCleaner.lock) {
                File file = null;
                // Set while a prepared patch result is checked; such a failure restarts a full download.
                boolean preparedPatch = false;
                try {
                    // The update's notification is dismissed before anything else happens.
                    context.getSystemService(NotificationManager.class).cancel("update-download-" + id, 1);
                    JSONObject state = readState(id);
                    long version = state.getLong("version");
                    ApkMeta apkMeta = new ApkMeta(version, state.getLong("size"),
                            Objects.requireNonNull(state.getString("sha256")));
                    // A patch update is complete only when continueHealing has marked it prepared;
                    // its patched APK already sits in the cache and only needs checking.
                    if (state.has("patch")) {
                        if (!state.optBoolean("prepared")) {
                            throw new DownloadIncompleteException();
                        }
                        preparedPatch = true;
                        file = getVerifiedApkFile(id, apkMeta);
                        verifyApk(file, apkMeta);
                        return file;
                    }
                    long activeId = state.optLong("activeId", id);
                    try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(activeId))) {
                        if (!cursor.moveToFirst()) {
                            // The active download no longer exists in DownloadManager, so the
                            // update can't finish.
                            throw new IllegalStateException("下载任务不存在");
                        }
                        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                        // Any status other than successful or failed throws
                        // DownloadIncompleteException, which the catch lets through without
                        // cleanup.
                        if (status != DownloadManager.STATUS_SUCCESSFUL) {
                            if (status != DownloadManager.STATUS_FAILED) {
                                throw new DownloadIncompleteException();
                            }
                            throw new IllegalStateException("下载失败");
                        }
                        // The finished download must come from the URL saved in the state.
                        if (!Objects2.areEqual(cursor.getString(cursor.getColumnIndexOrThrow("uri")),
                                state.getString("url"))) {
                            throw new IllegalStateException("下载地址不匹配");
                        }
                    }
                    File dir = new File(this.context.getCacheDir(), "verified-updates");
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    file = new File(dir, "Healing-" + version + "-" + id + ".apk");
                    // An older file of the same name is removed first so a stale APK is never
                    // returned.
                    if (file.exists() && !file.delete()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    try (ParcelFileDescriptor.AutoCloseInputStream input =
                                 new ParcelFileDescriptor.AutoCloseInputStream(downloadManager.openDownloadedFile(activeId));
                         FileOutputStream output = new FileOutputStream(file)) {
                        byte[] buffer = new byte[65536];
                        long copied = 0L;
                        while (true) {
                            int read = input.read(buffer);
                            if (read < 0) {
                                break;
                            }
                            copied += read;
                            // Copying stops as soon as more bytes arrive than the expected size,
                            // without reading the rest.
                            if (copied > apkMeta.sizeBytes) {
                                throw new IllegalArgumentException("安装包超过预期大小");
                            }
                            output.write(buffer, 0, read);
                        }
                    }
                    verifyApk(file, apkMeta);
                    // The verified APK is made read-only before it is returned.
                    if (!file.setReadOnly()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    return file;
                } catch (Exception e) {
                    // An unfinished download is rethrown untouched, leaving state and files for a
                    // later call.
                    if (e instanceof DownloadIncompleteException) {
                        throw e;
                    }
                    // A partial or rejected APK is deleted before further handling.
                    if (file != null) {
                        file.delete();
                    }
                    // A rejected patched APK of a still newer update restarts a full download and
                    // tells the caller through RedownloadStartedException; if the update is no
                    // longer newer, or the restart fails, the update is removed below.
                    if (preparedPatch) {
                        try {
                            JSONObject state = readState(id);
                            if (state.getLong("version") > getInstalledVersion().versionCode) {
                                replaceDownload(downloadManager, id, state, state.optLong("activeId", id));
                                throw new RedownloadStartedException("更新包需要重新下载，已自动继续");
                            }
                        } catch (RedownloadStartedException restarted) {
                            throw restarted;
                        } catch (Exception ignored) {
                            // fall through to removing the update
                        }
                    }
                    // Removes both downloads, the state and cached files, then rethrows the
                    // original error.
                    downloadManager.remove(getActiveId(id));
                    downloadManager.remove(id);
                    cleanup(id, true);
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw statement only satisfies the compiler, letting
            // checked exceptions escape without being declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Applies the downloaded patch of the current chain step. Any failure of the patch path
     * falls back to downloading the full APK.
     */
    public final void continueHealing(DownloadManager downloadManager,
                                      long id,
                                      Long expectedActiveId)
            throws PackageManager.NameNotFoundException, IOException, URISyntaxException,
            NoSuchAlgorithmException, JSONException {
        // Returns quietly when there is no usable state, no patch, or the patch result is already
        // prepared.
        synchronized (HealingDownloadCleaner.lock) {
            JSONObject state;
            try {
                state = readState(id);
            } catch (Exception e) {
                return;
            }
            if (!state.has("patch") || state.optBoolean("prepared")) {
                return;
            }
            final long version = state.getLong("version");
            final ApkMeta apkMeta = new ApkMeta(version, state.getLong("size"),
                    Objects.requireNonNull(state.getString("sha256")));
            long activeId = state.optLong("activeId", id);
            // A callback for an earlier download of this update is ignored once the state has
            // moved to a newer activeId.
            if (expectedActiveId != null && expectedActiveId.longValue() != activeId) {
                return;
            }
            // The installed app already reached the target, so the download and the update's files
            // are removed.
            if (version <= getInstalledVersion().versionCode) {
                downloadManager.remove(activeId);
                cleanup(id, true);
                return;
            }
            File patchFile = null;
            File outputFile = null;
            try {
                // A null chain or a patchStep outside it makes the next lines throw, which leads
                // into the full-download fallback below.
                List chain = parsePatchChain(state, apkMeta);
                int step = state.optInt("patchStep", 0);
                final PatchStep patchStep = (PatchStep) chain.get(step);
                PatchInfo patchInfo = patchStep.patch;
                AppVersionInfo installedVersion = getInstalledVersion();
                // The chain has to start from the version that is installed now.
                if (installedVersion.versionCode != ((PatchStep) CollectionUtils.first(chain)).base.versionCode) {
                    throw new IllegalStateException("Check failed.");
                }
                File baseFile;
                // Step 0 patches the installed APK; later steps patch the previous step's output,
                // named after this step's base version.
                if (step == 0) {
                    baseFile = getInstalledApkFile();
                    if (baseFile == null) {
                        throw new IllegalStateException("当前安装不支持差分");
                    }
                } else {
                    baseFile = getVerifiedApkFile(id, patchStep.base);
                }
                // The base is checked against its expected metadata before the patch is applied.
                UpdateUtils.verifyFile(baseFile, patchStep.base);
                DownloadManager.Query query = new DownloadManager.Query();
                long[] ids = new long[]{activeId};
                try (Cursor cursor = downloadManager.query(query.setFilterById(ids))) {
                    if (!cursor.moveToFirst()) {
                        throw new IllegalStateException("Check failed.");
                    }
                    int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                    // The method returns so that a later call can retry; anything but success falls back.
                    if (status == DownloadManager.STATUS_PENDING || status == DownloadManager.STATUS_RUNNING
                            || status == DownloadManager.STATUS_PAUSED) {
                        // The patch is still pending, running or paused.
                        return;
                    }
                    // A failed download goes to the fallback.
                    if (status != DownloadManager.STATUS_SUCCESSFUL) {
                        throw new IllegalStateException("Check failed.");
                    }
                    if (!Objects2.areEqual(cursor.getString(cursor.getColumnIndexOrThrow("uri")), patchInfo.url)) {
                        throw new IllegalStateException("Check failed.");
                    }
                }
                outputFile = getVerifiedApkFile(id, patchStep.target);
                // The patch is copied next to the output as a .download file named with the final
                // version and the update id, so deleteVerifiedFiles also finds it.
                patchFile = new File(outputFile.getParentFile(), "Healing-" + version + "-" + id + ".download");
                File parentFile = outputFile.getParentFile();
                parentFile.getClass();
                // Room for the patched APK, the patch itself and 16 MiB of headroom.
                if (parentFile.getUsableSpace() < patchStep.target.sizeBytes + patchInfo.patchSize + 16777216L) {
                    throw new IllegalStateException("Check failed.");
                }
                if (outputFile.exists() && !outputFile.delete()) {
                    throw new IllegalStateException("Check failed.");
                }
                try (ParcelFileDescriptor.AutoCloseInputStream input =
                             new ParcelFileDescriptor.AutoCloseInputStream(downloadManager.openDownloadedFile(activeId));
                     FileOutputStream output = new FileOutputStream(patchFile)) {
                    byte[] buffer = new byte[65536];
                    long copied = 0L;
                    while (true) {
                        int read = input.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        copied += read;
                        // Copying stops as soon as the patch exceeds its declared size.
                        if (copied > patchInfo.patchSize) {
                            throw new IllegalStateException("Check failed.");
                        }
                        output.write(buffer, 0, read);
                    }
                }
                // The patch file is checked against its own size and digest; the version passed is
                // the final target's.
                UpdateUtils.verifyFile(patchFile, new ApkMeta(apkMeta.versionCode, patchInfo.patchSize, patchInfo.patchSha256));
                // The expected output size is handed to applyPatch; a false result falls back to
                // the full download.
                if (!apkPatch.applyPatch(baseFile, patchFile, outputFile, patchStep.target.sizeBytes)) {
                    throw new IllegalStateException("Check failed.");
                }
                verifyApk(outputFile, patchStep.target);
                if (!outputFile.setReadOnly()) {
                    throw new IllegalStateException("Check failed.");
                }
                int nextStep = step + 1;
                PatchStep next = (nextStep >= 0 && nextStep < chain.size())
                        ? (PatchStep) chain.get(nextStep) : null;
                // After the last step the update is marked prepared, and cleanupStaleDownloads
                // then returns the patched APK.
                if (next == null) {
                    writeState(id, state.put("prepared", true));
                } else {
                    // Otherwise the next patch is enqueued and the state moves on to it; e.g. with
                    // patches of 3, 4 and 2 MB, finishing step 0 sets patchStep 1 and
                    // patchBytesDone 3 MB.
                    long nextDownloadId = enqueueDownload(downloadManager, next.patch.url, apkMeta.versionCode);
                    try {
                        JSONObject updated = state.put("activeId", nextDownloadId).put("patchStep", nextStep);
                        long bytesDone = 0L;
                        for (Object done : CollectionUtils.take(nextStep, chain)) {
                            bytesDone += ((PatchStep) done).patch.patchSize;
                        }
                        writeState(id, updated.put("patchBytesDone", bytesDone));
                    } catch (Exception e) {
                        // If the new state can't be written the new download is removed, so the
                        // state keeps referring to the current step.
                        downloadManager.remove(nextDownloadId);
                        throw e;
                    }
                }
                // An intermediate APK is deleted once the next one exists; the installed APK used
                // at step 0 is never touched.
                if (step > 0) {
                    try {
                        baseFile.delete();
                    } catch (Throwable ignored) {
                        // best effort
                    }
                }
                // The finished patch download is removed only when a next step replaced it.
                if (next != null) {
                    try {
                        downloadManager.remove(activeId);
                    } catch (Throwable ignored) {
                        // best effort
                    }
                }
            } catch (Exception | LinkageError e) {
                if (outputFile != null) {
                    outputFile.delete();
                }
                try {
                    // The patched output is deleted, then the update restarts as a full download
                    // and the method returns normally.
                    replaceDownload(downloadManager, id, state, activeId);
                } catch (Throwable t) {
                    // If even the restart fails, the patch file is deleted and the error is passed
                    // on.
                    if (patchFile != null) {
                        patchFile.delete();
                    }
                    throw t;
                }
                if (patchFile != null) {
                    patchFile.delete();
                }
                return;
            } catch (Throwable t) {
                // Errors not caught above delete the patch file and are rethrown without a
                // fallback.
                if (patchFile != null) {
                    patchFile.delete();
                }
                throw t;
            }
            // patchFile was always set when the try block ends normally, since the pending-status
            // return happens before it is assigned.
            patchFile.delete();
        }
    }

    /** Removes state files and downloads that no longer belong to a pending update. */
    public final void cleanupStaleDownloadsFiles(DownloadManager downloadManager, boolean schedulePatches)
            throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        synchronized (HealingDownloadCleaner.lock) {
            // The installed version is read once and used for every state below.
            long installedVersion = getInstalledVersion().versionCode;
            File[] listFiles = getVerificationDir().listFiles();

            if (listFiles != null) {
                ArrayList stateFiles = new ArrayList();
                for (File file : listFiles) {
                    String name = file.getName();
                    name.getClass();
                    // Only .json files are state files; other names are skipped.
                    if (name.endsWith(".json")) {
                        stateFiles.add(file);
                    }
                }
                for (int i = 0; i < stateFiles.size(); i++) {
                    String name = ((File) stateFiles.get(i)).getName();
                    name.getClass();
                    Long parsedId = StringNumbers.toLongOrNull(StringUtils.removeExtension(name));
                    if (parsedId == null) {
                        continue;
                    }
                    long stateId = parsedId;
                    boolean readable;
                    // A first read only decides whether the state file is readable at all.
                    try {
                        readState(stateId);
                        readable = true;
                    } catch (Exception e) {
                        readable = false;
                    }
                    // A state counts as stale unless it proves otherwise below, so any failure
                    // while reading it leads to removal.
                    boolean stale = true;
                    try {
                        JSONObject state = readState(stateId);
                        DownloadManager.Query query = new DownloadManager.Query();
                        long activeId = state.optLong("activeId", stateId);
                        boolean downloadExists;
                        try (Cursor cursor = downloadManager.query(query.setFilterById(activeId))) {
                            downloadExists = cursor.moveToFirst();
                        }
                        // A patch update whose download is gone can still be completed by
                        // preparation when the caller asks for it and the target is newer.
                        boolean resumable = schedulePatches && state.has("patch")
                                && state.getLong("version") > installedVersion;
                        if (!downloadExists && resumable) {
                            Objects2.schedulePreparation(context, stateId);
                        }
                        // Kept only when the target is newer than the installed app and its
                        // download still exists or preparation was scheduled.
                        if (state.getLong("version") > installedVersion && (downloadExists || resumable)) {
                            stale = false;
                        }
                    } catch (Exception e) {
                        // a broken state counts as stale
                    }
                    if (!readable) {
                        // For an unreadable state the download with the state's own id is removed.
                        downloadManager.remove(stateId);
                    }
                    if (stale) {
                        // A stale update loses its active download, its state and its cached
                        // files.
                        downloadManager.remove(getActiveId(stateId));
                        cleanup(stateId, true);
                    }
                }
            }

            File externalFilesDir = this.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            final File downloadsDir = externalFilesDir != null ? externalFilesDir.getCanonicalFile() : null;
            ArrayList orphans = new ArrayList();
            // Second pass over every download of this app in DownloadManager, looking for entries
            // no state refers to.
            try (Cursor cursor = downloadManager.query(new DownloadManager.Query())) {
                while (cursor != null && cursor.moveToNext()) {
                    long downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    boolean known;
                    try {
                        readState(downloadId);
                        known = true;
                    } catch (Exception e) {
                        known = false;
                    }
                    // A download is known when it has its own state or is the activeId of one.
                    if (known || findIdForActiveId(downloadId) != null) {
                        continue;
                    }
                    String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    // An unknown download with the title enqueueDownload sets is an orphan.
                    if (Objects2.areEqual(title, "Healing Fun 新版本")) {
                        orphans.add(Long.valueOf(downloadId));
                        continue;
                    }
                    String localUri = cursor.getString(cursor.getColumnIndexOrThrow("local_uri"));
                    if (localUri == null) {
                        continue;
                    }
                    Uri uri = Uri.parse(localUri);
                    if (!Objects2.areEqual(uri.getScheme(), "file")) {
                        continue;
                    }
                    if (uri.getPath() == null) {
                        continue;
                    }
                    // Paths are compared in canonical form so symlinks or ".." parts don't hide a
                    // file inside the Downloads directory.
                    File localFile = new File(Objects.requireNonNull(uri.getPath())).getCanonicalFile();
                    if (downloadsDir == null || !Objects2.areEqual(localFile.getParentFile(), downloadsDir)) {
                        continue;
                    }
                    CompiledRegex namePattern = HealingDownloadCleaner.APK_PATTERN;
                    String localName = localFile.getName();
                    localName.getClass();
                    // Other downloads count as orphans only when their file lies directly in the
                    // app's Downloads directory and its name matches APK_PATTERN.
                    if (namePattern.pattern.matcher(localName).matches()) {
                        orphans.add(Long.valueOf(downloadId));
                    }
                }
            }

            // Orphans are removed after the cursor is closed, each along with any state or cached
            // files under its id.
            for (int i = 0; i < orphans.size(); i++) {
                long orphanId = ((Number) orphans.get(i)).longValue();
                downloadManager.remove(orphanId);
                cleanup(orphanId, true);
            }
        }
    }

    /**
     * Returns a map with state, bytesDownloaded and totalBytes; states are failed, preparing,
     * success, pending, paused or running.
     */
    public final Map getDownloadStatus(DownloadManager downloadManager, long id)
            throws IOException, JSONException {
        Long zero = 0L;
        try {
            readState(id);
        } catch (Exception e) {
            // An unreadable state ends the update: its download and files are removed and a failed
            // result with zeros is returned.
            downloadManager.remove(id);
            cleanup(id, true);
            return MapUtils.mapOf(new Pair[]{new Pair("state", "failed"), new Pair("bytesDownloaded", zero),
                    new Pair("totalBytes", zero)});
        }
        JSONObject state = readState(id);
        long activeId = state.optLong("activeId", id);
        long patchTotal = state.optLong("patchTotal", 0L);
        long patchBytesDone = state.optLong("patchBytesDone", 0L);
        // A prepared patch update is finished once its patched APK is still in the cache.
        if (state.has("patch") && state.optBoolean("prepared")) {
            long version = state.getLong("version");
            long size = state.getLong("size");
            String sha256 = state.getString("sha256");
            sha256.getClass();
            if (version <= 0 || size <= 0) {
                Logger.requireFailed("更新校验信息无效");
                return null;
            }
            Pattern pattern = Pattern.compile("[0-9a-fA-F]{64}");
            pattern.getClass();
            if (!pattern.matcher(sha256).matches()) {
                Logger.requireFailed("更新校验信息无效");
                return null;
            }
            File dir = new File(context.getCacheDir(), "verified-updates");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Logger.checkFailed("Check failed.");
                return null;
            }
            if (new File(dir, "Healing-" + version + "-" + id + ".apk").isFile()) {
                // A one-step state has no patchTotal, so the size of its patch is reported
                // instead, as both downloaded and total.
                if (patchTotal <= 0) {
                    patchTotal = state.getJSONObject("patch").getLong("sizeBytes");
                }
                Pair[] pairs = new Pair[3];
                pairs[0] = new Pair("state", "success");
                Long total = patchTotal;
                pairs[1] = new Pair("bytesDownloaded", total);
                pairs[2] = new Pair("totalBytes", total);
                return MapUtils.mapOf(pairs);
            }
            // The patched APK is gone, so it has to be prepared again.
            synchronized (HealingDownloadCleaner.lock) {
                // The patched APK is gone, so prepared is cleared and the next status call
                // schedules preparation again. The state is read again under the lock, so one
                // removed or moved on meanwhile is not written back stale.
                JSONObject current;
                try {
                    current = readState(id);
                } catch (Exception e) {
                    current = null;
                }
                if (current != null) {
                    writeState(id, current.put("prepared", false));
                }
            }
        }
        // When the patched APK is missing, control reaches this query as well, so the update is
        // reported through its download or scheduled for preparation again.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(activeId))) {
            if (cursor == null || !cursor.moveToFirst()) {
                // With no download row a patch update is handed to preparation, while a full
                // download returns null.
                if (state.has("patch")) {
                    Objects2.schedulePreparation(context, id);
                    return MapUtils.mapOf(new Pair[]{new Pair("state", "preparing"), new Pair("bytesDownloaded", zero),
                            new Pair("totalBytes", zero)});
                }
                return null;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            // A finished or failed patch download is reported as preparing and scheduled, so
            // continueHealing applies it or falls back to a full download.
            boolean preparing = state.has("patch") && !state.optBoolean("prepared")
                    && (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED);
            if (preparing) {
                Objects2.schedulePreparation(context, id);
            }
            long bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow("bytes_so_far"));
            long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("total_size"));
            String stateName = preparing ? "preparing"
                    : status == DownloadManager.STATUS_SUCCESSFUL ? "success"
                    : status == DownloadManager.STATUS_FAILED ? "failed"
                    : status == DownloadManager.STATUS_PENDING ? "pending"
                    : status == DownloadManager.STATUS_PAUSED ? "paused" : "running";
            Pair statePair = new Pair("state", stateName);
            // Multi-step progress adds finished patches to the current download, e.g. patchTotal 9
            // MB, 3 MB done and 1 MB of the current patch gives 4 of 9 MB; a negative bytes_so_far
            // counts as 0.
            Long bytesDownloaded = patchTotal > 0L ? patchBytesDone + (bytesSoFar >= 0L ? bytesSoFar : 0L) : bytesSoFar;
            Pair bytesPair = new Pair("bytesDownloaded", bytesDownloaded);
            // Single-patch and full downloads report DownloadManager's own total.
            Long totalBytes = patchTotal <= 0L ? totalSize : patchTotal;
            Pair totalPair = new Pair("totalBytes", totalBytes);
            return MapUtils.mapOf(new Pair[]{statePair, bytesPair, totalPair});
        }
    }

    public final AppVersionInfo getInstalledVersion()
            throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        PackageManager packageManager = this.context.getPackageManager();
        // The same API-level split as in buildVersionInfo decides which signing data is requested.
        PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(),
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES);
        packageInfo.getClass();
        return buildVersionInfo(packageInfo);
    }

    /** Checks an APK against the expected metadata, the installed package and its signers. */
    public final void verifyApk(File file, ApkMeta apkMeta)
            throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        // The file is first checked against the expected metadata, then parsed as a package and
        // compared with the installed app.
        UpdateUtils.verifyFile(file, apkMeta);
        AppVersionInfo installed = getInstalledVersion();
        PackageManager packageManager = this.context.getPackageManager();
        String path = file.getPath();
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
        PackageInfo packageArchiveInfo = packageManager.getPackageArchiveInfo(path, flags);

        // A file the package manager can't parse is reported as an invalid APK.
        if (packageArchiveInfo == null) {
            Logger.checkFailed("无效的 APK");
            return;
        }

        AppVersionInfo archive = buildVersionInfo(packageArchiveInfo);
        Set installedSigners = installed.signers;
        Set archiveHistory = archive.signingHistory;
        Set archiveSigners = archive.signers;

        // Each mismatch is reported through Logger.requireFailed; when the signer sets are equal
        // no branch reports anything.
        if (!archive.packageName.equals(installed.packageName)) {
            Logger.requireFailed("安装包名称不匹配");
        } else if (archive.versionCode != apkMeta.versionCode || archive.versionCode <= installed.versionCode) {
            Logger.requireFailed("安装包版本不匹配");
        } else if (installedSigners.isEmpty() || archiveSigners.isEmpty()) {
            Logger.requireFailed("缺少签名");
        } else if (!archiveSigners.equals(installedSigners)) {
            // A rotated single signer is accepted when the new APK's history contains both keys.
            if (installedSigners.size() == 1 && archiveSigners.size() == 1 && archiveHistory.containsAll(installedSigners)
                    && archiveHistory.containsAll(archiveSigners)) {
                return;
            }
            Logger.requireFailed("安装包签名不匹配");
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked Throwable be thrown without a throws clause; the
        // generic type is erased, so no cast happens at runtime.
        throw (T) thrown;
    }
}
