/*
 * Encodes a string by XOR-ing its UTF-8 bytes with the key bytes, repeating the key as needed.
 * Because XOR reverses itself, decode runs encode again with the same key.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import java.nio.charset.Charset;

/**
 * 按密钥循环异或的加解密
 */
public class Encode {
    private static final Charset charset = Charset.forName("utf-8");

    public static String encode(String enc, String key) {
        // A null or empty key returns the input unchanged; an empty key array would otherwise
        // never advance k in encrypt.
        if (!TextUtils.isEmpty(key)) {
            byte[] encDec = encrypt(enc.getBytes(charset), key.getBytes(charset));
            return new String(encDec, charset);
        }
        return enc;
    }

    public static String decode(String dec, String key) {
        return encode(dec, key);
    }

    private static byte[] encrypt(byte[] dec, byte[] key) {
        byte[] output = dec;
        byte keyBuf;
        int k = 0;
        int len = output.length;
        while (k < len) {
            // Example: bytes 0x41 0x42 0x43 with key 0x01 0x02 become 0x40 0x40 0x42, the third
            // byte reusing the first key byte.
            for (byte aKey : key) {
                keyBuf = aKey;
                output[k] = (byte) (output[k] ^ keyBuf);
                k++;
                if (k >= len) {
                    break;
                }
            }
        }
        return output;
    }
}
