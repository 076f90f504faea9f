/*
 * Advertises this device over BLE so that scanners can find it by a device code, then opens a GATT
 * server with a single primary service and reports the outcome to a listener. startAdvertise
 * checks BLE support, gets the adapter and starts connectable advertising whose scan response
 * carries the code under DATA_TYPE. The rest is asynchronous: mCallback's onStartSuccess opens the
 * GATT server, and mGattServerCallback's onServiceAdded calls onPublishSuccess or onPublishFailed.
 * The singleton's fields hold the context, code and Bluetooth objects for these callbacks, so
 * setPublishListener must run before startAdvertise for results to be delivered.
 */
package com.hpplay.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.hpplay.common.log.LeLog;

import java.util.UUID;

@SuppressLint("MissingPermission")
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AdvertiseManager {
    private static final String TAG = "AdvertiseManager";

    private static AdvertiseManager sInstance;

    /**
     * Failures raised in this class always pass type 0, errorCode -1 and subCode -1, so the cause
     * cannot be told apart from these arguments.
     */
    public interface IPublishListener {
        void onPublishSuccess(String code);

        void onPublishFailed(String code, int type, int errorCode, int subCode);
    }

    private AdvertiseManager() {

    }

    /**
     * UUID of the primary service that initService adds to the GATT server once advertising has
     * started.
     */
    private static final UUID UUID_SERVICE = UUID.fromString("BB447707-5286-4251-BF0A-9E87C04978F8");

    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance and
     * therefore one set of Bluetooth fields.
     */
    public static synchronized AdvertiseManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdvertiseManager();
        }
        return sInstance;
    }

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGattServer mBluetoothGattServer;
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    private BluetoothGattService mBluetoothGattService;

    private Context mContext;

    /**
     * Set on each startAdvertise call; read later by the payload builder and by both callbacks
     * when they report to the listener.
     */
    private String mDeviceCode;
    /**
     * Marker and manufacturer id must equal the constants in DiscoveryAdvertiseManager, or its
     * scanner rejects this payload.
     */
    private static final String DATA_CHA = "bffbfbbf";
    private static final int DATA_TYPE = 19522;

    private IPublishListener mPublishListener;

    public void setPublishListener(IPublishListener listener) {
        this.mPublishListener = listener;
    }

    /**
     * A true result only means the advertising request was issued; whether publishing succeeded
     * arrives later through IPublishListener. The checks run in order and stop at the first
     * failure, and each failure is logged and returns false without notifying the listener.
     */
    public boolean startAdvertise(Context context, String deviceCode) {
        mContext = context;
        mDeviceCode = deviceCode;
        boolean ret = false;
        if (!isSupportBle()) {
            LeLog.i(TAG, "not support BLE...");
        } else if (!initBle()) {
            LeLog.i(TAG, "init BLE failed...");
        } else if (!createAdvertiseSettings()) {
            LeLog.i(TAG, "create advertise failed...");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Closes the GATT server before stopping advertising, passing the same mCallback instance used
     * at start so the advertiser can match it; fields that were never set are skipped.
     */
    public void stopAdvertise() {
        if (null != mBluetoothGattServer)
            mBluetoothGattServer.close();
        if (null != mBluetoothLeAdvertiser)
            mBluetoothLeAdvertiser.stopAdvertising(mCallback);
    }

    /**
     * Returns true only when the adapter exists and supports multiple advertisement, because
     * createAdvertiseSettings needs a BluetoothLeAdvertiser; any exception also yields false.
     */
    private boolean initBle() {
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
                    ret = mBluetoothAdapter.isMultipleAdvertisementSupported();
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Advertises at low latency and high power as connectable, which lets centrals connect to the
     * GATT server opened later. The main packet carries the device name and transmit power.
     */
    private boolean createAdvertiseSettings() {
        boolean ret = false;
        try {
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                    .setConnectable(true)
                    .build();

            AdvertiseData advertiseData = new AdvertiseData.Builder()
                    .setIncludeDeviceName(true)
                    .setIncludeTxPowerLevel(true)
                    .build();

            // The device code goes only in the scan response, as manufacturer data keyed by
            // DATA_TYPE, which leaves room for the device name in the main packet.
            AdvertiseData advertiseResponseData = new AdvertiseData.Builder()
                    .setIncludeTxPowerLevel(true)
                    .addManufacturerData(DATA_TYPE, createManufactuerData(mDeviceCode))
                    .build();

            mBluetoothLeAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
            if (null == mBluetoothLeAdvertiser) {
                LeLog.w(TAG, "createAdvertiseSettings invalid BluetoothLeAdvertiser " + mBluetoothAdapter.isMultipleAdvertisementSupported());
            } else {
                mBluetoothLeAdvertiser.startAdvertising(settings, advertiseData, advertiseResponseData, mCallback);
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }


    /**
     * Advertising success continues to GATT setup, and only a setup failure reaches the listener
     * here; an advertising failure reports failure at once.
     */
    private AdvertiseCallback mCallback = new AdvertiseCallback() {
        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            LeLog.i(TAG, "onStartSuccess Advertise");
            boolean success = initService();
            if (!success && mPublishListener != null) {
                mPublishListener.onPublishFailed(mDeviceCode, 0, -1, -1);
            }
        }

        @Override
        public void onStartFailure(int errorCode) {
            LeLog.i(TAG, "onStartFailure Advertise:" + errorCode);
            if (mPublishListener != null) {
                mPublishListener.onPublishFailed(mDeviceCode, 0, -1, -1);
            }
        }
    };

    /**
     * Relies on mBluetoothManager from initBle. A true result only means the service was
     * submitted, and the final status comes through onServiceAdded.
     */
    private boolean initService() {
        boolean ret = false;
        try {
            LeLog.i(TAG, "initService");
            mBluetoothGattServer = mBluetoothManager.openGattServer(mContext, mGattServerCallback);
            if (null == mBluetoothGattServer) {
                LeLog.w(TAG, "initService failed");
            } else {
                mBluetoothGattService = new BluetoothGattService(UUID_SERVICE,
                        BluetoothGattService.SERVICE_TYPE_PRIMARY);
                if (null == mBluetoothGattService) {
                    LeLog.w(TAG, "initService failed 2");
                } else {
                    ret = mBluetoothGattServer.addService(mBluetoothGattService);
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Gives the last step of publishing: a GATT_SUCCESS status reports success for mDeviceCode,
     * and any other status reports failure.
     */
    private BluetoothGattServerCallback mGattServerCallback = new BluetoothGattServerCallback() {
        @Override
        public void onServiceAdded(int status, BluetoothGattService service) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LeLog.i(TAG, "onServiceAdded BluetoothGattServer success " + mDeviceCode);
                if (mPublishListener != null) {
                    mPublishListener.onPublishSuccess(mDeviceCode);
                }
            } else {
                LeLog.i(TAG, "onServiceAdded BluetoothGattServer failed " + mDeviceCode);
                if (mPublishListener != null) {
                    mPublishListener.onPublishFailed(mDeviceCode, 0, -1, -1);
                }
            }
        }
    };


    /**
     * Builds the payload as marker bytes, then one length byte, then the code's bytes.
     * DiscoveryAdvertiseManager reads it back with the same layout.
     */
    public static byte[] createManufactuerData(String code) {
        byte[] cha = ManufacturerDataUtil.hexToByte(DATA_CHA);
        // Holds the character count, and the scanner treats it as a byte count read unsigned, so a
        // value above 127 wraps here and is read back as up to 255.
        byte length = (byte) code.length();
        byte[] codes = ManufacturerDataUtil.hexToByte(ManufacturerDataUtil.stringToHexString(code));
        byte[] bytes = new byte[cha.length + 1 + codes.length];
        System.arraycopy(cha, 0, bytes, 0, cha.length);
        bytes[cha.length] = length;
        System.arraycopy(codes, 0, bytes, cha.length + 1, codes.length);
        return bytes;
    }

    /**
     * Reads mContext, so it must run only after startAdvertise has set the context.
     */
    public boolean isSupportBle() {
        return (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

}
