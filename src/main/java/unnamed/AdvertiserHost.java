package unnamed;

import android.bluetooth.BluetoothGattServer;
import android.os.Handler;

/**
 * The BLE plugin's advertiser: advertising callbacks post their follow-up to handler, and the
 * posted task answers the start call still waiting in startResult.
 */
public final class AdvertiserHost {
    public final Handler handler;
    public volatile AdvertiserState state = AdvertiserState.IDLE;
    public BluetoothGattServer gattServer;
    public ResultSink startResult;

    public AdvertiserHost(Handler handler) {
        this.handler = handler;
    }

    // the pending start call, handed out once
    public ResultSink takeStartResult() {
        ResultSink result = this.startResult;
        this.startResult = null;
        return result;
    }
}
