/*
 * Encrypts and decrypts strings with AES and carries the ciphertext as Base64 text, using three
 * key schemes. encryptAES and decryptAES derive 16 bytes from the device's ANDROID_ID and use them
 * as both key and IV. The AppSecret pair uses the raw app secret as key and an MD5-derived IV.
 * Both pairs run CBC without padding and zero-fill the plaintext themselves, so their decrypt side
 * trims the result. encryptAESByAppListReport, decryptAESByWeb and decryptAESByVideoPost use PKCS5
 * padding with the secret, the last one in ECB mode. Every encrypt and decrypt method catches its
 * own failures, logs them and returns null.
 */
package com.hpplay.sdk.sink.util;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    /**
     * Used by the four methods that pad the plaintext with zeros themselves, so input to doFinal
     * must already be a multiple of the 16-byte block.
     */
    private static final String CIPHER_ALGORITHM_NOPADDING = "AES/CBC/NoPadding";
    private static final String KEY_ALGORITHM = "AES";
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String TAG = "AesUtils";
    private static final String CBC_CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String ECB_CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

    /**
     * 本地使用的AES加密密钥由设备的ANDROID_ID+md5来保证唯一性
     */
    private static byte[] getAESKEYByDeviceLimit() {
        String androidID = null;
        try {
            // A failure here is only logged; androidID stays null and falls through to the default
            // below.
            androidID = Settings.System.getString(Utils.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            SinkLog.w(TAG, "get android id,exception " + e);
        }
        // Null, empty or fewer than ten characters all take the fixed default, which guarantees
        // that substring(0, 10) below cannot throw.
        if (TextUtils.isEmpty(androidID) || androidID.length() < 10) {
            androidID = "0000000000";
            SinkLog.i(TAG, "AesUtils,user default encrypt key");
        }
        // Only the first ten characters are hashed, and the first 16 bytes of the MD5 string
        // become the key, so a device yields the same bytes on every call and decryptAES can
        // rebuild what encryptAES used.
        byte[] IV_KEY = Arrays.copyOfRange(EncryptUtil.md5EncryData(androidID.substring(0, 10)).getBytes(), 0, 16);
        return IV_KEY;
    }

    /**
     * * AES  加密
     */
    public static String encryptAES(String data) {
        // Any failure, including null data or a failing key lookup, lands in the catch and returns
        // null instead of throwing.
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_NOPADDING);
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = data.getBytes();
            int plaintextLength = dataBytes.length;
            // Rounds up to the next whole block, e.g. 20 bytes: 20 % 16 = 4, so 20 + (16 - 4) =
            // 32; a length already on a block boundary is left unchanged.
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            // The bytes past the data stay zero; decryptAES removes them with trim, which also
            // strips any leading or trailing whitespace of the original text.
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            byte[] iv_key = getAESKEYByDeviceLimit();
            SecretKeySpec keySpec = new SecretKeySpec(iv_key, KEY_ALGORITHM);
            // Key and IV are the same 16 bytes, so decryption must use getAESKEYByDeviceLimit for
            // both.
            IvParameterSpec ivSpec = new IvParameterSpec(iv_key);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(plaintext);
            // Base64.DEFAULT output ends with a newline, which trim removes.
            return encode(encrypted).trim();
        } catch (Exception e) {
            SinkLog.w(TAG, "encryptAES exception " + e);
            return null;
        }
    }

    public static String decryptAES(String data) {
        try {
            // Under NoPadding the decoded length must be a multiple of 16, otherwise doFinal
            // throws and null is returned.
            byte[] encrypted1 = decode(data);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_NOPADDING);
            byte[] ivKey = getAESKEYByDeviceLimit();
            SecretKeySpec keySpec = new SecretKeySpec(ivKey, KEY_ALGORITHM);
            IvParameterSpec ivSpec = new IvParameterSpec(ivKey);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] original = cipher.doFinal(encrypted1);
            String originalString = new String(original);
            // Strips the zero bytes encryptAES appended, since trim drops characters up to U+0020.
            return originalString.trim();
        } catch (Exception e) {
            SinkLog.w(TAG, "decryptAES exception " + e);
        }
        return null;
    }


    /**
     * 有接入方参与的AES加密，由接入方的appSecret确保唯一性
     */
    public static String encryptAESByAppSecret(String data) {
        // An empty secret returns null before any cipher work is done.
        String key = Utils.getAppSecret();
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "encryptAESByAppSecret,value is invalid");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_NOPADDING);
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = data.getBytes();
            int plaintextLength = dataBytes.length;
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            // The secret's raw bytes are the AES key, so it must encode to 16, 24 or 32 bytes; any
            // other length makes init throw and the method return null.
            byte[] iv_key = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(iv_key, KEY_ALGORITHM);
            // The IV is the first 16 bytes of the secret's MD5 string, so decryptAESByAppSecret
            // can rebuild it from the secret alone.
            IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOfRange(EncryptUtil.md5EncryData(key).getBytes(), 0, 16));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(plaintext);
            return encode(encrypted).trim();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static String decryptAESByAppSecret(String data) {
        String key = Utils.getAppSecret();
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "decryptAESByAppSecret,value is invalid");
            return null;
        }
        try {
            byte[] encrypted1 = decode(data);
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM_NOPADDING);
            // Mirrors encryptAESByAppSecret exactly; both key and IV must match for the trimmed
            // plaintext to come back.
            byte[] ivKey = key.getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(ivKey, KEY_ALGORITHM);
            IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOfRange(EncryptUtil.md5EncryData(key).getBytes(), 0, 16));
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] original = cipher.doFinal(encrypted1);
            String originalString = new String(original);
            return originalString.trim();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static String encryptAESByAppListReport(String value) {
        byte[] addValue = null;
        String key = Utils.getAppSecret();
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "encryptAESByAppListReport,value is invalid");
            return null;
        }
        try {
            byte[] keyByte = key.getBytes(DEFAULT_CHARSET);
            // Same IV derivation as the AppSecret pair, but PKCS5 padding below replaces the
            // manual zero-fill.
            byte[] ivByte = Arrays.copyOfRange(EncryptUtil.md5EncryData(key).getBytes(), 0, 16);
            Cipher cipher = Cipher.getInstance(CBC_CIPHER_ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivByte);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyByte, KEY_ALGORITHM), ivParameterSpec);
            byte[] encrypted = cipher.doFinal(value.getBytes(DEFAULT_CHARSET));
            // The IV is prepended to the ciphertext, e.g. a 20-byte value pads to 32 bytes, giving
            // 16 + 32 = 48 bytes before Base64; the result is not trimmed.
            addValue = addBytes(ivByte, encrypted);
            return encode(addValue);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static String decryptAESByWeb(String value) {
        String key = Utils.getAppSecret();
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "decryptAESByWeb,value is invalid");
            return null;
        }
        try {
            byte[] keyByte = key.getBytes(DEFAULT_CHARSET);
            // Decodes the whole input as ciphertext and recomputes the IV from the secret instead
            // of reading it from the input.
            byte[] ivByte = Arrays.copyOfRange(EncryptUtil.md5EncryData(key).getBytes(), 0, 16);
            Cipher cipher = Cipher.getInstance(CBC_CIPHER_ALGORITHM);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivByte);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyByte, KEY_ALGORITHM), ivParameterSpec);
            byte[] result = cipher.doFinal(decode(value));
            return new String(result, DEFAULT_CHARSET);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    public static String decryptAESByVideoPost(String value) {
        String key = Utils.getAppSecret();
        if (TextUtils.isEmpty(key)) {
            SinkLog.w(TAG, "decryptECB,value is invalid");
            return null;
        }
        try {
            byte[] keyByte = key.getBytes(DEFAULT_CHARSET);
            // ECB mode takes no IV, so only the secret's bytes are needed; PKCS5 padding is
            // removed by doFinal.
            Cipher cipher = Cipher.getInstance(ECB_CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyByte, KEY_ALGORITHM));
            byte[] result = cipher.doFinal(decode(value));
            return new String(result, DEFAULT_CHARSET);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            return null;
        }
    }

    /**
     * Concatenates data1 then data2 into a new array, e.g. lengths 16 and 32 give 48.
     */
    public static byte[] addBytes(byte[] data1, byte[] data2) {
        byte[] data3 = new byte[data1.length + data2.length];
        System.arraycopy(data1, 0, data3, 0, data1.length);
        System.arraycopy(data2, 0, data3, data1.length, data2.length);
        return data3;
    }

    public static String encode(byte[] byteArray) {
        // Base64.DEFAULT inserts line breaks and a trailing newline; decode accepts that form.
        return new String(Base64.encode(byteArray, Base64.DEFAULT));
    }

    public static byte[] decode(String base64EncodedString) {
        return Base64.decode(base64EncodedString, Base64.DEFAULT);
    }
}
