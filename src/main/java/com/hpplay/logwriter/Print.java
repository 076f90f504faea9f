/*
 * Sends string messages to Android's info log under a tag; the exception overload prints nothing.
 */
package com.hpplay.logwriter;

import android.util.Log;

public class Print {
    private static final boolean PRINT = true;
    
    public static void print(String tag, String content) {
        if (PRINT) {
            Log.i(tag,content);
        }
    }
    
    // 异常不输出
    public static void print(String tag, Exception content) {
    }
}
