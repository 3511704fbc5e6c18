/*
 * Tests the wallet_suppression channel through a launched MainActivity. NFC reader mode follows
 * start and stop, and a device without NFC fails initialization. The flag passed to initialized
 * decides whether failures are logged back to Dart.
 */
package io.zentaza.wallet_suppression

import android.nfc.NfcAdapter
import io.zentaza.zentaza_app.call
import io.zentaza.zentaza_app.launchMainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletSuppressionTest {
    private val channel = "io.zentaza.wallet_suppression"

    init {
        // The controller instance is static and would otherwise keep state from an earlier test.
        WalletSuppressionController.instance = WalletSuppressionController() // as in a new process
    }

    /**
     * Pairs each call the channel sent to Dart with its argument.
     */
    private fun logs(dart: io.flutter.plugin.common.BinaryMessenger) = dart.received(channel).map { it.method to it.arguments }

    @Test
    fun readerModeIsOnBetweenStartAndStop() {
        val activity = launchMainActivity().get()
        val dart = activity.flutterEngine.dartExecutor
        val nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        assertEquals(true, dart.call(channel, "initialized", true).value)
        assertEquals(true, dart.call(channel, "start").value)
        assertEquals(true, nfc.isInReaderMode)
        assertEquals(true, dart.call(channel, "stop").value)
        assertEquals(false, nfc.isInReaderMode)
        // Only start's success is logged; initialized and stop succeed without a log.
        assertEquals(listOf("logReceived" to "start success"), logs(dart))
    }

    @Test
    fun withoutNfcInitializingFails() {
        val dart = launchMainActivity(nfc = false).get().flutterEngine.dartExecutor
        assertEquals(false, dart.call(channel, "initialized", true).value)
        assertEquals(listOf("logReceived" to "initialized fail: This device does not have NFC support"), logs(dart))
    }

    @Test
    fun stopBeforeStartFailsAndLogsOnlyWhenLoggingIsOn() {
        val dart = launchMainActivity().get().flutterEngine.dartExecutor
        dart.call(channel, "initialized", false)
        // With logging off, the failed stop still answers false but sends nothing to Dart.
        assertEquals(false, dart.call(channel, "stop").value)
        assertEquals(emptyList<Any>(), logs(dart))
        dart.call(channel, "initialized", true)
        assertEquals(false, dart.call(channel, "stop").value)
        assertEquals(listOf("logReceived" to "stop fail: have not started or started unsuccessful"), logs(dart))
        // pause falls into the plugin's default branch.
        assertEquals("not implemented", dart.call(channel, "pause").kind)
    }
}
