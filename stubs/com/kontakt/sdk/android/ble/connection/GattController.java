// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/** Wraps the connected device's BluetoothGatt and hands on to it. */
public class GattController {
    private final BluetoothGatt gatt;

    public GattController(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        return gatt.setCharacteristicNotification(characteristic, enable);
    }

    public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        return gatt.writeDescriptor(descriptor);
    }

    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        return gatt.writeCharacteristic(characteristic);
    }

    public void close() {
        gatt.close();
    }
}
