package unnamed;

import java.util.List;

/** A patch path of the chain search and the patch bytes it costs. */
public final class PathCost {
    public final long totalBytes;
    public final List steps;

    public PathCost(long totalBytes, List steps) {
        this.totalBytes = totalBytes;
        this.steps = steps;
    }
}
