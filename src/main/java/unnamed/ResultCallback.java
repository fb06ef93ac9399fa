package unnamed;

import java.util.List;

/** Receives the service UUID strings of a connect-and-discover attempt, or null when it failed. */
public interface ResultCallback {
    void onResult(List uuids);
}
