package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/** One connect-and-discover attempt; set once its result has been reported. */
public final class DiscoveryListener {
    public final AtomicBoolean finished = new AtomicBoolean();
}
