/*
 * What ShutdownTask acts on: stop it, or let it complete.
 */
package unnamed;

public interface TaskTarget {
    void stop(boolean flag);

    void complete();
}
