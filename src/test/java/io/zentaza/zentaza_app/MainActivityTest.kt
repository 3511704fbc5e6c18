/*
 * Tests the core and screenshot_prevention channels on a fresh MainActivity for each test, against
 * the state launchMainActivity sets. It covers app identity, device facts, brightness, vibration,
 * the contacts permission, FLAG_SECURE and unknown methods.
 */
package io.zentaza.zentaza_app

import android.content.Context
import android.os.Build
import android.os.Vibrator
import android.view.WindowManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The core and screenshot_prevention channels, called as the Dart side calls them through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = launchMainActivity().get()
    private val dart = activity.flutterEngine.dartExecutor

    private fun core(method: String, arguments: Any? = null) = dart.call("io.zentaza.core", method, arguments)

    @Test
    fun appIdentity() {
        assertEquals(listOf("io.zentaza.app.lta", "Zentaza", "3.10.1", "4978"),
            listOf("device.app.id", "device.app.name", "device.app.version", "device.app.buildNumber").map { core(it).value })
    }

    @Test
    fun deviceFacts() {
        // Model and release come from Build as Robolectric sets it; device.uuid is the ANDROID_ID
        // from launchMainActivity.
        assertEquals(listOf(Build.MODEL, "android", Build.VERSION.RELEASE, listOf("en"), "5d1e8c0a9b7f4e21"),
            listOf("device.model", "device.os.name", "device.os.version", "device.locale.languages", "device.uuid")
                .map { core(it).value })
    }

    @Test
    fun brightnessIsTheWindowsOrElseTheSystemSetting() {
        // 102 / 255 is 0.4, the system setting; after reset the window's 0.3 is dropped and the
        // system value returns.
        assertEquals(102 / 255.0, core("device.brightness.get").value as Double, 1e-6)
        assertEquals(true, core("device.brightness.set", 0.3).value)
        assertEquals(0.3, core("device.brightness.get").value as Double, 1e-6)
        assertEquals(true, core("device.brightness.reset").value)
        assertEquals(102 / 255.0, core("device.brightness.get").value as Double, 1e-6)
    }

    @Test
    fun vibrationAnswersAfterTheVibratorRan() {
        val reply = core("vibration.run")
        assertEquals("success", reply.kind)
        // 100 ms is the same duration that Vibration.run uses.
        assertEquals(100L, shadowOf(activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds)
    }

    @Test
    fun contactsPermission() {
        shadowOf(application).grantPermissions(*PERMISSIONS)
        assertEquals(1, core("permission.contact.read").value)
        shadowOf(application).denyPermissions(*PERMISSIONS)
        // This reply is filled only once the permission activity is answered, so its value is read
        // after denyRequestedPermissions and is 4.
        val reply = core("permission.contact.read")
        denyRequestedPermissions()
        assertEquals("denied with no rationale left to show", 4, reply.value)
    }

    @Test
    fun screenshotPrevention() {
        val secure = { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0 }
        dart.call("io.zentaza.screenshot_prevention", "setEnable", true)
        assertTrue(secure())
        dart.call("io.zentaza.screenshot_prevention", "setEnable", false)
        assertEquals(false, secure())
    }

    @Test
    fun anUnknownMethodIsNotImplemented() {
        // core has no device.battery method and screenshot_prevention has no setDisable, so both
        // fall through to not implemented.
        assertEquals("not implemented", core("device.battery").kind)
        assertEquals("not implemented", dart.call("io.zentaza.screenshot_prevention", "setDisable").kind)
    }
}
