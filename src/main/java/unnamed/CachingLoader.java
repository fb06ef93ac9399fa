/*
 * A DataLoader that only holds its LoaderCache.
 */
package unnamed;

public final class CachingLoader implements DataLoader {
    public final LoaderCache cache;

    public CachingLoader(LoaderCache cache) {
        this.cache = cache;
    }
}
