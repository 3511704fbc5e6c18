/*
 * Lets Flutter code turn Android's FLAG_SECURE on or off for the host activity's window over the
 * method channel named below. The requested state is kept in isSecureLayout, separately from any
 * window. Each time an activity attaches or reattaches, setupWindow applies the stored value to
 * that window. A setEnable call made while no activity is attached only records the state, and it
 * takes effect on the next attach.
 */
package io.zentaza.screenshot_prevention

import android.app.Activity
import android.view.WindowManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ScreenshotPreventionPlugin : FlutterPlugin, MethodChannel.MethodCallHandler,
    ActivityAware {
    private lateinit var channel: MethodChannel
    
    private var activity: Activity? = null
    private var isSecureLayout: Boolean = false

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "io.zentaza.screenshot_prevention")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "setEnable") {
            // The cast throws for a null or non-Boolean argument, and then result is never
            // answered.
            isSecureLayout = call.arguments as Boolean
            setupWindow()
            result.success(null)
        } else {
            result.notImplemented()
        }
    }
    
    private fun setupWindow() {
        // With no attached activity or window, this does nothing.
        activity?.window?.let { window ->
            if (isSecureLayout) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
        setupWindow()
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // The flag is not cleared on detach; the stored state is applied again on reattach.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
        setupWindow()
    }

    override fun onDetachedFromActivity() {
        activity = null
    }
}
