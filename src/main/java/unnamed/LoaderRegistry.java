/*
 * The registry LoaderFactory.build receives; no members are read.
 */
package unnamed;

public interface LoaderRegistry {
}
