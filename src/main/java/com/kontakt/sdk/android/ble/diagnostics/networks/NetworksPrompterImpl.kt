/*
 * Runs a network-scan diagnostic session over a GATT connection and turns each notification into a
 * VisibleNetwork. start builds the characteristic writer and then asks for peer-token
 * authorization. On success the diagnostic characteristic is enabled, a successful descriptor
 * write triggers a one-byte write, and each later notification is parsed and passed to the
 * listener. Authorization and descriptor-write errors go to listener.onError.
 */
package com.kontakt.sdk.android.ble.diagnostics.networks

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.util.Log
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.connection.PeerAccessTokenAuthorizer
import com.kontakt.sdk.android.ble.connection.WriteListener
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticCharacteristicWriter
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.ble.diagnostics.util.RssiUtil
import com.kontakt.sdk.android.common.util.ConversionUtils

internal class NetworksPrompterImpl(
    private val listener: NetworksListener,
    private val gattController: GattController?,
    private val serviceStore: KontaktDeviceServiceStore?,
    private val peerAccessTokenAuthorizer: PeerAccessTokenAuthorizer
) : NetworksPrompter {

    companion object {
        @JvmStatic
        fun newInstance(
            listener: NetworksListener,
            gattController: GattController?,
            serviceStore: KontaktDeviceServiceStore?,
            peerAccessTokenAuthorizer: PeerAccessTokenAuthorizer
        ) = NetworksPrompterImpl(
            listener,
            gattController,
            serviceStore,
            peerAccessTokenAuthorizer
        )

        private val TAG: String = NetworksPrompterImpl::class.java.simpleName
    }

    /**
     * Set only in start, so start must run before any callback; a callback that arrives earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter

    override fun start() {
        diagnosticCharacteristicWriter = DiagnosticCharacteristicWriter(
            serviceStore,
            gattController,
            listener
        )
        authorize()
    }

    /**
     * Registers the result handler, then requests authorization; only success moves the session on
     * to enabling the diagnostic characteristic.
     */
    private fun authorize() {
        peerAccessTokenAuthorizer.setListener(object : PeerAccessTokenAuthorizer.Listener {
            override fun onAuthorized(response: WriteListener.WriteResponse) {
                diagnosticCharacteristicWriter.enableDiagnosticCharacteristic()
            }

            override fun onError(msg: String) {
                Log.e(TAG, "Error authorizing: $msg")
                listener.onError("Error authorizing: $msg")
            }
        })
        peerAccessTokenAuthorizer.authorize()
    }

    override fun close() {
        gattController?.close()
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        // Sends a single 0x00 byte once the descriptor write succeeds; the descriptor passed in is
        // not inspected.
        val writeBytes = ByteArray(1) { 0x00.toByte() }
        diagnosticCharacteristicWriter.write(writeBytes)
    }

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for diagnostic characteristic")
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        val notificationFrame = NotificationFrame.fromRawBytes(characteristic.value)
        // Payload layout read here: byte 0 is RSSI, byte 1 the authorization-mode code, and the
        // bytes from index 2 up to length - 2 (exclusive) the SSID, decoded with the platform
        // default charset; for length 10 that is indices 2 to 7. A length below 4 makes
        // copyOfRange throw.
        val rssi = RssiUtil.getIntRssi(notificationFrame.payload[0])
        val networkAuthorizationMode = VisibleNetworkAuthorizationMode.fromInt(ConversionUtils.asInt(notificationFrame.payload[1]))
        val ssid = String(notificationFrame.payload.copyOfRange(2, notificationFrame.length - 2))
        listener.onVisibleNetwork(VisibleNetwork(rssi, networkAuthorizationMode, ssid))
    }

}
