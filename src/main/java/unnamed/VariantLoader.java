package unnamed;

/**
 * The loader VariantHolder kind 11 builds from its QueueToken.
 */
public final class VariantLoader implements DataLoader {
    public final int kind;
    public final QueueToken token;

    public VariantLoader(int kind, QueueToken token) {
        this.kind = kind;
        this.token = token;
    }
}
