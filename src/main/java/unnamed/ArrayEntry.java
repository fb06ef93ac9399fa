/*
 * An element AtomicGrowableArray stores; it has no members of its own.
 */
package unnamed;

public interface ArrayEntry {
}
