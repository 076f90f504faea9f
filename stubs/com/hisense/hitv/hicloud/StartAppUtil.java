/*
 * Stand-in for a TV maker's system call (com.hisense.hitv.hicloud.StartAppUtil), which the SDK uses
 * to open its screens on that maker's TVs. It starts the activity that the startup JSON names
 * (packageName/className) and hands the other entries of "startupUrl" on as intent extras.
 */
package com.hisense.hitv.hicloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartAppUtil {
    private static final String TAG = "StartAppUtil";
    private static StartAppUtil sInstance;

    public static synchronized StartAppUtil getInstance() {
        if (sInstance == null) {
            sInstance = new StartAppUtil();
        }
        return sInstance;
    }

    public void startApp(Context context, String param) {
        try {
            JSONArray entries = new JSONObject(param).getJSONArray("startupUrl");
            Intent intent = new Intent();
            String packageName = null;
            String className = null;
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String key = entry.getString("key");
                if ("packageName".equals(key)) {
                    packageName = entry.getString("value");
                } else if ("className".equals(key)) {
                    className = entry.getString("value");
                } else if ("int".equals(entry.optString("type"))) {
                    intent.putExtra(key, entry.getInt("value"));
                } else {
                    intent.putExtra(key, entry.get("value").toString());
                }
            }
            intent.setClassName(packageName, className);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "startApp failed " + e);
        }
    }
}
