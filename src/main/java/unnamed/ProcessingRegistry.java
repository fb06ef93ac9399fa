package unnamed;

import java.util.ArrayList;

/** Observers of pending events; guarded by lock. */
public final class ProcessingRegistry {
    public final Object lock = new Object();
    public final ArrayList listeners = new ArrayList();
}
