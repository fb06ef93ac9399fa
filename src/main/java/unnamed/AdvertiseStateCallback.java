/*
 * Relays Bluetooth LE advertising start results to AdvertiserHost, posting follow-up work to the
 * host's handler rather than acting on the callback thread.
 */
package unnamed;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

public final class AdvertiseStateCallback extends AdvertiseCallback {
    public final AdvertiserHost owner;

    public AdvertiseStateCallback(AdvertiserHost advertiserHost) {
        this.owner = advertiserHost;
    }

    @Override
    public final void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        AdvertiserHost advertiserHost = this.owner;
        // The failure code is passed on to the StatusTask.
        advertiserHost.handler.post(new StatusTask(advertiserHost, errorCode, 1));
    }

    @Override
    public final void onStartSuccess(AdvertiseSettings advertiseSettings) {
        super.onStartSuccess(advertiseSettings);
        AdvertiserHost advertiserHost = this.owner;
        // State is set before posting, so the posted task already sees ADVERTISING.
        advertiserHost.state = AdvertiserState.ADVERTISING;
        advertiserHost.handler.post(new AdvertiserTask(advertiserHost, 1));
    }
}
