/*
 * Drives Eddystone beacon discovery through the Kontakt SDK's ProximityManager and reports results
 * to a BeaconDelegate. The constructor initializes the SDK, sets up low-latency ranging with
 * monitoring off, registers the namespace filters and attaches two listeners that turn SDK devices
 * into Beacon and Info lists. start and stop set the isStarted flag, then run a Dexter permission
 * request before scanning or disconnecting. Bluetooth and location state callbacks and the app
 * active/inactive hooks then switch scanning on or off, gated by isStarted. Every actual start or
 * stop is also gated on hasPermission.
 */
package io.zentaza.beacon

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration
import com.kontakt.sdk.android.ble.configuration.ScanMode
import com.kontakt.sdk.android.ble.configuration.ScanPeriod
import com.kontakt.sdk.android.ble.device.EddystoneNamespace
import com.kontakt.sdk.android.ble.manager.ProximityManager
import com.kontakt.sdk.android.ble.manager.ProximityManagerFactory
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleEddystoneListener
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleSecureProfileListener
import com.kontakt.sdk.android.common.KontaktSDK
import com.kontakt.sdk.android.common.profile.IEddystoneDevice
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace
import com.kontakt.sdk.android.common.profile.ISecureProfile

/**
 * interval is in seconds and becomes the SDK's update callback interval in milliseconds; each
 * entry of namespaceIDs becomes one Eddystone namespace filter.
 */
class BeaconCentral(apiKey: String,
                    namespaceIDs: List<String>,
                    interval: Double,
                    private val applicationContext: Context,
                    private val delegate: BeaconDelegate): BluetoothStateChangeDelegate {
    /**
     * Assigned once inside the let block in init; all scan control goes through it.
     */
    private val proximityManager: ProximityManager
    private var bluetoothCentral: BluetoothCentral

    /**
     * Set by start and cleared by stop; while false, Bluetooth and location callbacks do nothing
     * and app activation does not scan.
     */
    private var isStarted = false

    /**
     * Callback for requestPermissionIfNeed; isGranted is true only when every requested permission
     * was granted.
     */
    interface PermissionsResult {
        fun onFinish(isGranted: Boolean)
    }

    init {
        // The SDK is initialized with the key before the ProximityManager is created.
        KontaktSDK.initialize(apiKey)
        ProximityManagerFactory.create(applicationContext).let { proximityManager ->
            this.proximityManager = proximityManager
            // The update interval is seconds times 1000 truncated to a Long, e.g. 1.5 gives 1500
            // ms and 0.0004 gives 0 ms.
            proximityManager.configuration()
                    .monitoringEnabled(false)
                    .scanMode(ScanMode.LOW_LATENCY)
                    .forceScanConfiguration(ForceScanConfiguration.DISABLED)
                    .activityCheckConfiguration(ActivityCheckConfiguration.DEFAULT)
                    .scanPeriod(ScanPeriod.RANGING)
                    .deviceUpdateCallbackInterval((interval * 1000).toLong())
            // Each ID serves as both the identifier and the namespace value of its filter.
            proximityManager.spaces().eddystoneNamespaces(namespaceIDs.map {
                EddystoneNamespace.Builder().identifier(it).namespace(it).build()
            })

            proximityManager.setEddystoneListener(object: SimpleEddystoneListener(){
                // A null or empty update is dropped, so the delegate only receives non-empty
                // lists.
                override fun onEddystonesUpdated(eddystones: MutableList<IEddystoneDevice>?, namespace: IEddystoneNamespace?) {
                    eddystones?.let {
                        if (it.isNotEmpty()) {
                            // The beacon id falls back to the device address when the SDK has no
                            // unique ID.
                            delegate.onDiscoverBeacon(it.map { device ->
                                Beacon(
                                        device.uniqueId ?: device.address,
                                        device.namespace,
                                        device.instanceId,
                                        device.rssi,
                                    device.name
                                )
                            })
                        }
                    }
                }
            })

            proximityManager.setSecureProfileListener(object: SimpleSecureProfileListener(){
                override fun onProfilesUpdated(profiles: List<ISecureProfile>) {
                    // Empty updates are skipped; each profile becomes an Info keyed by its unique
                    // ID, or by MAC address when that is null.
                    if (profiles.isNotEmpty()) {
                        delegate.onDiscoverDevices(profiles.map { profile ->
                            Info(
                                    profile.uniqueId ?: profile.macAddress,
                                    profile.name
                            )
                        })
                    }
                }
            })

            // Built last, after the listeners are set, and given this instance, which implements
            // BluetoothStateChangeDelegate, in both trailing arguments.
            bluetoothCentral = BluetoothCentral(applicationContext, this, this)
        }
    }

    /**
     * Asks through Dexter for the permissions scanning needs and reports the combined result. From
     * Android 12 (API 31) BLUETOOTH_SCAN and BLUETOOTH_CONNECT are added to the three older ones,
     * matching the set hasPermission checks.
     */
    private fun requestPermissionIfNeed(listener: PermissionsResult){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Dexter.withContext(applicationContext)
                    .withPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT
                    ).withListener(object : MultiplePermissionsListener {
                        override fun onPermissionRationaleShouldBeShown(
                                permissions: MutableList<PermissionRequest>?,
                                token: PermissionToken?
                        ) {
                            // No rationale is shown; the request is continued straight away.
                            token?.continuePermissionRequest()
                        }

                        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                            // The report is force-unwrapped, so a null report throws instead of
                            // reaching listener.
                            listener.onFinish(report!!.areAllPermissionsGranted())
                        }

                    }).check()
        } else {
            Dexter.withContext(applicationContext)
                    .withPermissions(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN
                    ).withListener(object : MultiplePermissionsListener {
                        override fun onPermissionRationaleShouldBeShown(
                                permissions: MutableList<PermissionRequest>?,
                                token: PermissionToken?
                        ) {
                            token?.continuePermissionRequest()
                        }

                        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                            listener.onFinish(report!!.areAllPermissionsGranted())
                        }

                    }).check()
        }
    }

    /**
     * Checks current grants without prompting; startScan and stopScan both do nothing when this
     * returns false.
     */
    private fun hasPermission(): Boolean {
        val granted = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        // Scan and connect permissions only exist from Android 12 on
        if (granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        }
        return granted
    }

    /**
     * On first use the manager connects and scanning begins in the connect callback; once
     * connected, scanning is restarted instead, since start, resume and state callbacks may all
     * call this repeatedly.
     */
    private fun startScan() {
        if (hasPermission()) {
            if (!proximityManager.isConnected) {
                proximityManager.connect {
                    proximityManager.startScanning()
                }
            } else {
                proximityManager.restartScanning()
            }
        }
    }

    /**
     * Scanning ends by disconnecting the manager, so a later startScan takes the connect branch
     * whenever isConnected is false.
     */
    private fun stopScan() {
        if (hasPermission() && proximityManager.isConnected) {
            proximityManager.disconnect()
        }
    }

    /**
     * Ignored until start is called; PoweredOn starts or restarts scanning and every other state
     * disconnects.
     */
    override fun onBluetoothStateChange(state: BluetoothState) {
        if (isStarted) {
            if (state == BluetoothState.PoweredOn) {
                startScan()
            } else {
                stopScan()
            }
        }
    }

    /**
     * The state is nullable: only true starts scanning, while false and null both stop it.
     */
    override fun onLocationStateChange(state: Boolean?) {
        if (isStarted) {
            if (state == true) {
                startScan()
            } else {
                stopScan()
            }
        }
    }

    /**
     * isStarted is set before the prompt, so state callbacks arriving meanwhile can already scan
     * if permissions are held; a denied request leaves the flag set without scanning.
     */
    fun start(){
        isStarted = true
        requestPermissionIfNeed(object : PermissionsResult{
            override fun onFinish(isGranted: Boolean) {
                if (isGranted) {
                    startScan()
                }
            }
        })
    }

    /**
     * Clears isStarted first so state callbacks stop starting scans, then disconnects only if
     * every requested permission is reported granted.
     */
    fun stop(){
        isStarted = false
        requestPermissionIfNeed(object : PermissionsResult{
            override fun onFinish(isGranted: Boolean) {
                if (isGranted) {
                    stopScan()
                }
            }
        })
    }

    /**
     * Resumes scanning on app activation only after start and before stop.
     */
    fun applicationDidBecomeActive(){
        if (isStarted) startScan()
    }

    /**
     * Disconnects without clearing isStarted, so a later applicationDidBecomeActive resumes
     * scanning.
     */
    fun applicationDidBecomeInactive(){
        stopScan()
    }
}
