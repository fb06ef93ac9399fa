package unnamed;

/** One colour of the build notification: its code, ARGB colour and board count. */
public final class BuildEntry {
    public final String code;
    public final int color;
    public final int count;

    public BuildEntry(String code, int color, int count) {
        this.code = code;
        this.color = color;
        this.count = count;
    }
}
