/*
 * Adds no members; it gives BinaryCallable a separate type name.
 */
package unnamed;

public interface TwoArgFunction extends BinaryCallable {
}
