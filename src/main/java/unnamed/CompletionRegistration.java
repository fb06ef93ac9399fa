/*
 * Links a CompletionTask to the list it was added to.
 */
package unnamed;

public final class CompletionRegistration {
    public final LinkedListHead list;
    public final CompletionTask task;

    public CompletionRegistration(LinkedListHead list, CompletionTask task) {
        this.list = list;
        this.task = task;
    }

    public void dispose() {
        // With a null list there is nothing to unlink.
        if (list != null) {
            list.remove(this);
        }
    }
}
