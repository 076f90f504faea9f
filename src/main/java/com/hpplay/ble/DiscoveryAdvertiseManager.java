/*
 * Scans for BLE advertisements from devices published by AdvertiseManager and reports each match
 * with its decoded name. startScan gets the adapter and starts a legacy LE scan, and
 * leScanCallback passes every scan record to isLeboServiceByManu. That method looks for
 * manufacturer data under the same id and marker and reads the length-prefixed name. Matches
 * become DiscoveryResult objects for the registered callback, and stopScan ends the scan using the
 * same callback instance.
 */
package com.hpplay.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.util.SparseArray;

import com.hpplay.common.log.LeLog;

import java.util.Arrays;

@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DiscoveryAdvertiseManager {

    private static final String TAG = "DiscoveryAdvertise";

    /**
     * Must match AdvertiseManager's marker and manufacturer id, because isLeboServiceByManu
     * compares against them.
     */
    private static final String DATA_CHA = "bffbfbbf";
    private static final int DATA_TYPE = 19522;

    private static DiscoveryAdvertiseManager sInstance;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    public interface BleDiscoveryCallback {
        void onDiscoveryResult(DiscoveryResult result);
    }

    private DiscoveryAdvertiseManager() {
    }

    public static DiscoveryAdvertiseManager getInstance() {
        if (sInstance == null) {
            sInstance = new DiscoveryAdvertiseManager();
        }
        return sInstance;
    }

    private BleDiscoveryCallback mBleDiscoveryCallback;
    private Context mContext;

    /**
     * Guards against a second startLeScan while a scan is running. It is set only when startLeScan
     * returns true and cleared by stopScan.
     */
    private boolean mScanning = false;

    /**
     * The callback is replaced even when a scan is already running, so a repeated call redirects
     * results without restarting the scan, and the new context is then ignored.
     */
    public boolean startScan(Context context, BleDiscoveryCallback callback) {
        LeLog.i(TAG, "startScan...");
        this.mBleDiscoveryCallback = callback;
        boolean ret = false;
        if (mScanning) {
            LeLog.i(TAG, "scan already started...");
            ret = true;
        } else {
            this.mContext = context;
            ret = initScan();
            if (ret) {
                ret = mBluetoothAdapter.startLeScan(leScanCallback);
                mScanning = ret;
                LeLog.i(TAG, "startScan " + ret);
            } else {
                LeLog.i(TAG, "init BLE failed...");
            }
        }
        return ret;
    }

    /**
     * Does nothing unless a scan was started successfully, so an extra call cannot stop an adapter
     * that was never used.
     */
    public void stopScan() {
        LeLog.i(TAG, "stopScan...");
        if (mScanning) {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * Requires only a manager and an adapter. Unlike AdvertiseManager it does not check
     * multiple-advertisement support, because scanning does not need it.
     */
    private boolean initScan() {
        boolean ret = false;
        try {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (null == mBluetoothManager) {
                ret = false;
            } else {
                mBluetoothAdapter = mBluetoothManager.getAdapter();
                if (mBluetoothAdapter == null) {
                    ret = false;
                } else {
                    ret = true;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Records that do not parse, or that arrive while no callback is set, are dropped silently. An
     * exception while parsing is logged so that one bad record does not break the scan callback.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {

                ParseResult parseResult = isLeboServiceByManu(scanRecord);
                if (parseResult == null || mBleDiscoveryCallback == null) {
                    return;
                }
                DiscoveryResult discoveryResult = new DiscoveryResult();
                discoveryResult.setBluetoothDevice(device);
                // The decoded name serves as both pin code and local name, because the advertiser
                // puts only its device code in the payload.
                discoveryResult.setPinCode(parseResult.localName);
                discoveryResult.setLocalName(parseResult.localName);
                discoveryResult.setRssi(rssi);
                discoveryResult.setScanRecord(scanRecord);

                mBleDiscoveryCallback.onDiscoveryResult(discoveryResult);

            } catch (Exception e) {
                LeLog.w(TAG, e);
            }
        }
    };

    /**
     * Returns null when the DATA_TYPE entry is missing, when it is shorter than the 4-byte marker,
     * when the marker differs from DATA_CHA, or when the length byte is missing.
     */
    private ParseResult isLeboServiceByManu(byte[] scanRecord) {
        ParseResult parseResult = new ParseResult();
        ManufacturerDataUtil scanRecordUtil = ManufacturerDataUtil.parseFromBytes(scanRecord);
        SparseArray<byte[]> array = scanRecordUtil.getManufacturerSpecificData();
        if (array != null && array.get(DATA_TYPE) != null) {
            byte[] data = array.get(DATA_TYPE);
            if (data.length < 4) {
                parseResult = null;
            } else {
                byte[] cha = Arrays.copyOf(data, 4);
                String strCha = ManufacturerDataUtil.bytesToHex(cha);
                if (!DATA_CHA.equals(strCha)) {
                    parseResult = null;
                } else {
                    if (data.length < 5) {
                        parseResult = null;
                    } else {
                        // Masked with 0xFF so that a length byte written as negative reads as 128
                        // to 255 and not as a negative count.
                        int length = data[4] & 0xFF;
                        // Takes the bytes after the length byte; for data of 9 bytes with data[4]
                        // = 4 this copies indices 5 to 8. If the length goes past the end,
                        // Arrays.copyOfRange pads the result with zero bytes.
                        byte[] name = Arrays.copyOfRange(data, 5, 5 + length);
                        String Name = ManufacturerDataUtil.bytesToHex(name);
                        Name = ManufacturerDataUtil.hexToString(Name);
                        parseResult.localName = Name;
                    }
                }
            }
        } else {
            parseResult = null;
        }

        return parseResult;
    }
}
