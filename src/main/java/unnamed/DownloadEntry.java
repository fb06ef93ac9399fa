package unnamed;

/** A DownloadManager row: its id and status. */
public final class DownloadEntry {
    public final long id;
    public final int status;

    public DownloadEntry(long id, int status) {
        this.id = id;
        this.status = status;
    }
}
