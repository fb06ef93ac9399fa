package unnamed;

/** An enum's companion; kind 29 is AdvertiserState's. */
public final class EnumLookup {
    public final int kind;

    public EnumLookup(int kind) {
        this.kind = kind;
    }
}
