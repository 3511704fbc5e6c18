/*
 * Runs a diagnostics-report session over a GATT connection, collecting several notifications into
 * one report. start builds the characteristic writer and a fresh property iterator, then asks for
 * authorization. On success the diagnostic characteristic is enabled, a successful descriptor
 * write sends a one-byte write, and each notification feeds the iterator. When every property is
 * filled, a report is built, the iterator is reset and the report is delivered, so one session can
 * yield many reports.
 */
package com.kontakt.sdk.android.ble.diagnostics.report

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.util.Log
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.connection.PeerAccessTokenAuthorizer
import com.kontakt.sdk.android.ble.connection.WriteListener
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticCharacteristicWriter
import com.kontakt.sdk.android.ble.diagnostics.DiagnosticPropertyIterator
import com.kontakt.sdk.android.ble.diagnostics.NotificationFrame
import com.kontakt.sdk.android.common.util.ArrayUtils

internal class DiagnosticsImpl(
    private val listener: ReportListener,
    private val gattController: GattController?,
    private val serviceStore: KontaktDeviceServiceStore?,
    private val peerAccessTokenAuthorizer: PeerAccessTokenAuthorizer
) : Diagnostics {

    companion object {
        @JvmStatic
        fun newInstance(
            listener: ReportListener,
            gattController: GattController?,
            serviceStore: KontaktDeviceServiceStore?,
            peerAccessTokenAuthorizer: PeerAccessTokenAuthorizer
        ) = DiagnosticsImpl(
            listener,
            gattController,
            serviceStore,
            peerAccessTokenAuthorizer
        )

        private val TAG: String = DiagnosticsImpl::class.java.simpleName
    }

    private lateinit var diagnosticCharacteristicWriter: DiagnosticCharacteristicWriter

    /**
     * Holds partly collected properties across notifications; each call to start replaces it,
     * dropping any partial progress.
     */
    private lateinit var diagnosticPropertyIterator: DiagnosticPropertyIterator

    override fun start() {
        diagnosticCharacteristicWriter = DiagnosticCharacteristicWriter(
            serviceStore,
            gattController,
            listener
        )
        diagnosticPropertyIterator = DiagnosticPropertyIterator()
        authorize()
    }

    /**
     * Same handshake as the network prompter: only a successful authorization leads on to enabling
     * the characteristic, and failures are logged and passed to listener.onError.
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

    override fun onDescriptorWriteFailure(descriptor: BluetoothGattDescriptor) {
        listener.onError("Error enabling descriptor for diagnostic characteristic")
    }

    override fun onDescriptorWriteSuccess(descriptor: BluetoothGattDescriptor) {
        // Sends a single 0x01 byte, where the network prompter sends 0x00.
        val writeBytes = ByteArray(1) { 0x01.toByte() }
        diagnosticCharacteristicWriter.write(writeBytes)
    }

    override fun onCharacteristicChanged(characteristic: BluetoothGattCharacteristic) {
        Log.d(TAG, "Got notification bytes: ${ArrayUtils.bytesToString(characteristic.value)}")
        diagnosticPropertyIterator.initializePropertyFromNotificationFrame(
            NotificationFrame.fromRawBytes(
                characteristic.value
            )
        )
        // A notification that does not complete the set is only stored. Once the set is complete,
        // the report is taken before resetCycle clears the collected values, and only then
        // delivered.
        if (diagnosticPropertyIterator.allPropertiesInitialized()) {
            val report = diagnosticPropertyIterator.produceReport()
            diagnosticPropertyIterator.resetCycle()
            listener.onDiagnosticsReport(report)
        }
    }
}
