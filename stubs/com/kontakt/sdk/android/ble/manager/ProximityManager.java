// Stand-in for Kontakt.io's Android SDK (com.kontakt.sdk.android), which no registry serves: only what this project calls.
package com.kontakt.sdk.android.ble.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.ParcelUuid;
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanMode;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleEddystoneListener;
import com.kontakt.sdk.android.ble.manager.listeners.simple.SimpleSecureProfileListener;
import com.kontakt.sdk.android.common.profile.IEddystoneDevice;
import com.kontakt.sdk.android.common.profile.IEddystoneNamespace;
import com.kontakt.sdk.android.common.profile.ISecureProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans through Android's BluetoothLeScanner: Eddystone-UID advertisements in a configured namespace
 * become eddystone devices, advertisements with Kontakt's service data become secure profiles.
 */
public class ProximityManager {
    private static final ParcelUuid EDDYSTONE = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    private static final ParcelUuid KONTAKT = ParcelUuid.fromString("0000fe6a-0000-1000-8000-00805f9b34fb");
    private static final byte EDDYSTONE_UID_FRAME = 0x00;

    private final BluetoothAdapter adapter;
    private final Configuration configuration = new Configuration();
    private final Spaces spaces = new Spaces();
    private final Map<String, Map<String, ScannedDevice>> eddystones = new HashMap<>();
    private final Map<String, ScannedDevice> profiles = new LinkedHashMap<>();
    private SimpleEddystoneListener eddystoneListener;
    private SimpleSecureProfileListener secureProfileListener;
    private boolean connected;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onScanned(result);
        }
    };

    ProximityManager(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public Configuration configuration() {
        return configuration;
    }

    public Spaces spaces() {
        return spaces;
    }

    public void setEddystoneListener(SimpleEddystoneListener listener) {
        eddystoneListener = listener;
    }

    public void setSecureProfileListener(SimpleSecureProfileListener listener) {
        secureProfileListener = listener;
    }

    /**
     * Marks the manager connected and calls onServiceReady at once on the calling thread, unlike
     * Kontakt's SDK, which first binds its scanning service and answers later.
     */
    public void connect(OnServiceReadyListener listener) {
        connected = true;
        listener.onServiceReady();
    }

    public boolean isConnected() {
        return connected;
    }

    public void startScanning() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    public void restartScanning() {
        stopScanning();
        startScanning();
    }

    public void disconnect() {
        stopScanning();
        connected = false;
    }

    private void stopScanning() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    private void onScanned(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        if (record == null) {
            return;
        }
        String address = result.getDevice().getAddress();
        byte[] uid = record.getServiceData(EDDYSTONE);
        if (uid != null && uid.length >= 18 && uid[0] == EDDYSTONE_UID_FRAME) {
            String namespace = hex(uid, 2, 12);
            for (IEddystoneNamespace space : spaces.namespaces) {
                if (namespace.equalsIgnoreCase(space.getNamespace())) {
                    // Devices are only added or replaced per address and none is ever removed, so
                    // one that goes silent stays in every later list for its namespace; Kontakt's
                    // SDK drops devices it no longer sees.
                    Map<String, ScannedDevice> seen = eddystones.computeIfAbsent(namespace, key -> new LinkedHashMap<>());
                    seen.put(address, new ScannedDevice(address, record.getDeviceName(), namespace, hex(uid, 12, 18), result.getRssi()));
                    if (eddystoneListener != null) {
                        eddystoneListener.onEddystonesUpdated(new ArrayList<>(seen.values()), space);
                    }
                }
            }
        } else if (record.getServiceData(KONTAKT) != null) {
            // Only the address, advertised name and RSSI are kept; the service-data bytes are not
            // parsed, whereas Kontakt's SDK reads the profile's identity and state from them.
            profiles.put(address, new ScannedDevice(address, record.getDeviceName(), null, null, result.getRssi()));
            if (secureProfileListener != null) {
                secureProfileListener.onProfilesUpdated(new ArrayList<>(profiles.values()));
            }
        }
    }

    private static String hex(byte[] bytes, int from, int to) {
        StringBuilder hex = new StringBuilder();
        for (int i = from; i < to; i++) {
            hex.append(String.format("%02x", bytes[i]));
        }
        return hex.toString();
    }

    public interface OnServiceReadyListener {
        void onServiceReady();
    }

    /** Scan settings: kept, not acted on by the stand-in. */
    public static final class Configuration {
        private boolean monitoringEnabled;
        private ScanMode scanMode;
        private ForceScanConfiguration forceScanConfiguration;
        private ActivityCheckConfiguration activityCheckConfiguration;
        private ScanPeriod scanPeriod;
        private long deviceUpdateCallbackInterval;

        public Configuration monitoringEnabled(boolean enabled) {
            monitoringEnabled = enabled;
            return this;
        }

        public Configuration scanMode(ScanMode mode) {
            scanMode = mode;
            return this;
        }

        public Configuration forceScanConfiguration(ForceScanConfiguration configuration) {
            forceScanConfiguration = configuration;
            return this;
        }

        public Configuration activityCheckConfiguration(ActivityCheckConfiguration configuration) {
            activityCheckConfiguration = configuration;
            return this;
        }

        public Configuration scanPeriod(ScanPeriod period) {
            scanPeriod = period;
            return this;
        }

        public Configuration deviceUpdateCallbackInterval(long intervalMillis) {
            deviceUpdateCallbackInterval = intervalMillis;
            return this;
        }
    }

    /** The Eddystone namespaces whose devices are reported. */
    public static final class Spaces {
        private final List<IEddystoneNamespace> namespaces = new ArrayList<>();

        public Spaces eddystoneNamespaces(Collection<? extends IEddystoneNamespace> eddystoneNamespaces) {
            namespaces.clear();
            namespaces.addAll(eddystoneNamespaces);
            return this;
        }
    }

    private static final class ScannedDevice implements IEddystoneDevice, ISecureProfile {
        private final String address;
        private final String name;
        private final String namespace;
        private final String instanceId;
        private final int rssi;

        ScannedDevice(String address, String name, String namespace, String instanceId, int rssi) {
            this.address = address;
            this.name = name;
            this.namespace = namespace;
            this.instanceId = instanceId;
            this.rssi = rssi;
        }

        /** Null: the stand-in has no Kontakt cloud to resolve it. */
        @Override
        public String getUniqueId() {
            return null;
        }

        @Override
        public String getAddress() {
            return address;
        }

        @Override
        public String getMacAddress() {
            return address;
        }

        @Override
        public String getNamespace() {
            return namespace;
        }

        @Override
        public String getInstanceId() {
            return instanceId;
        }

        @Override
        public int getRssi() {
            return rssi;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
