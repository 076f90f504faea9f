/*
 * Collects one scanned advertisement field by field through setters that store values unchecked;
 * of the five fields only the pin code has a getter.
 */
package com.hpplay.ble;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement of another receiver seen during a BLE scan, as passed to
 * DiscoveryAdvertiseManager.BleDiscoveryCallback.
 */
public class DiscoveryResult {
    private BluetoothDevice mBluetoothDevice;
    private String mPinCode;
    private String mLocalName;
    private int mRssi;
    private byte[] mScanRecord;

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        mBluetoothDevice = bluetoothDevice;
    }

    public String getPinCode() {
        return mPinCode;
    }

    public void setPinCode(String pinCode) {
        mPinCode = pinCode;
    }

    public void setLocalName(String localName) {
        mLocalName = localName;
    }

    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    /**
     * Stores the very array passed in, not a copy, so later changes to that array show here.
     */
    public void setScanRecord(byte[] scanRecord) {
        mScanRecord = scanRecord;
    }
}
