/*
 * Memberless type; Observer.onEvent receives instances of it.
 */
package unnamed;

public interface PendingEvent {
}
