/*
 * Reads, sets and resets the brightness of an activity's window. A window value of zero or above
 * is an override between 0 and 1, while a negative value means the window follows the system
 * setting. In that case the reading falls back to the system brightness divided by the device
 * maximum.
 */
package io.zentaza.core.device

import android.app.Activity
import android.content.Context
import android.os.PowerManager
import android.provider.Settings
import android.view.WindowManager

class ScreenBrightness {

    companion object {
        fun getScreenBrightness(activity: Activity): Float? {
            val layoutParams: WindowManager.LayoutParams = activity.window.attributes
            // signum is -1 only for negative values, so 0 and positive overrides return directly
            // and the default -1 falls through to the system reading.
            if (Math.signum(layoutParams.screenBrightness) != -1.0f) {
                return layoutParams.screenBrightness
            }
            return try {
                getSystemBrightness(activity)
            } catch (ex: Settings.SettingNotFoundException) {
                null
            }
        }

        /**
         * Returns true if it succeeds otherwise it returns false
         */
        fun setScreenBrightness(activity: Activity, value: Float): Boolean {
            return try {
                val layoutParams: WindowManager.LayoutParams = activity.window.attributes
                layoutParams.screenBrightness = value


                // Writing the attributes back is what applies the change; editing the returned
                // object alone does not update the window.
                activity.window.attributes = layoutParams


                true
            } catch (e: Exception) {
                false
            }
        }

        fun resetScreenBrightness(activity: Activity): Boolean {
            // -1 restores the window to following the system brightness.
            return setScreenBrightness(activity, -1.0f)
        }

        private fun getMaximumBrightness(context: Context): Float {
            try {
                val powerManager = context.getSystemService(
                    Context.POWER_SERVICE
                ) as PowerManager? ?: throw ClassNotFoundException()

                // Reads the hidden BRIGHTNESS_ON field, falling back to 255 when unavailable
                val powerManagerClass: Class<PowerManager> = powerManager.javaClass
                val fields = powerManagerClass.declaredFields
                for (field in fields) {
                    if (field.name == "BRIGHTNESS_ON") {
                        field.isAccessible = true
                        return (field.get(powerManager) as Int).toFloat()
                    }
                }
            } catch (e: Exception) {
                return 255.0f
            }
            return 255.0f
        }

        @Throws(Settings.SettingNotFoundException::class)
        private fun getSystemBrightness(context: Context): Float {
            val brightness = Settings.System.getInt(
                context.contentResolver,
                Settings.System.SCREEN_BRIGHTNESS
            )
            // For example, a system setting of 128 with the fallback maximum of 255 yields about
            // 0.502.
            return brightness / getMaximumBrightness(context)
        }
    }
}
