package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The BLE plugin's GATT side: the registry of open connections by device id (VariantHolder kind
 * 20) and the service UUIDs discovered per device address.
 */
public final class GattManager {
    public final VariantHolder registry = new VariantHolder(20);
    public final Map<String, ArrayList<String>> services = new ConcurrentHashMap<>();

    public void storeServices(String address, ArrayList<String> uuids) {
        this.services.put(address, uuids);
    }

    /**
     * Reports the outcome of one connect-and-discover attempt; only the first report of an attempt
     * reaches the callback, later ones (such as the disconnect after a success) are dropped.
     */
    public static void finishDiscovery(ResultCallback callback, DiscoveryListener attempt, List uuids) {
        if (attempt.finished.compareAndSet(false, true)) {
            callback.onResult(uuids);
        }
    }
}
