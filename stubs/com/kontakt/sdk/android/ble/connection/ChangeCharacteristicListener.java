// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothGattCharacteristic;

public interface ChangeCharacteristicListener {
    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
}
