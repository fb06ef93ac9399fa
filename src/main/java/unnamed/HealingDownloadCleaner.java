/*
 * Deletes leftover update files and their DownloadManager entries, and reports what was removed.
 * cleanUp first indexes every DownloadManager row with a file: URI by the canonical path of its
 * file. It then walks the files that listCandidateFiles finds and keeps any file still tied to a
 * live or pending download, a pending patch step or, in execute mode, a newer build. The static
 * lock makes whole calls run one at a time.
 */
package unnamed;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

public abstract class HealingDownloadCleaner {

	public static final Object lock = new Object();

	public static final CompiledRegex APK_PATTERN = new CompiledRegex("Healing-[0-9][0-9A-Za-z.+_-]*\\.(?:apk|download)");
	public static final CompiledRegex DOWNLOAD_PATTERN = new CompiledRegex("Healing-([0-9]+)-[0-9]+\\.download");

	/**
	 * Removes leftover update files and their DownloadManager entries, skipping files that still belong to a
	 * pending, running or paused download or a known update. When {@code execute} is set, files of a newer
	 * version than the installed one are kept as well.
	 */
	public static Map<String, Object> cleanUp(Context context, DownloadManager downloadManager, boolean execute) throws PackageManager.NameNotFoundException, IOException {
		// Holding one lock for the whole pass stops two calls from deleting the same files or
		// removing the same download IDs at once.
		synchronized (lock) {
			PackageInfo installedPackage = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			long installedVersion;
			// API 28 and later report a long version code; older releases only have the int
			// versionCode field.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				installedVersion = installedPackage.getLongVersionCode();
			} else {
				installedVersion = installedPackage.versionCode;
			}

			Map<String, List<DownloadEntry>> downloads = new LinkedHashMap<>();
			Cursor cursor = downloadManager.query(new DownloadManager.Query());
			try {
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String localUriStr = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
						if (localUriStr != null) {

							Uri localUri = Uri.parse(localUriStr);
							// Only file: URIs resolve to a path on disk, so content: and other
							// schemes are skipped.
							if (Objects2.areEqual(localUri.getScheme(), "file")) {
								String path = localUri.getPath();
								if (path != null) {
									long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
									int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
									String canonicalPath = new File(path).getCanonicalPath();

									List<DownloadEntry> entries = downloads.get(canonicalPath);
									if (entries == null) {
										entries = new ArrayList<>();
										downloads.put(canonicalPath, entries);
									}

									entries.add(new DownloadEntry(id, status));
								}
							}
						}
					}
				}
			} catch (Throwable t) {
				try {
					throw t;
				} finally {
					Closeables.closeSuppressing(cursor, t);
				}
			}
			Closeables.closeSuppressing(cursor, null);

			ArrayList<Long> removed = new ArrayList<>();


			UpdateDownloader updater = new UpdateDownloader(context);
			// Maps active update download IDs to file names; null names are dropped before the set
			// is built.
			Map<Long, String> activeUpdates = MapUtils.toMap(updater.listPendingPatchSteps());
			ArrayList<String> updateFileNames = new ArrayList<>();
			for (String name : activeUpdates.values()) {
				if (name != null) {
					updateFileNames.add(name);
				}
			}
			Set<String> pendingPatchNames = CollectionUtils.toSet(updateFileNames);
			File versionsDir = new File(context.getCacheDir(), "verified-updates").getCanonicalFile();

			long spaceReclaimed = 0L;

			List<File> candidates = listCandidateFiles(context);
			candidates:
			for (int fileIdx = 0, filesEnd = candidates.size(); fileIdx < filesEnd; fileIdx++) {
				File file = candidates.get(fileIdx);

				// A verified file whose name matches a pending patch step is kept, but only when
				// it sits directly in the verified-updates directory.
				if (pendingPatchNames.contains(file.getName()) && Objects2.areEqual(file.getParentFile() == null ? null : file.getParentFile().getCanonicalFile(), versionsDir)) continue;

				List<DownloadEntry> entries = downloads.get(file.getCanonicalPath());
				if (entries == null) {
					entries = EmptyList.INSTANCE;
				}

				if (!entries.isEmpty()) {
					for (int i = 0, end = entries.size(); i < end; i++) {
						DownloadEntry download = entries.get(i);
						// One matching download is enough to keep the file: either it is an active
						// update, or it is still pending, running or paused.
						if (activeUpdates.containsKey(download.id)) continue candidates;

						if (download.status == DownloadManager.STATUS_PENDING || download.status == DownloadManager.STATUS_RUNNING || download.status == DownloadManager.STATUS_PAUSED) continue candidates;
					}
				}

				// In execute mode the version is read from the name first. For example,
				// "Healing-120-3.download" gives 120, which is kept while the installed version is
				// 110.
				if (execute) {
					String fileName = file.getName();
					Matcher matcher = DOWNLOAD_PATTERN.pattern.matcher(fileName);
					ServiceBinder match;
					if (!matcher.matches()) {
						match = null;
					} else {
						match = new ServiceBinder(matcher, fileName);
					}
					Long fileVersion;
					if (match != null) {
						if (match.groupValues == null) {
							match.groupValues = new MatchGroupList(match);
						}

						fileVersion = StringNumbers.toLongOrNull(((MatchGroupList) match.groupValues).get(1));
					} else {
						fileVersion = null;
					}
					if (fileVersion != null) {
						if (fileVersion > installedVersion) continue;
					} else {
						// A name without a version is read as an APK. An unreadable archive,
						// another package, or a newer version code all keep the file.
						PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
						if (archiveInfo == null) continue;

						long downloadVersion;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
							downloadVersion = archiveInfo.getLongVersionCode();
						} else {
							downloadVersion = archiveInfo.versionCode;
						}

						if (!Objects2.areEqual(archiveInfo.packageName, context.getPackageName()) || downloadVersion > installedVersion) continue;
					}
				}

				// The size is read before deletion because length() would be 0 afterwards.
				long size = file.length();

				for (int i = 0, end = entries.size(); i < end; i++) {
					DownloadEntry download = entries.get(i);

					// The updater ID is looked up before remove(), while the download ID is still
					// known to it.
					Long id = updater.findIdForActiveId(download.id);

					downloadManager.remove(download.id);
					removed.add(download.id);
					if (id != null) {
						updater.cleanup(id, false);
						// id unboxes here, so this compares numbers; the second ID is reported
						// only when it differs.
						if (id != download.id) {
							removed.add(id);
						}
					}
				}

				// A file that is already gone still counts its earlier size, but a failed delete
				// adds nothing.
				if (!file.exists() || file.delete()) {
					spaceReclaimed += size;
				}
			}
			return MapUtils.mapOf(new Pair[]{
					new Pair("removedIds", removed),
					new Pair("removedBytes", spaceReclaimed),
					new Pair("installedVersion", installedVersion)
			});
		}
	}

	/**
	 * Collects regular files named like update files directly inside the external downloads
	 * directory and the verified-updates cache directory.
	 */
	public static ArrayList<File> listCandidateFiles(Context context) throws IOException {
		List<File> sources = ArrayHelpers.arrayListOf(new File[]{
				context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				new File(context.getCacheDir(), "verified-updates")
		});

		ArrayList<File> candidates = new ArrayList<>();

		for (int sourceIdx = 0, sourceEnd = sources.size(); sourceIdx < sourceEnd; sourceIdx++) {
			File src = sources.get(sourceIdx);
			File sourceDir = src.getCanonicalFile();
			File[] listedFiles = src.listFiles();


			ArrayList<File> listNew = new ArrayList<>();
			if (listedFiles != null) {
				for (int fileIdx = 0, fileEnd = listedFiles.length; fileIdx < fileEnd; fileIdx++) {
					File f = listedFiles[fileIdx];
					if (!f.isFile()) continue;

					String fileName = f.getName();
					// The name must start with "Healing-" and a digit and end in .apk or
					// .download. "Healing-5.2.apk" matches, but "Healing-beta.apk" does not.
					if (APK_PATTERN.pattern.matcher(fileName).matches()) {
						File parent = f.getCanonicalFile().getParentFile();
						// The canonical parent must be the canonical source directory, so a link
						// that resolves elsewhere is not collected.
						if (Objects2.areEqual(parent, sourceDir)) {
							listNew.add(f);
						}
					}
				}
			}
			MutableCollectionUtils.addAll(candidates, listNew);
		}
		return candidates;
	}

}
