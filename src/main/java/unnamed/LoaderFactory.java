/*
 * Builds a DataLoader from the LoaderRegistry it is given.
 */
package unnamed;

public interface LoaderFactory {
    DataLoader build(LoaderRegistry registry);
}
