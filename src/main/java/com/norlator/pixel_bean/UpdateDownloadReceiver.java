/*
 * Reacts to two system broadcasts. After the app package is replaced, it cleans stale download
 * files. When a download completes, it maps the download id to an update and schedules follow-up
 * work, starting patch work first if the update has an unprepared patch.
 */
package com.norlator.pixel_bean;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import unnamed.Objects2;
import unnamed.UpdateDownloader;

public final class UpdateDownloadReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context ctx, Intent intent) {
    ctx.getClass();
    intent.getClass();
    if (Objects2.equal(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
      try {
        UpdateDownloader downloader = new UpdateDownloader(ctx);
        DownloadManager systemService = ctx.getSystemService(DownloadManager.class);
        systemService.getClass();
        downloader.cleanupStaleDownloadsFiles(systemService, true);
        return;
      } catch (Exception e) {
        return;
      }
    }
    if (!Objects2.equal(intent.getAction(), "android.intent.action.DOWNLOAD_COMPLETE")) {
      return;
    }
    long downloadId = intent.getLongExtra("extra_download_id", -1L);
    // The -1 default and any other non-positive id are ignored.
    if (downloadId <= 0) {
      return;
    }
    // All failures end silently, so the broadcast handler never throws.
    try {
      UpdateDownloader downloader = new UpdateDownloader(ctx);
      Long updateIdResult = downloader.findIdForActiveId(downloadId);
      // With no mapping, the download id itself is used as the update id.
      long target = updateIdResult != null ? updateIdResult.longValue() : downloadId;
      // A downloaded patch that is not prepared yet still needs patch work
      boolean startPatch = false;
      try {
        JSONObject state = downloader.readState(target);
        if (state.has("patch")) {
          boolean isPrepared = state.optBoolean("prepared");
          if (!isPrepared) {
            startPatch = true;
          }
        }
      } catch (Exception ignored) {
      }
      if (startPatch) {
        Objects2.startPatchWork(ctx, target);
      }
      Objects2.scheduleWork(ctx, target);
    } catch (Exception ignored) {
    }
  }
}
