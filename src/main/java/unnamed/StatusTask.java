package unnamed;

/** Kind 1: advertising failed to start; the state becomes ERROR and the start call gets the code. */
public final class StatusTask implements Runnable {
    public final AdvertiserHost host;
    public final int code;
    public final int kind;

    public StatusTask(AdvertiserHost host, int code, int kind) {
        this.host = host;
        this.code = code;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.host.state = AdvertiserState.ERROR;
        ResultSink result = this.host.takeStartResult();
        if (result != null) {
            result.error("ADVERTISE_FAILED", "蓝牙广播启动失败", this.code);
        }
    }
}
