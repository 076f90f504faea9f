/*
 * Holds receiver-wide state in one lazily created singleton: registered listener and callback
 * references, ports, QR timing, identity strings, cached device facts, and a map of per-source
 * connection parameters. The uid, hid and registration time are resolved on first read by trying
 * the stored server value in Preference, then a MagicalCacheFile slot, then (for uid and hid only)
 * a locally derived value. Model, manufacturer and core count are computed once on first read and
 * cached in fields. The AVC name and client type are filled in on background tasks, so early reads
 * can see an empty value. addOutParameter merges repeated parameter reports for one source key
 * into a single stored copy, and release drops the singleton so the next getInstance builds a
 * fresh one.
 */
package com.hpplay.sdk.sink.store;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.text.TextUtils;

import com.hpplay.common.ad.ADFileManager;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.ClientTypeUtil;
import com.hpplay.common.utils.LeboUtil;
import com.hpplay.common.utils.ModelUtil;
import com.hpplay.sdk.sink.api.IActivityClearAnimationListener;
import com.hpplay.sdk.sink.api.IMMsgCallback;
import com.hpplay.sdk.sink.api.IMiniProgramQRListener;
import com.hpplay.sdk.sink.api.IMirrorTransportDelayListener;
import com.hpplay.sdk.sink.api.IPreemptListener;
import com.hpplay.sdk.sink.api.IQRListener;
import com.hpplay.sdk.sink.api.IRedirectListener;
import com.hpplay.sdk.sink.api.IRightsListener;
import com.hpplay.sdk.sink.api.ISnapShotListener;
import com.hpplay.sdk.sink.bean.LelinkDeviceBean;
import com.hpplay.sdk.sink.conference.IConferenceCallback;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.feature.IAuthCodeCallback;
import com.hpplay.sdk.sink.feature.IBusinessCallback;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.ICastReadyCallback;
import com.hpplay.sdk.sink.feature.ICastRejectCallback;
import com.hpplay.sdk.sink.feature.IConnectParameterCallback;
import com.hpplay.sdk.sink.feature.IDirectionListener;
import com.hpplay.sdk.sink.feature.IFpsListener;
import com.hpplay.sdk.sink.feature.IFrameCallback;
import com.hpplay.sdk.sink.feature.ILockSwitchCallback;
import com.hpplay.sdk.sink.feature.IMediaPlayerCallback;
import com.hpplay.sdk.sink.feature.IMicroCallback;
import com.hpplay.sdk.sink.feature.IMouseListener;
import com.hpplay.sdk.sink.feature.IPinCodeCallback;
import com.hpplay.sdk.sink.feature.IPlayInfoCallBack;
import com.hpplay.sdk.sink.feature.IPublishServiceInfoCallback;
import com.hpplay.sdk.sink.feature.IRotateLockCallback;
import com.hpplay.sdk.sink.feature.IServerConfig;
import com.hpplay.sdk.sink.feature.ISurfaceViewShowCallback;
import com.hpplay.sdk.sink.feature.NetworkBean;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.feature.telecontrol.ITelecontrolCallBack;
import com.hpplay.sdk.sink.pass.IPassCallback;
import com.hpplay.sdk.sink.playercontrol.IPlayerActivityCallback;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.IPManager;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.decoder.Decoder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Session {
    private static final String TAG = "Session";
    /**
     * The single shared instance, created by getInstance and set back to null by release.
     */
    private static Session sInstance = null;
    /**
     * Read once when the class is loaded, not on each getInstance.
     */
    public static int sBUVersion = BuildConfigSupport.getBuVersionCode();

    /**
     * ConcurrentHashMap rejects null keys and values, so callers must not put null into it.
     */
    public Map<String, LelinkDeviceBean> mSourceDeviceInfoMap = new ConcurrentHashMap();
    public IPlayerActivityCallback mActivityCallback;
    public IMediaController mAppMediaController;
    public ICastReadyCallback mCastReadyCallback;
    public ICastLagCallback mCastLagCallback;
    public ICastRejectCallback mCastRejectCallback;
    public ILockSwitchCallback mLockSwitchCallback;
    public IRotateLockCallback mRotateLockCallback;
    public IFrameCallback mFrameCallback;
    public IMouseListener mIMouseListener;
    public IDirectionListener mDirectionListener;
    public IRedirectListener mRedirectListener;
    public IMediaPlayerCallback mMediaPlayerCallback;
    public IBusinessCallback mBusinessCallback;
    public ISnapShotListener mSnapShotListener;
    public IPlayInfoCallBack mIPlayInfoCallBack;
    public IPinCodeCallback mPinCodeCallback;
    public IAuthCodeCallback mAuthCodeCallback;
    public IMirrorTransportDelayListener mMirrorTransportDelayListener;
    public IRightsListener mRightsListener;
    public ITelecontrolCallBack mTeleControlCallBack;
    public IPassCallback mPassCallback;
    public ISurfaceViewShowCallback mPhotoSurfaceListener;
    public IPublishServiceInfoCallback mIPublishServiceInfoCallback;
    public IMicroCallback mMicroCallback;
    public IMMsgCallback mIMMsgCallback;
    public IMiniProgramQRListener mMiniProgramQRListener;
    public IQRListener qrListener;
    public IActivityClearAnimationListener mActivityClearAnimationListener;
    public IPreemptListener mPreemptListener;
    public IConnectParameterCallback mConnectParameterCallback;
    public IFpsListener mIFpsListener;
    public IConferenceCallback mConferenceCallback;
    /**
     * Returns null until setCustomerSetting has been called.
     */
    public CustomSetting getCustomSetting() {
        return mCustomSetting;
    }

    public void setCustomerSetting(CustomSetting customerSetting) {
        mCustomSetting = customerSetting;
    }

    public IServerConfig mServerConfig;
    /**
     * Zero means not yet assigned.
     */
    public int serverPort = 0;
    public int mirrorPort = 0;
    public long serverQRTime = 0;
    public int mExpireTime;
    /**
     * Defaults to 60; getScanTime turns any non-positive value back into 60.
     */
    public int mScanTime = 60;
    public ArrayList<String> mDouYuAppIdList;
    public String mToken = "";
    public String mTID = "";
    /**
     * An empty string in these identity and device fields means not yet resolved, and the matching
     * getter treats it as a cache miss.
     */
    private String mUID = "";
    private String mHID = "";
    private String mRegTime = "";
    private String mAVCName = "";
    /**
     * -1 marks the core count as not yet computed.
     */
    private int mNumCores = -1;
    private String mModel = "";
    private String mManufacturer = "";
    private String mClientType = "";
    public boolean mShowedSlowNetToast = false;
    public int mAudioPlayerStatus = 0;
    public int mServerState = 0;
    public String mConfictName = "";
    public String mAdExtend;
    public String mAppId;
    public String mAppSecret;
    private MediaProjection mMediaProjection = null;
    public boolean enableMirrorMultiChannel = false;
    /**
     * Keyed by OutParameters.getKey(). The values are clones or merged copies held by this map,
     * not the caller's objects.
     */
    public Map<String, OutParameters> sourceMap = new ConcurrentHashMap<>();

    /**
     * If Utils.getApplication() returns null, mContext stays null until setContext is called. In
     * either case getClientType returns "" until the background task finishes.
     */
    private Session() {
        Context context = Utils.getApplication();
        if (context != null) {
            mContext = context;
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A failure leaves the field null rather than "", so readers must handle
                        // both.
                        mClientType = ClientTypeUtil.getClientType(mContext);
                    } catch (Exception e) {
                        mClientType = null;
                        SinkLog.w(TAG, e);
                    }
                }
            }, null);
        }
    }

    private Decoder mDecoder;
    private ADFileManager mADFileManager;
    private PinCodeSetting mPinCodeSetting;
    private ScrollTextSetting mScrollTextSetting;
    private CustomSetting mCustomSetting;

    /**
     * The method is already synchronized, so the inner double check is redundant but harmless.
     * Each caller gets the same instance until release clears it.
     */
    public static synchronized Session getInstance() {
        if (sInstance == null) {
            synchronized (Session.class) {
                if (sInstance == null) {
                    sInstance = new Session();
                }
            }
        }
        return sInstance;
    }

    public Context mContext;

    public void setContext(Context context) {
        // Only the application context is kept, so no Activity is retained. A null argument throws
        // NullPointerException.
        mContext = context.getApplicationContext();
    }

    /**
     * An empty or null input keeps the current list. Otherwise the list's contents are replaced by
     * the comma-separated entries, without trimming. For example, "a,,b," gives ["a", "", "b"]
     * because split drops trailing empty strings. An input of "," splits to zero entries and also
     * leaves the list unchanged.
     */
    public void setDouYuSendAppIdList(String douYuSendAppIdList) {
        if (TextUtils.isEmpty(douYuSendAppIdList)) {
            return;
        }
        String[] sSplits = douYuSendAppIdList.split(",");
        if (sSplits != null && sSplits.length > 0) {
            if (mDouYuAppIdList != null) {
                mDouYuAppIdList.clear();
            }
            if (mDouYuAppIdList == null) {
                mDouYuAppIdList = new ArrayList<>();
            }
            for (String appId : sSplits) {
                mDouYuAppIdList.add(appId);
            }
        }
    }

    /**
     * 扫描时间,非正数时重置为60
     */
    public int getScanTime() {
        if (mScanTime <= 0) {
            mScanTime = 60;
        }
        return mScanTime;
    }

    /**
     * 获取广告管理类
     */
    public ADFileManager getADFileManager() {
        // The manager is created on first use with mContext, and its debug flag is set only at
        // that moment.
        if (mADFileManager == null) {
            mADFileManager = ADFileManager.getInstance(mContext);
            mADFileManager.setDebug(BuildConfigSupport.isDEBUG());
        }
        return mADFileManager;
    }

    /**
     * 获取内部uid
     */
    public String getUid() {
        // The lookup runs again on each call for as long as mUID stays empty.
        if (TextUtils.isEmpty(mUID)) {
            updateUID(mContext);
        }
        return mUID;
    }

    /**
     * Sources are tried in order: the "server_uid" preference, then cache slot 1, then a locally
     * generated 64-bit value. The first non-empty one wins, so a stored server uid always beats
     * the cache and the local value.
     */
    public void updateUID(Context context) {
        String serverUid = Preference.getInstance().getString("server_uid", "");
        if (!TextUtils.isEmpty(serverUid)) {
            SinkLog.i(TAG, "updateUID use server uid");
            mUID = serverUid;
        } else {
            String cacheUid = MagicalCacheFile.getCacheFileContent(context, 1);
            if (!TextUtils.isEmpty(cacheUid)) {
                SinkLog.i(TAG, "updateUID use cache file uid");
                mUID = cacheUid;
            } else {
                SinkLog.i(TAG, "updateUID use local uid");
                // Concatenating with "" turns the returned value into its string form.
                mUID = LeboUtil.getUid64(context) + "";
            }

        }
    }

    /**
     * 获取hid
     */
    public String getHid() {
        if (TextUtils.isEmpty(mHID)) {
            updateHID(mContext);
        }
        return mHID;
    }

    /**
     * Uses the same precedence as updateUID: the "server_hid" preference, then cache slot 2, then
     * a locally derived hid.
     */
    public void updateHID(Context context) {
        String serverHid = Preference.getInstance().getString("server_hid", "");
        if (!TextUtils.isEmpty(serverHid)) {
            SinkLog.i(TAG, "updateHID use server hid");
            mHID = serverHid;
        } else {
            String cacheHid = MagicalCacheFile.getCacheFileContent(context, 2);
            if (!TextUtils.isEmpty(cacheHid)) {
                SinkLog.i(TAG, "updateHID use cache file hid");
                mHID = cacheHid;
            } else {
                SinkLog.i(TAG, "updateHID use local hid");
                mHID = LeboUtil.getHID(context);
            }
        }
    }

    /**
     * 获取接收端注册的时间
     */
    public String getRegTime() {
        if (TextUtils.isEmpty(mRegTime)) {
            updateRegTime();
        }
        return mRegTime;
    }

    /**
     * Unlike uid and hid, there is no local fallback. If neither the "reg_time" preference nor
     * cache slot 3 has a value, mRegTime stays "", and every getRegTime call repeats both lookups.
     */
    public void updateRegTime() {
        String serverRegTime = Preference.getInstance().getString("reg_time", "");
        if (!TextUtils.isEmpty(serverRegTime)) {
            SinkLog.i(TAG, "updateRegTime use server regTime");
            mRegTime = serverRegTime;
        } else {
            String cacheRegTime = MagicalCacheFile.getCacheFileContent(mContext, 3);
            if (!TextUtils.isEmpty(cacheRegTime)) {
                SinkLog.i(TAG, "updateRegTime use cache file regTime");
                mRegTime = cacheRegTime;
            } else {
                SinkLog.i(TAG, "no cached regTime");
                mRegTime = "";
            }
        }
    }

    /**
     * Not cached: the preference is read on every call.
     */
    public String getDlnaConfig() {
        return Preference.getInstance().getString("dlna_config", "");
    }

    /**
     * 获取设备AVC名称,为空时异步加载
     */
    public String getAVCName() {
        // Returns the current value at once, so the first call returns "" and only starts the
        // background lookup. Calls made before that task stores a value each schedule another
        // lookup.
        if (TextUtils.isEmpty(mAVCName)) {
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    mAVCName = DeviceUtils.getAVCName();
                }
            }, null);
        }
        return mAVCName;
    }

    public int getNumCores() {
        // Any value other than -1 is kept, so DeviceUtils is asked only once unless it returns -1
        // itself.
        if (mNumCores == -1) {
            mNumCores = DeviceUtils.getNumCores();
        }
        return mNumCores;
    }

    public String getModel() {
        // The &, < and > characters are stripped, so "A<B>&C" becomes "ABC". A model that ends up
        // empty after stripping is looked up again on the next call.
        if (TextUtils.isEmpty(mModel)) {
            mModel = ModelUtil.getMode();
            try {
                mModel = mModel.replaceAll("&", "");
                mModel = mModel.replaceAll(">", "");
                mModel = mModel.replaceAll("<", "");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return mModel;
    }

    public String getManufacturer() {
        if (TextUtils.isEmpty(mManufacturer)) {
            // The same stripping as getModel, applied to Build.MANUFACTURER.
            mManufacturer = Build.MANUFACTURER;
            try {
                mManufacturer = mManufacturer.replaceAll("&", "");
                mManufacturer = mManufacturer.replaceAll(">", "");
                mManufacturer = mManufacturer.replaceAll("<", "");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return mManufacturer;
    }

    /**
     * The context argument is unused. The value comes from the constructor's background task: ""
     * before it finishes, and null if it failed.
     */
    public String getClientType(Context context) {
        return mClientType;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProjection() {
        SinkLog.i(TAG, "getMediaProjection " + mMediaProjection);
        return mMediaProjection;
    }

    /**
     * 获取IPAddress
     */
    public String getIPAddress(Context context) {
        // An IP address supplied by the app through NetworkBean takes priority; IPManager is asked
        // only when that is missing or empty.
        String ipAddress = "";
        NetworkBean networkBean = NetworkUtils.getNetWorkBean();
        if (networkBean != null && !TextUtils.isEmpty(networkBean.ip)) {
            SinkLog.i(TAG, "getIPAddress app NetWorkBean " + networkBean.ip);
            ipAddress = networkBean.ip;
        } else {
            ipAddress = IPManager.getInstance().getIPAddress(context);
        }
        return ipAddress;
    }

    /**
     * Same priority as getIPAddress, but the fallback calls IPManager.syncIPAddress instead of
     * getIPAddress.
     */
    public String syncIPAddress(Context context) {
        String ipAddress = "";
        NetworkBean networkBean = NetworkUtils.getNetWorkBean();
        if (networkBean != null && !TextUtils.isEmpty(networkBean.ip)) {
            SinkLog.i(TAG, "getIPAddress app NetWorkBean " + networkBean.ip);
            ipAddress = networkBean.ip;
        } else {
            ipAddress = IPManager.getInstance().syncIPAddress(context);
        }
        return ipAddress;
    }

    public void updateIPAddress(Context context) {
        IPManager.getInstance().updateIPAddress(context);
    }

    public boolean hasValidNet(Context context) {
        return IPManager.getInstance().hasValidNet(context);
    }

    /**
     * Created lazily without locking, so two threads racing on the first call could each create a
     * Decoder.
     */
    public Decoder getDecoder() {
        if (mDecoder == null) {
            mDecoder = new Decoder();
        }
        return mDecoder;
    }

    public PinCodeSetting getPinCodeSetting() {
        return mPinCodeSetting;
    }

    public void setPinCodeSetting(PinCodeSetting setting) {
        mPinCodeSetting = setting;
    }

    public ScrollTextSetting getScrollTextSetting() {
        return mScrollTextSetting;
    }

    public void setScrollTextSetting(ScrollTextSetting scrollTextSetting) {
        mScrollTextSetting = scrollTextSetting;
    }

    /**
     * An empty key is ignored. A new key stores a clone, so later changes the caller makes to out
     * do not reach the map.
     */
    public void addOutParameter(OutParameters out) {
        String key = out.getKey();
        if (!TextUtils.isEmpty(key)) {
            if (!sourceMap.containsKey(key)) {
                OutParameters clone = out.clone();
                sourceMap.put(key, clone);
                SinkLog.i(TAG, "addOutParameter add out:" + System.identityHashCode(out) + " to clone:" + System.identityHashCode(clone));
            } else {
                OutParameters oldParameters = sourceMap.get(key);
                if (oldParameters != null) {
                    // 只用新参数中有效的字段覆盖已有参数
                    Class clazz = out.getClass();
                    // Only fields declared directly on out's runtime class are visited; inherited
                    // fields are not merged.
                    Field[] fields = clazz.getDeclaredFields();
                    if ((fields != null) && (fields.length > 0)) {
                        for (Field field : fields) {
                            // Needed so that private fields can be read and written by reflection.
                            field.setAccessible(true);
                            // The generic type's string form is "class java.lang.String" for
                            // String fields and "int" or "double" for those primitives. Every
                            // other field type matches no branch below and is skipped.
                            String fieldType = field.getGenericType().toString();
                            try {
                                // A new value overwrites the stored one only if it counts as set:
                                // a non-empty String, an int above 0, or a double of 0 or more.
                                // For example, if the stored port is 5000 and the new report's
                                // port is 0, the stored port stays 5000; a new name of "" likewise
                                // keeps the old name.
                                if (fieldType.equals("class java.lang.String")) {
                                    Object value = field.get(out);
                                    if (value != null && !TextUtils.isEmpty(value.toString())) {
                                        field.set(oldParameters, value);
                                    }
                                } else if (fieldType.equals("int")) {
                                    int value = field.getInt(out);
                                    if (value > 0) {
                                        field.set(oldParameters, value);
                                    }
                                } else if (fieldType.equals("double")) {
                                    double value = field.getDouble(out);
                                    if (value >= 0) {
                                        field.set(oldParameters, value);
                                    }
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }
                        }
                        // These two values are copied unconditionally, so the latest report always
                        // decides them, even when it carries false or another default.
                        oldParameters.isMultiMirror = out.isMultiMirror;
                        oldParameters.multiSession = out.multiSession;
                        // Puts back the same object that was just updated in place, so the map
                        // entry keeps its identity.
                        sourceMap.put(key, oldParameters);
                    }
                    SinkLog.i(TAG, "addOutParameter updated " + sourceMap.get(key) + " out:" + System.identityHashCode(sourceMap.get(key)));
                }
            }
        }
    }

    public static void release() {
        // Only the static reference is cleared. Objects that already hold the old instance keep
        // using it with all of its fields intact.
        SinkLog.i(TAG, "release");
        sInstance = null;
    }
}
