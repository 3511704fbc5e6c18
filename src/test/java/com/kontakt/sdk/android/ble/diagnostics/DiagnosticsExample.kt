/*
 * Robolectric harness for the diagnostics code. ConnectedDevice builds a shadowed GATT connection
 * with one discovered service that holds the diagnostic characteristic and its configuration
 * descriptor. It forwards descriptor-write and characteristic-change callbacks to whatever object
 * target holds. send injects a notification frame by setting the characteristic value and calling
 * the change callback directly. Heard records and prints each report, visible network and error.
 * The run test drives DiagnosticsImpl through two cycles, then NetworksPrompterImpl through one
 * network frame, so target must be switched before each object's frames are sent.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.kontakt.sdk.android.ble.connection.ChangeCharacteristicListener
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.connection.PeerAccessTokenAuthorizer
import com.kontakt.sdk.android.ble.connection.WriteDescriptorListener
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksListener
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksPrompterImpl
import com.kontakt.sdk.android.ble.diagnostics.networks.VisibleNetwork
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsImpl
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import com.kontakt.sdk.android.ble.diagnostics.report.ReportListener
import io.zentaza.zentaza_app.application
import io.zentaza.zentaza_app.bluetoothAdapter
import java.util.UUID
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A device connected through Robolectric's BluetoothGatt shadow, with the diagnostic characteristic.
 * Its GATT callbacks are forwarded to [target], as Kontakt's connection forwards them.
 */
class ConnectedDevice {
    /**
     * Must be set before a callback fires; a null or unsuitable target makes the cast in the
     * callback throw.
     */
    var target: Any? = null
    val callback = object : BluetoothGattCallback() {
        // Any status other than GATT_SUCCESS counts as a failure, which DiagnosticsTest triggers
        // with GATT_FAILURE.
        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            val listener = target as WriteDescriptorListener
            if (status == BluetoothGatt.GATT_SUCCESS) listener.onDescriptorWriteSuccess(descriptor) else listener.onDescriptorWriteFailure(descriptor)
        }

        // The two-argument overload is the one send calls, so it is the one overridden here.
        @Deprecated("Deprecated in Android")
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            (target as ChangeCharacteristicListener).onCharacteristicChanged(characteristic)
        }
    }
    /**
     * Uses KontaktDeviceServiceStore.DIAGNOSTIC_CHARACTERISTIC as its UUID, so a store built from
     * gatt.services finds it.
     */
    val characteristic = BluetoothGattCharacteristic(KontaktDeviceServiceStore.DIAGNOSTIC_CHARACTERISTIC,
        BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_WRITE).apply {
        // Same UUID as the writer's CLIENT_CHARACTERISTIC_CONFIGURATION constant, so getDescriptor
        // finds this descriptor.
        addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    val gatt: BluetoothGatt = bluetoothAdapter.getRemoteDevice("00:11:22:33:44:55").connectGatt(application, false, callback).also {
        // The service is registered before discoverServices, so gatt.services already contains it
        // when a store is built.
        shadowOf(it).addDiscoverableService(BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY)
            .apply { addCharacteristic(characteristic) })
        shadowOf(it).allowCharacteristicNotification(characteristic)
        it.connect()
        it.discoverServices()
    }

    /** The device sends a notification frame: its length, its command, then the payload. */
    fun send(vararg frame: Int) {
        // Each Int becomes one byte, so 192 is stored as -64 and -55 stays -55. The first value is
        // the frame's total length, counting the length and command bytes.
        characteristic.value = ByteArray(frame.size) { frame[it].toByte() }
        @Suppress("DEPRECATION")
        callback.onCharacteristicChanged(gatt, characteristic)
    }

    fun sendCycle(mainNetworkVisible: Boolean = true) {
        // Length 6 and command 3; the four payload bytes give the address 192.168.1.20.
        send(6, 3, 192, 168, 1, 20)
        send(3, 4, 1)
        send(3, 6, 0)
        // Without the main network, its RSSI frame with command 8 is left out, and the report
        // keeps mainNetworkRssi at 0.
        if (mainNetworkVisible) {
            send(3, 7, 1)
            send(3, 8, -55)
        } else {
            send(3, 7, 0)
        }
        send(3, 9, 1)
        send(3, 10, -70)
        send(3, 12, 1)
    }
}

/** What the listeners got. */
class Heard : ReportListener, NetworksListener {
    val reports = mutableListOf<DiagnosticsReport>()
    val networks = mutableListOf<VisibleNetwork>()
    val errors = mutableListOf<String>()
    /**
     * also hands back the same object, so the printed item is the one stored.
     */
    override fun onDiagnosticsReport(report: DiagnosticsReport) { reports += report.also { println("report: $it") } }
    override fun onVisibleNetwork(visibleNetwork: VisibleNetwork) { networks += visibleNetwork.also { println("network: $it") } }
    override fun onError(message: String) { errors += message.also { println("error: $it") } }
}

/**
 * Plays the caller, the rest of Kontakt's SDK: reads a device's diagnostics report, then the networks
 * it sees. Run it with `mvn -q test -Dtest=DiagnosticsExample`.
 */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsExample {
    @Test
    fun run() {
        val heard = Heard()
        val device = ConnectedDevice()
        val diagnostics = DiagnosticsImpl.newInstance(heard, GattController(device.gatt),
            KontaktDeviceServiceStore(device.gatt.services), PeerAccessTokenAuthorizer("peer-token"))
        // Set before start, so each callback from this connection reaches the diagnostics object.
        device.target = diagnostics
        diagnostics.start()
        device.sendCycle()
        device.sendCycle(mainNetworkVisible = false)

        val prompter = NetworksPrompterImpl.newInstance(heard, GattController(device.gatt),
            KontaktDeviceServiceStore(device.gatt.services), PeerAccessTokenAuthorizer("peer-token"))
        // From here on, characteristic changes go to the prompter instead of the diagnostics
        // object.
        device.target = prompter
        prompter.start()
        // Length 10 covers all ten bytes. As with DiagnosticsTest's "lab" frame, -48 becomes the
        // network's RSSI and the trailing text "office" comes after the fourth byte.
        device.send(10, 1, -48, 3, 'o'.code, 'f'.code, 'f'.code, 'i'.code, 'c'.code, 'e'.code)
        prompter.close()

        // This instance is never made target; its empty token reaches heard's onError as an
        // authorization error.
        DiagnosticsImpl.newInstance(heard, GattController(device.gatt),
            KontaktDeviceServiceStore(device.gatt.services), PeerAccessTokenAuthorizer("")).start()
    }
}
