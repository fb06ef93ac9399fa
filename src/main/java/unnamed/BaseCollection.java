/*
 * Kotlin's AbstractCollection under a local name, with no added members.
 */
package unnamed;

public abstract class BaseCollection<E> extends kotlin.collections.AbstractCollection<E> {
}
