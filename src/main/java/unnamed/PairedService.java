/*
 * Couples a ServiceSource with a HandlerHolder in two final fields set at construction.
 */
package unnamed;

public final class PairedService {
    public final ServiceSource source;
    public final HandlerHolder handlerHolder;

    public PairedService(ServiceSource source, HandlerHolder handlerHolder) {
        this.source = source;
        this.handlerHolder = handlerHolder;
    }
}
