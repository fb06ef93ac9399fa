package unnamed;

/**
 * Holds the engine's accessibility bridge holder (io.flutter.view.a), or null when none is
 * attached.
 */
public final class HandlerHolder {
    public final Object handler;

    public HandlerHolder(Object handler) {
        this.handler = handler;
    }
}
