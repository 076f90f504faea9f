package com.hpplay.ble;

import android.util.SparseArray;

import com.hpplay.common.log.LeLog;

import java.nio.charset.Charset;

/**
 * Reads the manufacturer specific data out of a raw BLE scan record, and converts between
 * strings, bytes and lower-case hex for the manufacturer data layout of AdvertiseManager.
 */
public class ManufacturerDataUtil {
    private static final String TAG = "ManufacturerDataUtil";

    private static final int DATA_TYPE_MANUFACTURER_SPECIFIC_DATA = 0xFF;
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final SparseArray<byte[]> mManufacturerSpecificData;

    private ManufacturerDataUtil(SparseArray<byte[]> manufacturerSpecificData) {
        mManufacturerSpecificData = manufacturerSpecificData;
    }

    /**
     * Manufacturer data keyed by company id; empty when the record carried none.
     */
    public SparseArray<byte[]> getManufacturerSpecificData() {
        return mManufacturerSpecificData;
    }

    /**
     * Walks the AD structures of a scan record: a length byte (covering type and data), a type
     * byte, then the data. A zero length ends the record. For type 0xFF the first two data bytes
     * are the company id, little endian, and the rest is its value. A structure running past the
     * end of the record stops the walk; entries read before it are kept. Never returns null.
     */
    public static ManufacturerDataUtil parseFromBytes(byte[] scanRecord) {
        SparseArray<byte[]> manufacturerData = new SparseArray<byte[]>();
        if (scanRecord == null) {
            return new ManufacturerDataUtil(manufacturerData);
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            if (length == 0) {
                break;
            }
            if (index + length > scanRecord.length) {
                LeLog.w(TAG, "parseFromBytes truncated record at " + (index - 1));
                break;
            }
            int dataLength = length - 1;
            int type = scanRecord[index++] & 0xFF;
            if (type == DATA_TYPE_MANUFACTURER_SPECIFIC_DATA && dataLength >= 2) {
                int companyId = ((scanRecord[index + 1] & 0xFF) << 8) | (scanRecord[index] & 0xFF);
                byte[] value = new byte[dataLength - 2];
                System.arraycopy(scanRecord, index + 2, value, 0, value.length);
                manufacturerData.put(companyId, value);
            }
            index += dataLength;
        }
        return new ManufacturerDataUtil(manufacturerData);
    }

    /**
     * Lower-case hex, two characters per byte, e.g. {0xBF, 0x0A} gives "bf0a".
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            chars[i * 2] = HEX_CHARS[v >>> 4];
            chars[i * 2 + 1] = HEX_CHARS[v & 0x0F];
        }
        return new String(chars);
    }

    /**
     * Parses hex pairs in either case; a trailing odd character is ignored. Returns null when a
     * character is not a hex digit.
     */
    public static byte[] hexToByte(String hex) {
        if (hex == null) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                LeLog.w(TAG, "hexToByte invalid hex " + hex);
                return null;
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Hex of the UTF-8 bytes of the string, e.g. "12" gives "3132".
     */
    public static String stringToHexString(String str) {
        if (str == null) {
            return null;
        }
        return bytesToHex(str.getBytes(UTF_8));
    }

    /**
     * Reverse of stringToHexString: decodes the hex to bytes and reads them as UTF-8.
     */
    public static String hexToString(String hex) {
        byte[] bytes = hexToByte(hex);
        return bytes == null ? null : new String(bytes, UTF_8);
    }
}
