package unnamed;

/**
 * The cache a CachingLoader is built around (VariantHolder kind 22 makes it).
 */
public final class LoaderCache {
    public final int kind;

    public LoaderCache(int kind) {
        this.kind = kind;
    }
}
