/*
 * Stand-in for the UI engine's accessibility bridge (obfuscated io.flutter.view.b). `a` is the root
 * view it speaks for. The actions it would pass to the engine's semantics tree (g) and the events
 * it would send (h) are recorded; events are built as the bridge builds them (d).
 */
package io.flutter.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.ArrayList;
import java.util.List;

public class b {
    public View a;
    public final List<int[]> actions = new ArrayList<>();
    public final List<AccessibilityEvent> sent = new ArrayList<>();

    public b(View root) {
        this.a = root;
    }

    /** Performs the semantics action on the node: {node, action} is recorded. */
    public void g(int node, int action) {
        actions.add(new int[]{node, action});
    }

    /** Obtains an event of the type for the virtual view id, sourced from the root view. */
    public AccessibilityEvent d(int id, int type) {
        AccessibilityEvent event = AccessibilityEvent.obtain(type);
        event.setPackageName(a.getContext().getPackageName());
        event.setSource(a, id);
        return event;
    }

    /** Sends the event: recorded. */
    public void h(AccessibilityEvent event) {
        sent.add(event);
    }
}
