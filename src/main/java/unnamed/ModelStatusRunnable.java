/*
 * When run, reports a fixed outcome to the callback, chosen by kind: 0 and 1 send distinct model
 * error codes with user-facing Chinese messages and no details, and any other kind reports not
 * implemented.
 */
package unnamed;

public final class ModelStatusRunnable implements Runnable {
    public final int kind;
    public final ResultSink callback;

    public ModelStatusRunnable(ResultSink callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        ResultSink callback = this.callback;
        switch (kind) {
            case 0:
                callback.error("MODEL_KEY_REQUIRED", "首次使用需要联网激活", null);
                break;
            case 1:
                callback.error("MODEL_UNAVAILABLE", "无法读取本机识别模型", null);
                break;
            default:
                callback.notImplemented();
                break;
        }
    }
}
