/*
 * Bluetooth states with the integers sent to Flutter, e.g. PoweredOn as 1.
 */
package io.zentaza.beacon

enum class BluetoothState(val value: Int) {
  Unknown(-3),
  Unsupported(-2),
  Unauthorized(-1),
  PoweredOff(0),
  PoweredOn(1)
}
