/*
 * Tracks Bluetooth adapter power and whether any location provider is enabled, caching both and
 * reporting them to delegates. The constructor reads location state, registers two broadcast
 * receivers on the given context, then reports the current Bluetooth and location states
 * unconditionally. Later broadcasts notify only when the freshly read value differs from the
 * cache.
 */
package io.zentaza.beacon

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager

class BluetoothCentral(context: Context, private val delegate: BluetoothStateChangeDelegate?, private val locationDelegate: BluetoothStateChangeDelegate?) {
  private var bluetoothAdapter: BluetoothAdapter
  private var status: BluetoothState? = null
  private var locationStatus: Boolean? = null
  val bluetoothState: BluetoothState?
    get() = this.status
  val locationState: Boolean?
    get() = this.locationStatus

  /**
   * The cache starts null, so the first call always counts as a change and notifies; with the
   * unconditional report at the end of init, the location delegate hears the initial state twice.
   */
  private fun updateLocationState(locationManager: LocationManager){
    val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    val networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    // Either provider suffices: GPS off with network on gives true.
    val isLocationServicesEnabled = gpsEnabled || networkEnabled
    if (locationStatus != isLocationServicesEnabled) {
      locationStatus = isLocationServicesEnabled

      // Notify the delegate about the location services state change.
      locationDelegate?.onLocationStateChange(isLocationServicesEnabled)
    }
  }

  init {
    val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    val locationManager =  context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    updateLocationState(locationManager)

    bluetoothAdapter = bluetoothManager.adapter
    val filterBluetooth = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
    val filterLocation = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)

    context.registerReceiver(object : BroadcastReceiver() {
      override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
          val current = status
          // Transitional states parse to Unknown, so switching off reports Unknown, then
          // PoweredOff.
          status = parse(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR))
          if (current != status) {
            delegate?.onBluetoothStateChange(status!!)
          }
        }
      }
    }, filterBluetooth)

    context.registerReceiver(object: BroadcastReceiver(){
      override fun onReceive(context: Context?, intent: Intent?) {
        if(intent == null) return
        if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
          updateLocationState(locationManager)
        }
      }
    }, filterLocation)


    // Report the current Bluetooth state
    status = parse(bluetoothAdapter.state)
    // Sent regardless of change, giving the delegate a starting value.
    delegate?.onBluetoothStateChange(status!!)

    // Report the current location service state
    locationDelegate?.onLocationStateChange(locationStatus)
  }

  /**
   * Only STATE_ON and STATE_OFF map to definite states; turning states and the ERROR default
   * become Unknown, and Unsupported or Unauthorized are never produced here.
   */
  private fun parse(state: Int): BluetoothState {
    return when (state) {
      BluetoothAdapter.STATE_ON -> BluetoothState.PoweredOn
      BluetoothAdapter.STATE_OFF -> BluetoothState.PoweredOff
      else -> BluetoothState.Unknown
    }
  }
}
