/*
 * Columnar transposition cipher whose column order is the ascending order of the key's bytes.
 * encrypt writes the text row by row into rows of key length and reads it out column by column in
 * rank order. decrypt writes the characters back to their positions.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

/**
 * 列换位加解密工具类，列顺序由密钥字节的大小顺序决定
 */
public class CTCipher {
    private String mKey = "";

    public CTCipher(String key) {
        mKey = key;
    }

    public String encrypt(String srcStr) {
        return encipher(srcStr);
    }

    /**
     * An empty key or empty text returns "". Each pass of the ranking loop finds the smallest byte
     * not yet marked -1, taking the first index on ties. It marks that byte -1 and stores the pass
     * number as its rank. For example, key "CAB" gives keyInt [2,0,1]. Encrypting "HELLOWORLD"
     * then reads column 1 (EOR), column 2 (LWL) and column 0 (HLOD), giving "EORLWLHLOD".
     */
    private String encipher(String srcStr) {
        if (TextUtils.isEmpty(mKey) || TextUtils.isEmpty(srcStr)) {
            return "";
        }
        byte[] keyByte = mKey.getBytes();
        int[] keyInt = new int[keyByte.length];
        for (int i = 0; i < keyByte.length; i++) {
            byte max = -1;
            int index = -1;
            for (int n = 0; n < keyByte.length; n++) {
                if (keyByte[n] >= 0) {
                    max = keyByte[n];
                    index = n;
                    break;
                }
            }
            for (int n = 0; n < keyByte.length; n++) {
                if (keyByte[n] >= 0 && keyByte[n] < max) {
                    max = keyByte[n];
                    index = n;
                }
            }
            keyByte[index] = -1;
            keyInt[index] = i;
        }

        String encipherStr = "";
        for (int n = 0; n < keyByte.length; n++) {
            int location = getArrayIndex(keyInt, n);
            if (location < 0) {
                return "";
            }
            for (int i = 0; i * keyInt.length + location < srcStr.length(); i++) {

                encipherStr = encipherStr + srcStr.charAt(i * keyInt.length + location);
            }
        }
        return encipherStr;
    }

    /**
     * Returns the column that holds rank num, or -1 when no column does.
     */
    private int getArrayIndex(int[] keyArray, int num) {
        int location = -1;
        for (int t = 0; t < keyArray.length; t++) {
            if (num == keyArray[t]) {
                return t;
            }
        }
        return location;
    }

    /**
     * resultInt[i] is the column with rank i. The ciphertext is consumed in order, filling column
     * resultInt[i] at rows 0, 1, 2 and on while the position is still inside the text. With key
     * "CAB", "EORLWLHLOD" decrypts back to "HELLOWORLD".
     */
    public String decrypt(String srcStr) {
        byte[] keyByte = mKey.getBytes();
        int[] keyInt = new int[keyByte.length];
        for (int i = 0; i < keyByte.length; i++) {
            byte max = -1;
            int index = -1;
            for (int n = 0; n < keyByte.length; n++) {
                if (keyByte[n] >= 0) {
                    max = keyByte[n];
                    index = n;
                    break;
                }
            }
            for (int n = 0; n < keyByte.length; n++) {
                if (keyByte[n] >= 0 && keyByte[n] < max) {
                    max = keyByte[n];
                    index = n;
                }
            }
            keyByte[index] = -1;
            keyInt[index] = i;    //被置-1后，值与key值一一对应
        }

        int[] resultInt = new int[keyInt.length];
        for (int i = 0; i < keyInt.length; i++) {
            resultInt[i] = getArrayIndex(keyInt, i);
        }

        char[] decipherChar = new char[srcStr.length()];
        int chatIndex = 0;
        for (int i = 0; i < resultInt.length; i++) {
            for (int n = 0; ; n++) {
                if (resultInt[i] + n * resultInt.length < srcStr.length()) {
                    decipherChar[resultInt[i] + n * resultInt.length] = srcStr.charAt(chatIndex);
                    chatIndex++;
                } else {
                    break;
                }
            }
        }

        return new String(decipherChar);
    }
}
