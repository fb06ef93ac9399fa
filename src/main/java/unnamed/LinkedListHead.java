package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A list of completion handlers; callers lock it to add while the job is still incomplete. */
public class LinkedListHead {
    private final ArrayList<Object> nodes = new ArrayList<>();

    public boolean isRemoved() {
        return false;
    }

    public synchronized void addLast(Object node) {
        nodes.add(node);
    }

    public synchronized void remove(Object node) {
        nodes.remove(node);
    }

    public synchronized List<Object> snapshot() {
        return new ArrayList<>(nodes);
    }
}
