/*
 * Callbacks fired when Bluetooth power or location-services availability changes.
 */
package io.zentaza.beacon

interface BluetoothStateChangeDelegate {
  fun onBluetoothStateChange(state: BluetoothState)
  fun onLocationStateChange(state: Boolean?)
}
