/*
 * Continues a partly done update download, then schedules follow-up work. It retries a failing
 * attempt. Once retries run out, it removes the update unless another download now owns it.
 */
package com.norlator.pixel_bean;

import android.app.DownloadManager;
import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Objects;

import unnamed.Objects2;
import unnamed.UpdateDownloader;

public final class PatchUpdateWorker extends Worker {
  public PatchUpdateWorker(Context context, WorkerParameters params) {
    super(context, params);
  }

  @Override
  public final Result doWork() {
    Context context;
    UpdateDownloader updateDownloader;
    DownloadManager manager;
    Object updateIdValue = getInputData().getKeyValueMap().get("updateId");
    // A missing or non-Long updateId becomes -1, and the work fails at once.
    long updateId = (updateIdValue instanceof Long) ? (Long) updateIdValue : -1L;
    if (updateId <= 0) {
      return Result.failure();
    }
    context = Objects.requireNonNull(getApplicationContext());
    updateDownloader = new UpdateDownloader(context);
    manager = context.getSystemService(DownloadManager.class);
    Object activeIdValue = getInputData().getKeyValueMap().get("activeDownloadId");
    long active = (activeIdValue instanceof Long) ? (Long) activeIdValue : -1L;
    Long activeDownloadId = active > 0 ? Long.valueOf(active) : null;
    try {
      manager.getClass();
      updateDownloader.continueHealing(manager, updateId, activeDownloadId);
      try {
        // A scheduling failure is ignored because the download step already succeeded.
        Objects2.scheduleWork(context, updateId);
        return Result.success();
      } catch (Exception e) {
        return Result.success();
      }
    } catch (Exception e) {
      // Attempt counts 0 and 1 retry. The third attempt, with count 2, falls through to failure.
      if (getRunAttemptCount() < 2) {
        return Result.retry();
      }
      // Out of retries: drop the update unless a newer download has taken over
      try {
        // Removal happens when no download id was given or when the stored active id still equals
        // it.
        if (activeDownloadId == null || updateDownloader.getActiveId(updateId) == activeDownloadId.longValue()) {
          manager.getClass();
          updateDownloader.removeUpdate(manager, updateId);
        }
      } catch (Exception e2) {
      }
      return Result.failure();
    }
  }
}
