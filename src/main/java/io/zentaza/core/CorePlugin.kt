/*
 * Bridges a Flutter method channel to native helpers. onMethodCall matches each call name and
 * forwards it to the vibration, device-info, screen-brightness or contact-permission helpers, then
 * sends their answer back through the Result. Engine attach and detach set and clear the channel
 * and the application context, while the activity callbacks keep a separate activity reference.
 */
package io.zentaza.core

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.zentaza.core.device.Device
import io.zentaza.core.device.ScreenBrightness
import io.zentaza.core.permission.PermissionContact
import io.zentaza.core.vibration.Vibration

class CorePlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  /// The MethodChannel that handles the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private var channel : MethodChannel? = null
  /**
   * Set in onAttachedToEngine and cleared in onDetachedFromEngine; the handlers dereference it
   * with !!, so they rely on being called only while attached.
   */
  private var applicationContext: Context? = null
  /**
   * Null between detach and reattach around a configuration change and after the activity goes
   * away; brightness calls check it on every use.
   */
  private var activity: Activity? = null

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The channel name has to match the one used on the Dart side, or calls never arrive here.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "io.zentaza.core")
    channel!!.setMethodCallHandler(this)
    applicationContext = flutterPluginBinding.applicationContext
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel?.setMethodCallHandler(null)
    this.applicationContext = null
    this.channel = null
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    this.activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {
    this.activity = null
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    this.activity = binding.activity
  }

  override fun onDetachedFromActivity() {
    this.activity = null
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {

      "vibration.run" -> {
        // The reply is sent from the completion callback, so the Dart future resolves only once
        // the vibration helper invokes it.
        Vibration.run(this.applicationContext!!) {
          result.success(null)
        }
      }

      //Devices
      "device.app.id" -> {
        result.success(Device.bundleIdentifier(this.applicationContext!!))
      }
      "device.app.name" -> {
        result.success(Device.bundleAppName(this.applicationContext!!))
      }
      "device.app.version" -> {
        result.success(Device.bundleShortVersion(this.applicationContext!!))
      }
      "device.app.buildNumber" -> {
        result.success(Device.buildNumber(this.applicationContext!!))
      }
      "device.model" -> {
        result.success(Device.model())
      }
      "device.os.name" -> {
        result.success(Device.systemName())
      }
      "device.os.version" -> {
        result.success(Device.systemVersion())
      }
      "device.locale.languages" -> {
        result.success(Device.getPreferredLanguages())
      }
      "device.uuid" -> {
        result.success(Device.deviceUUID(this.applicationContext!!))
      }
      "device.brightness.set" -> {
        // The argument must arrive as a Double (a Dart double through the standard codec);
        // anything else makes this cast throw.
        val brightness = call.arguments as Double
        this.activity?.let {activity ->
          result.success(ScreenBrightness.setScreenBrightness(activity, brightness.toFloat()))
        } ?: run {
          result.success(false)
        }
      }
      "device.brightness.reset" -> {
        this.activity?.let {activity ->
          result.success(ScreenBrightness.resetScreenBrightness(activity))
        } ?: run {
          result.success(false)
        }
      }
      "device.brightness.get" -> {
        // The Float is widened to Double for the codec; null is sent when no activity is attached
        // or the brightness cannot be read.
        this.activity?.let {activity ->
          result.success(ScreenBrightness.getScreenBrightness(activity)?.toDouble())
        } ?: run {
          result.success(null)
        }
      }

      "permission.contact.read" -> {
        // Answers asynchronously with the status's value once the permission helper reports back.
        PermissionContact.request(this.applicationContext!!) {permissionStatus ->
          result.success(permissionStatus.value)
        }
      }
      else -> {
        result.notImplemented()
      }
    }
  }
}
