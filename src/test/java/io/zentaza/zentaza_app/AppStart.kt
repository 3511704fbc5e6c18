/*
 * Test helpers shared by the app's Robolectric tests, plus a walkthrough that prints each reply.
 * launchMainActivity sets the device state the tests rely on and starts MainActivity. call invokes
 * a channel method and runs the main looper so the reply is in place. denyRequestedPermissions
 * answers the permission activity that a request opened, and scanResult and hex build
 * advertisement data. The start test then calls each channel in turn, toggles window and NFC
 * state, feeds scan results and background changes, and prints what happened.
 */
package io.zentaza.zentaza_app

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNfcAdapter

/**
 * Getters, so each read asks the current test's application.
 */
val application get() = RuntimeEnvironment.getApplication()
val bluetoothAdapter: BluetoothAdapter get() = (application.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
val locationManager get() = shadowOf(application.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
/**
 * Granted together before calls that need contacts, location or Bluetooth access.
 */
val PERMISSIONS = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)

/** Plays the device (NFC, Bluetooth and location on, its id, a system brightness of 102 of 255) and launches the app. */
fun launchMainActivity(nfc: Boolean = true): ActivityController<MainActivity> {
    // nfc false both hides the hardware and removes FEATURE_NFC, the case in which initialized
    // fails.
    ShadowNfcAdapter.setNfcHardwareExists(nfc)
    shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, nfc)
    // device.uuid is expected to return exactly this ANDROID_ID.
    Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, "5d1e8c0a9b7f4e21")
    // 102 of 255 gives a brightness of 0.4 while the window sets none.
    Settings.System.putInt(application.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 102)
    // Bluetooth on makes the bluetooth call return 1, and both providers on make locationService
    // true.
    shadowOf(bluetoothAdapter).setState(BluetoothAdapter.STATE_ON)
    locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    // setup drives the activity through create, start and resume, so the Flutter engine and its
    // channels exist when this returns.
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/** The Dart side calls a method and waits for the main looper to settle. */
fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null) =
    invokeMethod(channel, method, arguments).also { shadowOf(Looper.getMainLooper()).idle() }

/** Plays the user who answers the permission request that Dexter's activity makes: denies it. */
fun denyRequestedPermissions() {
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName("com.karumi.dexter.DexterActivity") as Class<Activity>
    // Builds the activity from the intent that the permission request started.
    val dexter = Robolectric.buildActivity(type, shadowOf(application).nextStartedActivity).setup().get()
    val request = shadowOf(dexter).lastRequestedPermission
    // Each requested permission is answered PERMISSION_DENIED.
    dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
    shadowOf(Looper.getMainLooper()).idle()
}

/** A scan result for an advertisement with 16-bit service data and a complete local name. */
fun scanResult(address: String, uuid: Int, data: ByteArray, name: String) = ScanResult(
    bluetoothAdapter.getRemoteDevice(address),
    ScanRecord.parseFromBytes(byteArrayOf(2, 0x01, 0x06, (3 + data.size).toByte(), 0x16, uuid.toByte(), (uuid shr 8).toByte()) +
        data + byteArrayOf((1 + name.length).toByte(), 0x09) + name.toByteArray()),
    -60, 0L)

/**
 * Reads pairs of hex digits as bytes, so "a6" gives -90. An odd final digit is read alone, and a
 * non-hex character throws NumberFormatException.
 */
fun hex(text: String) = text.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

/**
 * The app's start: Robolectric launches MainActivity, and this plays the Dart side once,
 * printing each reply and event. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val controller = launchMainActivity()
        val activity = controller.get()
        shadowOf(application).grantPermissions(*PERMISSIONS)
        val dart = activity.flutterEngine.dartExecutor
        fun call(channel: String, method: String, arguments: Any? = null) =
            println("$channel $method(${arguments ?: ""}) -> ${dart.call(channel, method, arguments)}")

        for (method in listOf("device.app.id", "device.app.name", "device.app.version", "device.app.buildNumber",
                "device.model", "device.os.name", "device.os.version", "device.locale.languages", "device.uuid",
                "device.brightness.get")) {
            call("io.zentaza.core", method)
        }
        // Setting 0.3 changes the next get to 0.3, and reset brings back the system's 0.4.
        call("io.zentaza.core", "device.brightness.set", 0.3)
        call("io.zentaza.core", "device.brightness.get")
        call("io.zentaza.core", "device.brightness.reset")
        call("io.zentaza.core", "device.brightness.get")
        call("io.zentaza.core", "vibration.run")
        call("io.zentaza.core", "permission.contact.read")
        call("io.zentaza.core", "device.battery")

        // The infix and binds tighter than !=, so this tests the FLAG_SECURE bit of the window
        // flags.
        val secure = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
        call("io.zentaza.screenshot_prevention", "setEnable", true)
        println("  FLAG_SECURE on the window: ${secure()}")
        call("io.zentaza.screenshot_prevention", "setEnable", false)
        println("  FLAG_SECURE on the window: ${secure()}")

        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        call("io.zentaza.wallet_suppression", "initialized", true)
        // stop before start fails and, since logging is on, sends a failure log to Dart.
        call("io.zentaza.wallet_suppression", "stop")
        call("io.zentaza.wallet_suppression", "start")
        println("  NFC reader mode: ${nfc.isInReaderMode}")
        call("io.zentaza.wallet_suppression", "stop")
        println("  NFC reader mode: ${nfc.isInReaderMode}")
        // Prints what the plugin sent to Dart on its channel, such as logReceived messages.
        dart.received("io.zentaza.wallet_suppression").forEach { println("  Dart received ${it.method}: ${it.arguments}") }

        // Listening starts before initialize, so any event sent during it is printed too.
        val events = dart.listen("io.zentaza.beacon.event")
        val namespace = "f7826da6bc5b71e0893e"
        call("io.zentaza.beacon", "initialize", mapOf("apiKey" to "key", "interval" to 1.0, "namespaceIDs" to listOf(namespace)))
        call("io.zentaza.beacon", "bluetooth")
        call("io.zentaza.beacon", "locationService")
        call("io.zentaza.beacon", "start")
        val scanner = shadowOf(bluetoothAdapter.bluetoothLeScanner)
        println("  scanning: ${scanner.scanCallbacks.size} scan(s)")
        // The same three advertisements as in BeaconTest: one in the namespace, one in another
        // namespace, and one under 0xFE6A.
        for (result in listOf(
                scanResult("00:11:22:33:44:55", 0xFEAA, byteArrayOf(0x00, -20) + hex(namespace) + hex("0102030405a6"), "beacon-1"),
                scanResult("00:11:22:33:44:66", 0xFEAA, byteArrayOf(0x00, -20) + ByteArray(16), "other-namespace"),
                scanResult("00:11:22:33:44:77", 0xFE6A, byteArrayOf(1, 2, 3), "kontakt-1"))) {
            scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
        }
        // Pause and resume stop and restart the scan while it is started; after stop, a pause and
        // resume start none.
        controller.pause()
        println("  app in the background, scanning: ${scanner.scanCallbacks.size} scan(s)")
        controller.resume()
        println("  app in the foreground, scanning: ${scanner.scanCallbacks.size} scan(s)")
        call("io.zentaza.beacon", "stop")
        println("  scanning: ${scanner.scanCallbacks.size} scan(s)")
        controller.pause().resume()
        println("  app back in the foreground after stop, scanning: ${scanner.scanCallbacks.size} scan(s)")
        // Location stays on while GPS is on, so only the later steps change the state shown in the
        // events.
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        shadowOf(Looper.getMainLooper()).idle()
        call("io.zentaza.beacon", "locationService")
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        application.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        events.forEach { println("  event: $it") }
        // Takes the activity through the rest of its lifecycle.
        controller.pause().stop().destroy()
    }
}
