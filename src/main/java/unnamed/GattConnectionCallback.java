/*
 * Drives one connect-and-discover attempt for a device: once connected it starts service
 * discovery, collects the service UUIDs, stores them in GattManager, and reports through
 * finishDiscovery. Failures report null. After a connected attempt, the link is dropped unless the
 * registry says the address still has a GATT connection.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;

public final class GattConnectionCallback extends BluetoothGattCallback {
    public final ResultCallback connectListener;
    public final BluetoothDevice device;
    public final DiscoveryListener discoveryListener;
    public final GattManager owner;

    public GattConnectionCallback(GattManager gattManager, BluetoothDevice bluetoothDevice, ResultCallback resultCallback, DiscoveryListener discoveryListener) {
        this.owner = gattManager;
        this.device = bluetoothDevice;
        this.connectListener = resultCallback;
        this.discoveryListener = discoveryListener;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt bluetoothGatt, int status, int newState) {
        DiscoveryListener discoveryListener = this.discoveryListener;
        ResultCallback resultCallback = this.connectListener;
        // Anything other than a successful connection, such as a
        // disconnect, reports null immediately.
        if (status != BluetoothGatt.GATT_SUCCESS || newState != BluetoothProfile.STATE_CONNECTED) {
            GattManager.finishDiscovery(resultCallback, discoveryListener, null);
        } else if (bluetoothGatt == null || !bluetoothGatt.discoverServices()) {
            GattManager.finishDiscovery(resultCallback, discoveryListener, null);
            GattManager gattManager = this.owner;
            VariantHolder variantHolder = gattManager.registry;
            BluetoothDevice bluetoothDevice = this.device;
            String address = bluetoothDevice.getAddress();
            address.getClass();
            if (!variantHolder.hasGatt(address) && bluetoothGatt != null) {
                bluetoothGatt.disconnect();
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        BluetoothDevice bluetoothDevice = this.device;
        GattManager gattManager = this.owner;
        // A failed discovery status reports null, then runs the disconnect check below.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            GattManager.finishDiscovery(this.connectListener, this.discoveryListener, null);
        } else {
            Iterable<BluetoothGattService> services = bluetoothGatt != null ? bluetoothGatt.getServices() : null;
            ArrayList arrayList = null;
            if (services != null) {
                // UUIDs are stored as strings in the order getServices returns them; a null gatt
                // leaves the list null and nothing is stored.
                ArrayList arrayList2 = new ArrayList(CollectionUtils.capacityOf(services));
                for (BluetoothGattService bluetoothGattService : services) {
                    arrayList2.add(bluetoothGattService.getUuid().toString());
                }
                arrayList = arrayList2;
            }
            if (arrayList != null) {
                String address = bluetoothDevice.getAddress();
                address.getClass();
                gattManager.storeServices(address, arrayList);
            }
            GattManager.finishDiscovery(this.connectListener, this.discoveryListener, arrayList);
        }
        // Runs for success and failure alike, keeping the connection only while the registry has a
        // GATT entry for this address.
        VariantHolder variantHolder = gattManager.registry;
        String address2 = bluetoothDevice.getAddress();
        address2.getClass();
        if (!variantHolder.hasGatt(address2) && bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }
}
