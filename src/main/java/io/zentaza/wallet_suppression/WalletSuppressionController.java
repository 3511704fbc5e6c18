/*
 * Puts the NFC adapter of the plugin's current activity into reader mode and takes it out again.
 * While reader mode is on, the controller only reads tags, so card-emulation wallet payments are
 * not triggered. The shared singleton is meant to be driven in order. initialized sets the logging
 * flag and only checks the API level, activity and adapter. start enables reader mode and stores
 * the activity and adapter. stop needs those stored values, so it succeeds only after a successful
 * start.
 */
package io.zentaza.wallet_suppression;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;

public class WalletSuppressionController {
    /**
     * Eagerly created singleton that callers share, so the fields below persist between calls.
     */
    public static WalletSuppressionController instance = new WalletSuppressionController();
    private Activity activity;
    private NfcAdapter nfcAdapter;
    /**
     * Stays false until initialized is called, so messages from start or stop before that are
     * dropped.
     */
    private boolean logEnable = false;

    /**
     * Returns true only when the API level, the activity and the NFC adapter checks all pass.
     * Nothing is stored here, so start looks everything up again.
     */
    public boolean initialized(boolean logEnable) {
        this.logEnable = logEnable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //Ok pour Android 4.4 (API niveau 19) ou plus
            Activity activity = WalletSuppressionPlugin.currentActivity;

            if (activity != null) {
                // A null adapter means the device has no NFC hardware.
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                if (nfcAdapter == null) {
                    logIfEnable("initialized fail: This device does not have NFC support");
                    return false;
                }
                return true;
            } else {
                logIfEnable("initialized fail: Activity not found !!!");
                return false;
            }
        } else {
            logIfEnable("initialized fail: Not supported on Android < 19");
            return false;
        }
    }

    public boolean start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //Ok pour Android 4.4 (API niveau 19) ou plus
            Activity activity = WalletSuppressionPlugin.currentActivity;

            if (activity != null) {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
                if (nfcAdapter != null) {
                    // Stored only on this success path so that stop disables reader mode on the
                    // same activity.
                    this.activity = activity;
                    this.nfcAdapter = nfcAdapter;
                    // The callback only logs each discovered tag. The flags cover every tag
                    // technology, mute the platform sounds and skip the NDEF check.
                    nfcAdapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
                        @Override
                        public void onTagDiscovered(Tag tag) {
                            logIfEnable("nfc detected: " + tag.toString());
                        }
                    },
                            NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS |
                            NfcAdapter.FLAG_READER_NFC_A |
                            NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK |
                            NfcAdapter.FLAG_READER_NFC_B |
                            NfcAdapter.FLAG_READER_NFC_F |
                            NfcAdapter.FLAG_READER_NFC_V |
                            NfcAdapter.FLAG_READER_NFC_BARCODE,
                            null);

                    logIfEnable("start success");
                    return true;
                }
                logIfEnable("start fail: This device does not have NFC support");
                return false;
            } else {
                logIfEnable("start fail: Activity not found !!!");
                return false;
            }

        } else {
            logIfEnable("start fail: Not supported on Android < 19");
            return false;
        }
    }

    public boolean stop() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) //Ok pour Android 4.4 (API niveau 19) ou plus
        {
            // Both fields are null until start succeeds. They are never cleared, so a repeated
            // stop still returns true.
            if (nfcAdapter != null && activity != null) {
                nfcAdapter.disableReaderMode(activity);
                return true;
            } else {
                logIfEnable("stop fail: have not started or started unsuccessful");
                return false;
            }
        } else {
            logIfEnable("stop fail: Not supported on Android < 19");
            return false;
        }
    }

    public void logIfEnable(Object object) {
        if (logEnable) WalletSuppressionPlugin.instance.logReceived(object);
    }
}
