/*
 * Memberless type; PairedService keeps one in its source field.
 */
package unnamed;

public interface ServiceSource {
}
