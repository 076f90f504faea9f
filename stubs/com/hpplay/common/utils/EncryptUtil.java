// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 digests as lower-case hex, AES decryption, and masking of identifiers for logs.
 */
public class EncryptUtil {
    private static final String TAG = "EncryptUtil";
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * 32-character lower-case MD5 of the UTF-8 bytes; "" for null or on failure.
     */
    public static String md5EncryData(String data) {
        if (data == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(data.getBytes("UTF-8")));
        } catch (Exception e) {
            Log.w(TAG, e);
            return "";
        }
    }

    /**
     * The middle 16 characters (8 to 24) of the 32-character MD5.
     */
    public static String md5EncryData16(String data) {
        String md5 = md5EncryData(data);
        return md5.length() == 32 ? md5.substring(8, 24) : md5;
    }

    /**
     * Lower-case MD5 of the file's content, or null if it cannot be read.
     */
    public static String encryptMD5File2String(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[16 * 1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            Log.w(TAG, e);
            return null;
        } finally {
            FileUtil.close(in);
        }
    }

    public static String getMd5ByFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        return encryptMD5File2String(new File(filePath));
    }

    /**
     * Decrypts with the given transformation (e.g. "AES/CBC/PKCS5Padding"); iv may be null for
     * modes without one. Returns null on failure.
     */
    public static byte[] decryptAES(byte[] data, byte[] key, String transformation, byte[] iv) {
        if (data == null || key == null || TextUtils.isEmpty(transformation)) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            if (iv != null) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
            } else {
                cipher.init(Cipher.DECRYPT_MODE, keySpec);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.w(TAG, "decryptAES failed " + e);
            return null;
        }
    }

    /**
     * Hides an identifier (MAC, IP, device id) in log lines by Base64-encoding it, so it is not
     * readable at a glance but can still be matched. Null and empty values are returned as is.
     */
    public static String logEncode(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0f];
        }
        return new String(chars);
    }
}
