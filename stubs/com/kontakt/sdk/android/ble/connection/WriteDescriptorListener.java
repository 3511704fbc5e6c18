// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.connection;

import android.bluetooth.BluetoothGattDescriptor;

public interface WriteDescriptorListener {
    void onDescriptorWriteSuccess(BluetoothGattDescriptor descriptor);

    void onDescriptorWriteFailure(BluetoothGattDescriptor descriptor);
}
