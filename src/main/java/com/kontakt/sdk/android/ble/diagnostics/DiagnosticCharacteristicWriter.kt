/*
 * Writes to the diagnostic characteristic held by the service store.
 * enableDiagnosticCharacteristic turns on notifications in two steps: it sets the notification
 * flag through the GATT controller, then writes ENABLE_NOTIFICATION_VALUE into the
 * characteristic's configuration descriptor. write sends a byte array as the characteristic's
 * value. Both methods start from diagnosticCharacteristic. Each failure, including a null store or
 * controller, goes to the listener's onError and the method returns without throwing.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import java.util.UUID

internal class DiagnosticCharacteristicWriter(
    private val serviceStore: KontaktDeviceServiceStore?,
    private val gattController: GattController?,
    private val listener: DiagnosticsListener
) {

    companion object {
        /**
         * The descriptor that is looked up on the characteristic to switch its notifications on.
         */
        private val CLIENT_CHARACTERISTIC_CONFIGURATION: UUID =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    /** The device answers through WriteDescriptorListener once the descriptor is written. */
    fun enableDiagnosticCharacteristic() {
        val characteristic = diagnosticCharacteristic() ?: return
        val descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIGURATION)
        // A null controller also fails this check, so past it the controller is known to be
        // non-null.
        if (descriptor == null || gattController?.setCharacteristicNotification(characteristic, true) != true) {
            listener.onError("Error enabling notifications for diagnostic characteristic")
            return
        }
        descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
        if (!gattController.writeDescriptor(descriptor)) {
            listener.onError("Error writing descriptor of diagnostic characteristic")
        }
    }

    fun write(bytes: ByteArray) {
        val characteristic = diagnosticCharacteristic() ?: return
        characteristic.value = bytes
        // A null controller is reported the same way as a write the controller refuses.
        if (gattController?.writeCharacteristic(characteristic) != true) {
            listener.onError("Error writing diagnostic characteristic")
        }
    }

    /**
     * Returns null for a missing store as well as a missing characteristic, and reports that here,
     * so callers only need to return.
     */
    private fun diagnosticCharacteristic(): BluetoothGattCharacteristic? =
        serviceStore?.diagnosticCharacteristic.also {
            if (it == null) listener.onError("Diagnostic characteristic not found")
        }
}
