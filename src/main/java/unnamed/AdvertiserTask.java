package unnamed;

/** Kind 1: advertising started; the start call gets the host's state code. */
public final class AdvertiserTask implements Runnable {
    public final AdvertiserHost host;
    public final int kind;

    public AdvertiserTask(AdvertiserHost host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        ResultSink result = this.host.takeStartResult();
        if (result != null) {
            result.success(this.host.state.code);
        }
    }
}
