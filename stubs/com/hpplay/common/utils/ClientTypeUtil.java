// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Client type that TCL televisions publish through their system device-info provider, e.g.
 * "TCL-CN-MS848C-P8". Other devices have no such provider and get "".
 */
public class ClientTypeUtil {
    private static final String TAG = "ClientTypeUtil";
    private static final Uri TCL_DEVICE_URI =
            Uri.parse("content://com.tcl.xian.StartandroidService.MyContentProvider/devicetoken");
    private static final String COLUMN_CLIENT_TYPE = "client_type";

    public static String getClientType(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(TCL_DEVICE_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(COLUMN_CLIENT_TYPE);
                if (index >= 0) {
                    String type = cursor.getString(index);
                    return type == null ? "" : type.trim();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getClientType " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }
}
