/*
 * Vibrates the device for 100 ms and calls the callback as soon as the vibration is requested, not
 * when it ends.
 */
package io.zentaza.core.vibration

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class Vibration {

    companion object {
        private const val DURATION_MS = 100L

        fun run(context: Context, callback: () -> Unit) {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists from API 26; older versions only have the deprecated overload
            // that takes a duration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(DURATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(DURATION_MS)
            }
            callback()
        }
    }
}
