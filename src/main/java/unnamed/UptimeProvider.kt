/*
 * Gives milliseconds since boot, counting deep sleep, read fresh from SystemClock.elapsedRealtime
 * on each access.
 */
package unnamed

import android.os.SystemClock

object UptimeProvider {
    val uptime: Long
        get() {
            return SystemClock.elapsedRealtime()
        }
}
