package unnamed;

public final class QueueOptions {
    /**
     * A serial queue runs its messages one at a time, in order.
     */
    public boolean isSerial = true;
}
