/*
 * Receives the non-empty beacon and secure-profile device lists that BeaconCentral reports.
 */
package io.zentaza.beacon

interface BeaconDelegate {
    fun onDiscoverBeacon(beacons: List<Beacon>)
    fun onDiscoverDevices(devices: List<Info>)
}
