/*
 * Handles platform-channel method calls and key-event replies through one class whose behavior
 * depends on kind and target. As a reply handler, it reads a "handled" flag from a JSON reply and
 * passes it to a callback reached through a nested handler. As a call handler, kind 0 treats
 * target as an Activity and manages the shared build state in AppHelpers through begin, update,
 * current and end, refreshing a notification and returning the state map. Any other kind treats
 * target as a TaskQueue and runs "identity" and "decrypt" on its executor. An update only takes
 * effect after a begin, because it must match the stored token and revision.
 */
package unnamed;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyEventMethodHandler implements CallHandler, ReplyHandler {
    /**
     * Selects the branch in onMethodCall: 0 means target is an Activity, and every other value
     * means target is a TaskQueue.
     */
    public final int kind;
    public final Object target;

    public KeyEventMethodHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onKeyEventReply(Object reply) {
        // The target must be another KeyEventMethodHandler whose own target is a
        // KeyEventResponseCallback; otherwise the casts throw ClassCastException.
        KeyEventMethodHandler handler = (KeyEventMethodHandler) this.target;
        // A null reply or a JSON error leaves this false, so the callback is always invoked and
        // reports the event as not handled.
        boolean handled = false;
        if (reply != null) {
            try {
                handled = ((JSONObject) reply).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponseCallback) handler.target).onKeyEventHandled(handled);
    }

    @Override
    public void onMethodCall(ResultSink resultSink, MethodInvocation call) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                Activity activity = (Activity) target;
                String method = call.method;
                // A begin stores revision 0; an update carries over the previous revision instead.
                int revision = 0;
                // Only an explicit Boolean.FALSE under "remaining" clears this, so a missing or
                // non-boolean value keeps it true.
                boolean remaining = true;
                Object arguments = call.arguments;
                // Arguments that are not a Map are treated as an empty map, so every later lookup
                // yields null.
                Map map = arguments instanceof Map ? (Map) arguments : null;
                if (map == null) {
                    map = EmptyMapHolder.INSTANCE;
                }
                switch (method) {
                    case "begin":
                    case "update":
                        // Begin and update fall through to the shared code after the switch; every
                        // other case returns here.
                        break;
                    case "current":
                        AppHelpers.updateBuildNotification(activity);
                        resultSink.success(AppHelpers.buildStateMap());
                        return;
                    case "end":
                        Object endToken = map.get("token");
                        BuildState currentState = AppHelpers.buildState;
                        // The state is cleared only when the token matches the stored one, and
                        // areEqual also matches two nulls. Either way the call succeeds with null.
                        if (EqualityUtils.areEqual(endToken, currentState != null ? currentState.token : null)) {
                            AppHelpers.buildState = null;
                            activity.getSystemService(NotificationManager.class).cancel("build-color", 1119);
                        }
                        resultSink.success(null);
                        return;
                    default:
                        resultSink.notImplemented();
                        return;
                }
                boolean isBegin = method.equals("begin");
                Object tokenValue = map.get("token");
                String token = tokenValue instanceof String ? (String) tokenValue : null;
                // A missing or non-string token leaves the state untouched, but the current state
                // map is still returned below.
                if (token != null) {
                    BuildState previous = AppHelpers.buildState;
                    // A begin always replaces the state; an update needs existing state with the
                    // same token.
                    if (isBegin || (previous != null && previous.token.equals(token))) {
                        Object revisionValue = map.get("revision");
                        Number number = revisionValue instanceof Number ? (Number) revisionValue : null;
                        // An update also needs a numeric revision whose intValue equals the stored
                        // one. For example, with stored revision 0, an update sending 0 applies
                        // and one sending 1 is ignored.
                        if (isBegin || (number != null && number.intValue() == previous.revision)) {
                            Object colorsValue = map.get("colors");
                            List colors = colorsValue instanceof List ? (List) colorsValue : null;
                            String title = null;
                            // If "colors" is absent or not a List, the state is not rebuilt or
                            // stored at all, even on begin.
                            if (colors != null) {
                                ArrayList entries = new ArrayList();
                                for (Object item : colors) {
                                    // Entries that are not maps, or that lack a string code, a
                                    // numeric color or a numeric count, are dropped silently.
                                    Map entryMap = item instanceof Map ? (Map) item : null;
                                    BuildEntry entry = null;
                                    if (entryMap != null) {
                                        Object codeValue = entryMap.get("code");
                                        String code = codeValue instanceof String ? (String) codeValue : null;
                                        if (code != null) {
                                            Object colorValue = entryMap.get("color");
                                            Number color = colorValue instanceof Number ? (Number) colorValue : null;
                                            if (color != null) {
                                                // intValue truncates, so a color or count sent as
                                                // 3.7 becomes 3.
                                                int colorInt = color.intValue();
                                                Object countValue = entryMap.get("count");
                                                Number count = countValue instanceof Number ? (Number) countValue : null;
                                                if (count != null) {
                                                    int countInt = count.intValue();
                                                    // Negative counts are clamped to zero.
                                                    entry = new BuildEntry(code, colorInt, countInt >= 0 ? countInt : 0);
                                                }
                                            }
                                        }
                                    }
                                    if (entry != null) {
                                        entries.add(entry);
                                    }
                                }
                                Object selectedValue = map.get("selected");
                                String selected = selectedValue instanceof String ? (String) selectedValue : null;
                                // The selection is kept only if it names one of the parsed entries.
                                if (selected != null && !entries.isEmpty()) {
                                    BuildEntry match = null;
                                    Iterator iterator = entries.iterator();
                                    while (iterator.hasNext()) {
                                        BuildEntry candidate = (BuildEntry) iterator.next();
                                        if (candidate.code.equals(selected)) {
                                            match = candidate;
                                            break;
                                        }
                                    }
                                    if (match == null) {
                                        selected = null;
                                    }
                                } else {
                                    // With no selection, or with no valid entries, the selection
                                    // is cleared.
                                    selected = null;
                                }
                                Object titleValue = map.get("title");
                                if (titleValue instanceof String) {
                                    title = (String) titleValue;
                                }
                                // A missing or non-string title is stored as an empty string.
                                String titleText = title == null ? "" : title;
                                if (EqualityUtils.areEqual(map.get("remaining"), Boolean.FALSE)) {
                                    remaining = false;
                                }
                                if (!isBegin) {
                                    revision = previous.revision;
                                }
                                // Replaces the shared state and refreshes the notification from
                                // it.
                                AppHelpers.buildState = new BuildState(token, titleText, entries, selected, remaining, revision);
                                AppHelpers.updateBuildNotification(activity);
                            }
                        }
                    }
                }
                // Permission is asked only on begin, only when some build state exists (possibly
                // an earlier one if this begin was rejected), only if "requestPermission" is
                // exactly TRUE, and only while the activity has window focus.
                if (method.equals("begin") && AppHelpers.buildState != null && EqualityUtils.areEqual(map.get("requestPermission"), Boolean.TRUE) && activity.hasWindowFocus()) {
                    // This runs only on API 33 and above, where POST_NOTIFICATIONS is a runtime
                    // permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 4102);
                    }
                }
                // Every begin or update returns the current state map, whether or not it changed
                // anything.
                resultSink.success(AppHelpers.buildStateMap());
                return;
            default:
                TaskQueue taskQueue = (TaskQueue) target;
                // Accepted methods are answered asynchronously, because MethodCallTask (kind 1)
                // runs on the queue's executor and receives the result sink.
                if (!CollectionUtils.listOf(new String[]{"identity", "decrypt"}).contains(call.method)) {
                    resultSink.notImplemented();
                    return;
                } else {
                    ((ExecutorService) taskQueue.executor).execute(new MethodCallTask(call, taskQueue, resultSink, 1));
                    return;
                }
        }
    }
}
