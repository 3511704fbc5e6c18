/*
 * Tests the beacon channel and its event channel through a launched MainActivity. Each test
 * initializes the beacon side with one namespace and then clears the events, so only the test's
 * own steps show up. The tests cover Bluetooth and location state with their change events and
 * which scan results become beacon or device events. They also check how scanning follows start,
 * stop and the activity's pause and resume, and that a denied permission request leaves nothing
 * scanned.
 */
package io.zentaza.beacon

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import io.zentaza.zentaza_app.PERMISSIONS
import io.zentaza.zentaza_app.application
import io.zentaza.zentaza_app.bluetoothAdapter
import io.zentaza.zentaza_app.call
import io.zentaza.zentaza_app.denyRequestedPermissions
import io.zentaza.zentaza_app.hex
import io.zentaza.zentaza_app.launchMainActivity
import io.zentaza.zentaza_app.locationManager
import io.zentaza.zentaza_app.scanResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconTest {
    private val namespace = "f7826da6bc5b71e0893e"
    private val app = launchMainActivity()
    private val dart = app.get().flutterEngine.dartExecutor
    private val events = dart.listen("io.zentaza.beacon.event")
    /**
     * A getter, so each read sees the scanner's current callbacks.
     */
    private val scans get() = shadowOf(bluetoothAdapter.bluetoothLeScanner).scanCallbacks

    private fun beacon(method: String) = dart.call("io.zentaza.beacon", method).value

    init {
        dart.call("io.zentaza.beacon", "initialize", mapOf("apiKey" to "key", "interval" to 2.0, "namespaceIDs" to listOf(namespace)))
        events.clear()
    }

    @Test
    fun bluetoothAndLocationStateAndTheirChanges() {
        // With Bluetooth on the state is 1, and it becomes 0 once the off broadcast arrives.
        assertEquals(1, beacon("bluetooth"))
        assertEquals(true, beacon("locationService"))
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, beacon("locationService")) // GPS alone is still location on
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        application.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(false, beacon("locationService"))
        assertEquals(0, beacon("bluetooth"))
        // Turning the network provider off while GPS stayed on sent no event, so exactly two
        // changes appear.
        assertEquals(listOf(mapOf("locationService" to false), mapOf("bluetooth" to 0)), events)
    }

    @Test
    fun scanningReportsBeaconsOfTheNamespacesAndKontaktDevices() {
        // Granted first; without these permissions, start opens the permission request that the
        // last test denies.
        shadowOf(application).grantPermissions(*PERMISSIONS)
        beacon("start")
        assertEquals(1, scans.size)
        // Only the first result has the initialized namespace. The second, with another namespace,
        // is not reported, and the third, under 0xFE6A, is reported as a device.
        for (result in listOf(
                scanResult("00:11:22:33:44:55", 0xFEAA, byteArrayOf(0x00, -20) + hex(namespace) + hex("0102030405a6"), "beacon-1"),
                scanResult("00:11:22:33:44:66", 0xFEAA, byteArrayOf(0x00, -20) + ByteArray(16), "elsewhere"),
                scanResult("00:11:22:33:44:77", 0xFE6A, byteArrayOf(1, 2, 3), "kontakt-1"))) {
            scans.single().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result)
        }
        // rssi -60 comes from scanResult; id is the device address, and instance is the six bytes
        // after the namespace, in hex.
        assertEquals(listOf(
            mapOf("beacons" to listOf(mapOf("id" to "00:11:22:33:44:55", "namespace" to namespace,
                "instance" to "0102030405a6", "rssi" to -60, "name" to "beacon-1"))),
            mapOf("devices" to listOf(mapOf("id" to "00:11:22:33:44:77", "name" to "kontakt-1")))), events)
        // Pausing stops the scan and resuming restarts it, but after stop a pause and resume start
        // none.
        app.pause()
        assertEquals(0, scans.size)
        app.resume()
        assertEquals(1, scans.size)
        beacon("stop")
        assertEquals(0, scans.size)
        app.pause().resume()
        assertEquals(0, scans.size)
    }

    @Test
    fun withoutPermissionsNothingIsScanned() {
        beacon("start")
        denyRequestedPermissions()
        // Denying the request leaves start with no scan at all.
        assertEquals(0, scans.size)
    }
}
