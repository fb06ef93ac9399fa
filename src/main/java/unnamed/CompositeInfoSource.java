package unnamed;

/**
 * Message-info sources tried in order (VariantHolder's default kind fills them).
 */
public final class CompositeInfoSource implements MessageInfoSource {
    public MessageInfoSource[] sources;
}
