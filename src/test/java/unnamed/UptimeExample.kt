package unnamed

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Reads the time since boot. Run it with `mvn -q test -Dtest=UptimeExample`. */
@RunWith(RobolectricTestRunner::class)
class UptimeExample {
    /**
     * Prints the value and asserts nothing, so it cannot fail on the value.
     */
    @Test
    fun run() = println("uptime: ${UptimeProvider.uptime} ms since boot")
}
