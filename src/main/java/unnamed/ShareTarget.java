package unnamed;

/** Receives an id (a UUID string) handed on by DispatchRunnable kind 0. */
public interface ShareTarget {
    void share(String uuid);
}
