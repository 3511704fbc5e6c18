// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import java.util.List;
import java.util.UUID;

/** The GATT services of the connected device. */
public class KontaktDeviceServiceStore {
    /** The characteristic through which a device sends its diagnostics (this stand-in's own UUID). */
    public static final UUID DIAGNOSTIC_CHARACTERISTIC = UUID.fromString("d1a90000-0000-1000-8000-00805f9b34fb");

    private final List<BluetoothGattService> services;

    public KontaktDeviceServiceStore(List<BluetoothGattService> services) {
        this.services = services;
    }

    public BluetoothGattCharacteristic getDiagnosticCharacteristic() {
        for (BluetoothGattService service : services) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(DIAGNOSTIC_CHARACTERISTIC);
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }
}
