package unnamed;

/** A foreground session, in epoch milliseconds. */
public final class Session {
    public final long start;
    public final long end;

    public Session(long start, long end) {
        this.start = start;
        this.end = end;
    }
}
