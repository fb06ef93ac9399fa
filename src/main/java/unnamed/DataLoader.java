/*
 * What a LoaderFactory builds; no members are read.
 */
package unnamed;

public interface DataLoader {
}
