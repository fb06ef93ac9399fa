package unnamed;

/**
 * Names a background task queue; MessengerCore maps it to its executor. VariantHolder kind 11
 * holds one for the image loader it builds.
 */
public final class QueueToken {
    public final int id;

    public QueueToken(int id) {
        this.id = id;
    }
}
