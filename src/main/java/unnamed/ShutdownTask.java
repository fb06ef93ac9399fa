/*
 * Runnable that acts on a TaskTarget when run: mode 0 stops it with false, any other mode
 * completes it.
 */
package unnamed;

public final class ShutdownTask implements Runnable {
    public final int mode;
    public final TaskTarget target;

    public ShutdownTask(TaskTarget taskTarget, int mode) {
        this.mode = mode;
        this.target = taskTarget;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        TaskTarget taskTarget = this.target;
        // Only 0 is special; every nonzero mode, negative included, calls complete.
        switch (mode) {
            case 0:
                taskTarget.stop(false);
                return;
            default:
                taskTarget.complete();
                return;
        }
    }
}
