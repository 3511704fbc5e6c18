/*
 * Checks that UptimeProvider.uptime grows by exactly the 1500 ms slept, with Robolectric's runner
 * supplying a simulated SystemClock.
 */
package unnamed

import android.os.SystemClock
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UptimeProviderTest {
    @Test
    fun uptimeIsTheTimeSinceBoot() {
        val before = UptimeProvider.uptime
        SystemClock.sleep(1500)
        assertEquals(before + 1500, UptimeProvider.uptime)
    }
}
