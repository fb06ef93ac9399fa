/*
 * Handles a broadcast that moves the selected build entry forward or back by one and then
 * refreshes the build notification. It reads and changes the shared AppHelpers.buildState. It
 * pushes the new selection to the app channel store when one is registered.
 */
package com.norlator.pixel_bean;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.AppHelpers;
import unnamed.BuildEntry;
import unnamed.BuildState;
import unnamed.CacheStore;
import unnamed.Lists;
import unnamed.Objects2;

public final class BuildColorNotificationReceiver extends BroadcastReceiver {
  @Override
  public final void onReceive(Context ctx, Intent intent) {
    ctx.getClass();
    intent.getClass();
    String token = intent.getStringExtra("token");
    int delta = intent.getIntExtra("delta", 0);
    BuildState state = AppHelpers.buildState;
    int currentIndex;
    // With no state there is nothing to cycle, so the notification with tag build-color and id
    // 1119 is cancelled.
    if (state == null) {
      AppHelpers.buildState = null;
      ctx.getSystemService(NotificationManager.class).cancel("build-color", 1119);
      return;
    }
    ArrayList entries = state.entries;
    if (Objects2.equal(token, state.token)) {
      // A token mismatch, a delta other than -1 or 1, or an empty list leaves the state unchanged.
      if (Lists.listOf(new Integer[]{-1, 1}).contains(delta) && !entries.isEmpty()) {
        int newIndex = -1;
        Iterator it = entries.iterator();
        int index = 0;
        while (true) {
          if (it.hasNext()) {
            if (((BuildEntry) it.next()).code.equals(state.selected)) {
              currentIndex = index;
              break;
            }
            index++;
          } else {
            currentIndex = -1;
            break;
          }
        }
        // Step through the entries by delta, wrapping around at both ends
        if (currentIndex < 0) {
          // If selected is not in the list, delta 1 selects the first entry and -1 selects the
          // last.
          newIndex = entries.size() - 1;
          if (delta > 0) {
            newIndex = 0;
          }
        } else {
          // Adding the size keeps the sum non-negative before the remainder. With three entries,
          // index 0 and delta -1 give (0 - 1 + 3) % 3 = 2.
          newIndex = (currentIndex + delta + entries.size()) % entries.size();
        }
        state.selected = ((BuildEntry) entries.get(newIndex)).code;
        state.revision++;
        AppHelpers.updateBuildNotification(ctx);
        CacheStore cacheStore = AppHelpers.cachedStore;
        if (cacheStore != null) {
          cacheStore.dispatch("selected", AppHelpers.buildStateMap(), null);
        }
      }
    }
  }
}
