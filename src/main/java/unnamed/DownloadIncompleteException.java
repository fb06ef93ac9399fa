package unnamed;

/** The update's download has not finished yet; nothing was removed. */
public final class DownloadIncompleteException extends RuntimeException {
    public DownloadIncompleteException() {
        super("下载尚未完成");
    }
}
