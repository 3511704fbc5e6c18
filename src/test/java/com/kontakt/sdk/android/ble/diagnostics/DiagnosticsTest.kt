/*
 * Tests the diagnostics and network-prompting code against a ConnectedDevice and records the
 * results through Heard. JUnit creates a new test-class instance for each test, so each test gets
 * its own device and empty records. The diagnostics helper also makes the new object the device's
 * target, so callbacks reach it. The last two tests exercise DiagnosticPropertyIterator and
 * NotificationFrame without a device.
 */
package com.kontakt.sdk.android.ble.diagnostics

import android.bluetooth.BluetoothGatt
import com.kontakt.sdk.android.ble.connection.GattController
import com.kontakt.sdk.android.ble.connection.KontaktDeviceServiceStore
import com.kontakt.sdk.android.ble.connection.PeerAccessTokenAuthorizer
import com.kontakt.sdk.android.ble.diagnostics.networks.NetworksPrompterImpl
import com.kontakt.sdk.android.ble.diagnostics.networks.VisibleNetwork
import com.kontakt.sdk.android.ble.diagnostics.networks.VisibleNetworkAuthorizationMode
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsImpl
import com.kontakt.sdk.android.ble.diagnostics.report.DiagnosticsReport
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiagnosticsTest {
    private val heard = Heard()
    private val device = ConnectedDevice()
    /**
     * What sendCycle() produces: 192, 168, 1 and 20 give the address, -55 and -70 the two RSSIs,
     * and the frame (3, 6, 0) gives false.
     */
    private val fullReport = DiagnosticsReport("192.168.1.20", true, false, true, -55, true, -70, true)

    private fun diagnostics(token: String = "peer-token") = DiagnosticsImpl.newInstance(heard, GattController(device.gatt),
        KontaktDeviceServiceStore(device.gatt.services), PeerAccessTokenAuthorizer(token)).also { device.target = it }

    @Test
    fun aCycleOfFramesGivesTheReport() {
        diagnostics().start()
        // Starting the diagnostics writes the single byte 1, whereas the prompter writes 0 when it
        // starts.
        assertArrayEquals(byteArrayOf(1), shadowOf(device.gatt).latestWrittenBytes)
        device.sendCycle()
        assertEquals(listOf(fullReport), heard.reports)
    }

    @Test
    fun eachCycleStartsAfreshAndAnInvisibleNetworkSendsNoRssi() {
        diagnostics().start()
        device.sendCycle()
        // A lone frame after a complete cycle produces no further report.
        device.send(3, 4, 1)
        assertEquals(1, heard.reports.size)
        device.sendCycle(mainNetworkVisible = false)
        // The earlier -55 does not carry over: the second cycle starts from defaults, so without
        // an RSSI frame mainNetworkRssi is 0.
        assertEquals(fullReport.copy(mainNetworkVisible = false, mainNetworkRssi = 0), heard.reports[1])
    }

    @Test
    fun aNetworkFrameGivesTheVisibleNetwork() {
        val prompter = NetworksPrompterImpl.newInstance(heard, GattController(device.gatt),
            KontaktDeviceServiceStore(device.gatt.services), PeerAccessTokenAuthorizer("peer-token"))
        device.target = prompter
        prompter.start()
        assertArrayEquals(byteArrayOf(0), shadowOf(device.gatt).latestWrittenBytes)
        // -48 becomes the RSSI, the byte 0x09 gives UNKNOWN, and the last three bytes give "lab".
        device.send(7, 1, -48, 0x09, 'l'.code, 'a'.code, 'b'.code)
        assertEquals(listOf(VisibleNetwork(-48, VisibleNetworkAuthorizationMode.UNKNOWN, "lab")), heard.networks)
    }

    @Test
    fun anEmptyTokenAMissingCharacteristicOrAFailedDescriptorWriteIsAnError() {
        diagnostics(token = "").start()
        DiagnosticsImpl.newInstance(heard, GattController(device.gatt), KontaktDeviceServiceStore(emptyList()),
            PeerAccessTokenAuthorizer("peer-token")).start()
        // Not started; it is created only so that it becomes target and receives the failed
        // descriptor write below.
        diagnostics()
        device.callback.onDescriptorWrite(device.gatt, device.characteristic.descriptors[0], BluetoothGatt.GATT_FAILURE)
        assertEquals(listOf("Error authorizing: access token is empty", "Diagnostic characteristic not found",
            "Error enabling descriptor for diagnostic characteristic"), heard.errors)
    }

    @Test
    fun theIteratorIgnoresUnknownCommands() {
        val iterator = DiagnosticPropertyIterator()
        // Command 5 matches no property, so indexOfFirst gives -1 and that frame is dropped. The
        // address frame initializes one of eight properties.
        listOf(byteArrayOf(3, 5, 1), byteArrayOf(6, 3, 10, 0, 0, 1)).forEach {
            iterator.initializePropertyFromNotificationFrame(NotificationFrame.fromRawBytes(it))
        }
        assertEquals(false, iterator.allPropertiesInitialized())
        assertEquals("10.0.0.1", iterator.produceReport().ipAddress)
    }

    @Test
    fun aFrameIsItsLengthCommandAndPayload() {
        val frame = NotificationFrame.fromRawBytes(byteArrayOf(4, 8, -55, 7, 99))
        // Length 4 makes bytes 2 and 3 the payload, so the trailing 99 lies outside the frame. An
        // empty array gives length 0, which the iterator reads as the next property keeping its
        // default.
        assertEquals(listOf(4, 8.toByte(), listOf<Byte>(-55, 7)), listOf(frame.length, frame.commandByte, frame.payload.toList()))
        assertEquals(0, NotificationFrame.fromRawBytes(byteArrayOf()).length)
    }
}
