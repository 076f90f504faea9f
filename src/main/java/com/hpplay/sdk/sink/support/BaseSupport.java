/*
 * Wraps the plugin-supplied ISupport for one group and plugin ID pair. It forwards option and
 * action calls to that plugin and passes the plugin's callbacks on to the host. At construction it
 * takes any support already loaded and registers a load listener, so a support loaded later
 * replaces it. A disable notice turns every forwarding call into a null return. The plugin's
 * queries are answered from host state for the listed codes, and all other codes go to the host
 * callback. NewPluginManager keeps one listener per key, so a second BaseSupport built for the
 * same pair takes over listener events from the first.
 */
package com.hpplay.sdk.sink.support;

import android.content.Context;

import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.support.plugin.NewPluginManager;
import com.hpplay.sdk.sink.support.plugin.OnPluginLoadListener;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.support.ICallback;
import com.hpplay.support.ISupport;
import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;
import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

public class BaseSupport implements ISupport {
    private static final String TAG = "BaseSupport";
    private ICallback mCallback;
    private Context mContext;
    /**
     * Null until the plugin's support is available. The load listener can reassign it at any time
     * after construction.
     */
    protected ISupport mSupport;
    /**
     * Only onPluginDisable sets this, and nothing here resets it. Once a disable notice arrives,
     * forwarding stays off for the life of this object, even if a new support loads afterwards.
     */
    private boolean disable = false;
    private String groupID;
    private String pluginID;

    public BaseSupport(Context context, String pluginGroupID, String pluginID) {
        this.mContext = context;
        this.groupID = pluginGroupID;
        this.pluginID = pluginID;
        // Field initializers run before this constructor body, so iCallback is already non-null
        // when init hands it to the plugin.
        init();
    }

    public void init() {
        // Returns null when either ID is empty, because Config.getKey then gives null and the
        // lookup is skipped. It also returns null while the plugin is not yet loaded.
        mSupport = NewPluginManager.getInstance().getSupport(groupID, pluginID);
        if (mSupport != null) {
            // The plugin gets the internal bridge, not mCallback. This lets queries be answered
            // locally, and lets setCallback be called before or after the plugin attaches.
            mSupport.setCallback(iCallback);
        }
        // This replaces any listener already registered for the same key in NewPluginManager.
        NewPluginManager.getInstance().registerPluginLoadListener(groupID, pluginID, new OnPluginLoadListener() {
            @Override
            public void onPluginLoaded(String key, ISupport hook) {
                // A newly loaded support replaces the current one, and it too is given the bridge
                // callback.
                mSupport = hook;
                if (mSupport != null) {
                    mSupport.setCallback(iCallback);
                }
            }

            @Override
            public void onPluginLoadFailed(String key, int what, int extra) {

            }

            @Override
            public void onPluginDisable(String key) {
                SinkLog.w(TAG, "onPluginDisable " + pluginID);
                disable = true;
            }
        });
    }


    @Override
    public void setCallback(ICallback callback) {
        // The bridge reads this field at each call, so changing it takes effect at once and needs
        // no re-registration with the plugin.
        mCallback = callback;
    }


    public Object setOption(OptionParameter optionParameter) {
        // Null here means either that no plugin is loaded or that it was disabled; callers cannot
        // tell which.
        if (mSupport != null && !disable) {
            return mSupport.setOption(optionParameter);
        }
        return null;
    }

    public Object getOption(OptionParameter optionParameter) {
        if (mSupport != null && !disable) {
            return mSupport.getOption(optionParameter);
        }
        return null;
    }

    @Override
    public Object performAction(ActionParameter actionParameter) {
        if (mSupport != null && !disable) {
            return mSupport.performAction(actionParameter);
        }
        return null;
    }


    /**
     * Bridge between the plugin and the host: callbacks pass straight through to mCallback, and
     * queries are answered here first.
     */
    private ICallback iCallback = new ICallback() {
        @Override
        public void onCallback(CallbackParameter callbackParameter) {
            if (mCallback != null) {
                mCallback.onCallback(callbackParameter);
            }
        }

        @Override
        public Object onQuery(QueryParameter queryParameter) {
            Object result = null;
            // Only the listed codes are answered locally. For example, code 40002 deliberately
            // leaves result null, and an unlisted code such as 40006 falls to the default branch.
            switch (queryParameter.query) {
                case 40000://context
                    result = mContext;
                    break;
                case 40001://classLoader
                    result = APIConstants.sClassLoader;
                    break;
                case 40002://app context，不返回
                    break;
                case 40003://activity
                    result = UILife.getInstance().getActivity();
                    break;
                case 40004://activity view
                    result = UILife.getInstance().getActivityView();
                    break;
                case 40005://appid
                    result = Session.getInstance().mAppId;
                    break;
                case 40007://token
                    result = Session.getInstance().mToken;
                    break;
                case 40008://uid
                    result = Session.getInstance().getUid();
                    break;
                case 40009://hid
                    result = Session.getInstance().getHid();
                    break;
                case 40010://ip
                    result = Session.getInstance().getIPAddress(mContext);
                    break;
                case 40011://mac
                    result = DeviceUtil.getMac(mContext);
                    break;
                case 100://mirror端口
                    result = Session.getInstance().mirrorPort;
                    break;
                default:
                    // Unknown queries go to the host callback, and the result is null when no host
                    // callback is set.
                    if (mCallback != null) {
                        result = mCallback.onQuery(queryParameter);
                    }
                    break;
            }
            return result;
        }
    };


}
