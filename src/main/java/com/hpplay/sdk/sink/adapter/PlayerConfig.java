/*
 * Keeps the player cloud config. It loads the cached JSON from preferences when the instance is
 * built and asks the server for a newer one at most once per instance, sending the cached version.
 * onResult takes a successful response, keeps it in memory, persists it, and may pass its fps
 * value to the active bridge. Other code reads the current value through getCloudConfig, which may
 * be null.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.bean.cloud.PlayerConfigBean;
import com.hpplay.sdk.sink.cloud.PlayerConfigRequest;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class PlayerConfig implements PlayerConfigRequest.OnResultListener {
    private static final String TAG = "PlayerConfig";
    private static PlayerConfig sInstance;
    private PlayerConfigBean.DataEntity mCloudConfig;
    private boolean mRequestOnce;

    public static synchronized PlayerConfig getInstance() {
        synchronized (PlayerConfig.class) {
            if (sInstance == null) {
                sInstance = new PlayerConfig();
            }
        }
        return sInstance;
    }

    private PlayerConfig() {
        // A missing or empty cache leaves mCloudConfig null until a response arrives.
        String config = BuPreference.getPlayerCloudConfig();
        if (!TextUtils.isEmpty(config)) {
            mCloudConfig = JsonWrapper.fromJson(config, PlayerConfigBean.DataEntity.class);
            // If the cached text does not parse into a config, this only logs and the config stays
            // null.
            if (mCloudConfig == null) {
                SinkLog.i(TAG, "cloud config " + mCloudConfig);
            } else {
                SinkLog.i(TAG, "cloud config: " + Utils.obj2String(mCloudConfig));
            }
        }
    }

    public void request(Context context) {
        // Later calls on the same instance do nothing. After releaseInstance, a new instance can
        // request again.
        if (!mRequestOnce) {
            mRequestOnce = true;
            // -1 is sent as the version when nothing is cached.
            int curVersion = -1;
            if (mCloudConfig != null) {
                curVersion = mCloudConfig.ver;
            }
            SinkLog.i(TAG, "start request player cloud config, curVersion: " + curVersion);
            PlayerConfigRequest playerConfigRequest = new PlayerConfigRequest(context);
            playerConfigRequest.setListener(this);
            playerConfigRequest.request(curVersion);
        }
    }

    @Override
    public void onResult(PlayerConfigBean configBean) {
        // Responses with any other status keep the current config.
        if (configBean != null && configBean.status == 200) {
            // A successful response with no data sets the in-memory config to null but leaves the
            // stored preference unchanged.
            mCloudConfig = configBean.data;
            if (mCloudConfig != null) {
                String config = mCloudConfig.toJson().toString();
                SinkLog.i(TAG, "update player cloud config: " + config);
                BuPreference.setPlayerCloudConfig(config);
                // The cloud fps is passed on only while the stored max fps value is 0 and the
                // cloud value is exactly 30 or 60. activeControl is dereferenced without a null
                // check.
                if (BuPreference.getMaxFps2() == 0) {
                    if (mCloudConfig.fps == 30 || mCloudConfig.fps == 60) {
                        Session.getInstance();
                        Bridge bridge = BridgeContext.getInstance().activeControl;
                        bridge.setMaxFps(mCloudConfig.fps);
                    }
                }
            }

        }
    }

    /**
     * Null until the cache or a successful response supplies a config.
     */
    public PlayerConfigBean.DataEntity getCloudConfig() {
        return mCloudConfig;
    }

    public static void releaseInstance(){
         sInstance=null;
    }
}
