/*
 * Bridges Flutter to native beacon scanning: a method channel accepts initialize, start, stop and
 * state queries, and an event channel pushes single-key maps keyed "bluetooth", "locationService",
 * "devices" or "beacons". initialize must run first; before it, queries answer null and start or
 * stop do nothing. The plugin passes itself as delegate to both centrals and forwards their
 * callbacks to the current event sink. Activity lifecycle events become active or inactive
 * notifications on the beacon central.
 */
package io.zentaza.beacon

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class BeaconPlugin: FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler, BluetoothStateChangeDelegate, BeaconDelegate, ActivityAware {
  private lateinit var channel : MethodChannel
  private lateinit var eventChannel : EventChannel
  private lateinit var applicationContext : Context
  private var eventSink : EventChannel.EventSink? = null
  private var bluetoothCentral: BluetoothCentral? = null
  private var beaconCentral: BeaconCentral? = null


  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "io.zentaza.beacon")
    channel.setMethodCallHandler(this)
    eventChannel = EventChannel(flutterPluginBinding.binaryMessenger, "io.zentaza.beacon.event")
    eventChannel.setStreamHandler(this)
    applicationContext = flutterPluginBinding.applicationContext
  }

  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    // Observe the activity lifecycle so the beacon central knows when the app is in the foreground.
    (binding.lifecycle as HiddenLifecycleReference)
      .lifecycle
      .addObserver(LifecycleEventObserver { source: LifecycleOwner, event: Lifecycle.Event ->
        if (event == Lifecycle.Event.ON_RESUME) {
          // Only ON_RESUME counts as active; every other event, ON_START and ON_PAUSE included,
          // reports inactive, and events before initialize are dropped because beaconCentral is
          // still null.
          beaconCentral?.applicationDidBecomeActive()
        } else {
          beaconCentral?.applicationDidBecomeInactive()
        }
      })
  }

  override fun onDetachedFromActivityForConfigChanges() {
    // Activity đã bị tách đi để cấu hình lại (ex. thay đổi với cấu hình)
  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
    // Plugin được gắn lại với Activity để xử lý thay đổi cấu hình
  }

  override fun onDetachedFromActivity() {
    // Activity đã bị tách đi hoàn toàn
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    when (call.method) {
      "initialize" -> {
        // Each cast throws if its key is missing or holds another type, so interval must arrive
        // from Dart as a double, not an int.
        val args = call.arguments as Map<*, *>

        val apiKey = args["apiKey"] as String
        val interval = args["interval"] as Double
        val namespaceIDs = args["namespaceIDs"] as List<String>

        // Built once and reused across initialize calls, since its constructor registers broadcast
        // receivers; the plugin is both its Bluetooth and location delegate.
        if (bluetoothCentral == null) {
          bluetoothCentral = BluetoothCentral(applicationContext, this, this)
        }

        // Each initialize builds a fresh BeaconCentral from the new arguments, replacing the
        // reference to any earlier one.
        beaconCentral = BeaconCentral(
          apiKey = apiKey,
          namespaceIDs = namespaceIDs,
          interval = interval,
          applicationContext = applicationContext,
          delegate = this
        )

        result.success(null)
      }
      "locationService" -> {
        // Null before initialize; afterwards true when GPS or network location is enabled.
        result.success(bluetoothCentral?.locationState)
      }
      "bluetooth" -> {
        // Answers the enum's integer, e.g. 1 for PoweredOn, or null before initialize.
        result.success(bluetoothCentral?.bluetoothState?.value)
      }
      "start" -> {
        beaconCentral?.start()

        result.success(null)
      }
      "stop" ->{
        beaconCentral?.stop()

        result.success(null)
      }
      else -> {
        result.notImplemented()
      }
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    // Only one sink is held; events emitted while it is null are dropped, not queued.
    eventSink = events
  }

  override fun onCancel(arguments: Any?) {
    eventSink = null
  }

  override fun onBluetoothStateChange(state: BluetoothState) {
    eventSink?.success(mapOf("bluetooth" to state.value))
  }

  override fun onLocationStateChange(state: Boolean?) {
    eventSink?.success(mapOf("locationService" to state))
  }

  override fun onDiscoverDevices(devices: List<Info>) {
    eventSink?.success(mapOf("devices" to devices.map { it.toMap() }))
  }

  override fun onDiscoverBeacon(beacons: List<Beacon>) {
    eventSink?.success(mapOf("beacons" to beacons.map { it.toMap() }))
  }
}
