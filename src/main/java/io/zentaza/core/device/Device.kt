/*
 * Static helpers that read app and device facts from the platform: package metadata through
 * PackageManager, identifiers and versions from Settings and Build, and preferred languages from
 * the locale settings, returned as strings or a string list for the method channel.
 */
package io.zentaza.core.device

import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.provider.Settings
import java.util.Locale

class Device {

    companion object {

        fun deviceUUID(context: Context): String {
            // Returns the ANDROID_ID secure setting as is, a hex string rather than a formatted
            // UUID.
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }

        fun bundleAppName(context: Context): String {
            val manager = context.packageManager
            return manager.getPackageInfo(context.packageName, 0).applicationInfo.loadLabel(manager).toString()
        }

        fun bundleIdentifier(context: Context): String {
            return context.packageName
        }

        fun bundleShortVersion(context: Context): String {
            return context.packageManager.getPackageInfo(context.packageName, 0).versionName
        }

        fun buildNumber(context: Context): String {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 the long version code is used; older releases only have the int
            // versionCode.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toString()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode.toString()
            }
        }

        fun model() : String {
            return Build.MODEL
        }

        fun systemName() : String {
            return "android"
        }

        fun systemVersion(): String {
            return Build.VERSION.RELEASE
        }

        fun getPreferredLanguages(): List<String> {
            val languages = mutableListOf<String>()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val localeList = LocaleList.getDefault()
                for (i in 0 until localeList.size()) {
                    // Only the language part of each locale is kept, in preference order, so en-US
                    // and en-GB give ["en", "en"] with duplicates left in.
                    languages += localeList[i].language
                }
            } else {
                languages += Locale.getDefault().language
            }
            return languages
        }
    }
}
