package unnamed;

/**
 * Kind 0 (INSTANCE) stands for the generated messages' own layouts; kind 1 is the empty source
 * used when the descriptor source is missing.
 */
public final class GeneratedInfoSource implements MessageInfoSource {
    public static final GeneratedInfoSource INSTANCE = new GeneratedInfoSource(0);
    public final int kind;

    public GeneratedInfoSource(int kind) {
        this.kind = kind;
    }
}
