/*
 * Static handlers for SDK options, each taking its arguments as an Object varargs array. Each one
 * checks or casts values[0] (and for setFreeAd, values[1]) and stores the result in Session,
 * BuPreference, FreeADController, DingEntrance or VipAuthSDK. The shared getObjValue helper turns
 * a value of the wrong type into null instead of throwing, so each handler decides what a null
 * means: clear the setting, reject with -1, or ignore. A return of 0 means handled; -1 is returned
 * only where a handler explicitly rejects its input.
 */
package com.hpplay.sdk.sink.service;

import com.hpplay.sdk.sink.ad.FreeADController;
import com.hpplay.sdk.sink.api.ICheckADControlCallback;
import com.hpplay.sdk.sink.api.IRedirectListener;
import com.hpplay.sdk.sink.feature.ICastRejectCallback;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.feature.IMediaPlayerCallback;
import com.hpplay.sdk.sink.feature.IMicroCallback;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.mirror.ding.DingEntrance;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class OptionSetter {
    private static final String TAG = "OptionSetter";


    /**
     * Any value that is not an IMediaController, including null, clears Session's controller; the
     * method always returns 0.
     */
    public static int setMediaController(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_69 " + values[0]);
        if (values[0] == null) {
            Session.getInstance().mAppMediaController = null;
        } else if (values[0] instanceof IMediaController) {
            Session.getInstance().mAppMediaController = (IMediaController) values[0];
        } else {
            Session.getInstance().mAppMediaController = null;
        }
        return 0;
    }

    /**
     * Same pattern as setMediaController: a non-matching value clears the Ding server callback
     * instead of keeping the old one.
     */
    public static int setDingServerCallback(Object... values) {
        SinkLog.i(TAG, "LEBO_OPTION_85 " + values[0]);
        if (values[0] == null) {
            DingEntrance.getInstance().setServerCallback(null);
        } else if (values[0] instanceof IDingServerCallback) {
            DingEntrance.getInstance().setServerCallback((IDingServerCallback) values[0]);
        } else {
            DingEntrance.getInstance().setServerCallback(null);
        }
        return 0;
    }

    /**
     * Stores the pop mode only for Integer input; the result is 0 whether or not it was stored,
     * and only the warning log differs.
     */
    public static int setPopMode(Object... values) {
        SinkLog.i(TAG, "setPopMode LEBO_OPTION_92 " + values[0]);
        if (values[0] instanceof Integer) {
            Integer popMode = getObjValue(values[0], Integer.class);

            if (popMode != null) {
                BuPreference.setPopMode(popMode);
                return 0;
            }
        }
        SinkLog.w(TAG, "setPopMode values is Invalid");
        return 0;
    }

    /**
     * Unlike setMediaController, a value of the wrong type returns -1 and leaves the current
     * callback in place; only null clears it.
     */
    public static int setMediaPlayerCallBack(Object... values) {
        int result = 0;
        SinkLog.i(TAG, "setMediaPlayerCallBack LEBO_OPTION_101 value: " + values[0]);
        if (values[0] == null) {
            Session.getInstance().mMediaPlayerCallback = null;
        } else if (values[0] instanceof IMediaPlayerCallback) {
            Session.getInstance().mMediaPlayerCallback = (IMediaPlayerCallback) values[0];
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * The three audio setters below share this shape: an Integer is saved to BuPreference;
     * anything else is logged and still returns 0.
     */
    public static int setAudioBufferSize(Object... values) {
        SinkLog.i(TAG, "setAudioBufferSize LEBO_OPTION_102 value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer audioBufferSize = getObjValue(values[0], Integer.class);
            if (audioBufferSize != null) {
                BuPreference.setAudioBufferSize(audioBufferSize);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioBufferSize values is Invalid");
        return 0;
    }

    public static int setAudioTimeOut(Object... values) {
        SinkLog.i(TAG, "setAudioTimeOut LEBO_OPTION_103 value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer audioTimeOut = getObjValue(values[0], Integer.class);
            if (audioTimeOut != null) {
                BuPreference.setAudioTimeOut(audioTimeOut);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioTimeOut values is Invalid");
        return 0;
    }

    public static int setAudioDropframe(Object... values) {
        SinkLog.i(TAG, "setAudioDropframe LEBO_OPTION_104 value: " + values[0]);
        if (values[0] instanceof Integer) {
            Integer audioDropframe = getObjValue(values[0], Integer.class);
            if (audioDropframe != null) {
                BuPreference.setAudioDropFrame(audioDropframe);
                return 0;
            }
        }
        SinkLog.w(TAG, "setAudioDropframe values is Invalid");
        return 0;
    }

    public static int setFreeAd(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setFreeAd values length is Invalid");
            return -1;
        }
        Integer freeAd = getObjValue(values[0], Integer.class);
        SinkLog.i(TAG, "setFreeAd freeAd:" + freeAd);
        // Only 0 and 1 are accepted; for example 2, or a String "1", returns -1 without touching
        // FreeADController.
        if (freeAd == null || (freeAd != 0 && freeAd != 1)) {
            SinkLog.w(TAG, "setFreeAd values is Invalid");
            return -1;
        }

        String openid = null;
        // The openid is optional; a missing second element or one that is not a String passes
        // null.
        if (values.length > 1) {
            openid = getObjValue(values[1], String.class);
            SinkLog.i(TAG, "setFreeAd openid:" + openid);
        }

        FreeADController.getInstance().setFreeAD(freeAd, openid);
        return 0;
    }

    public static int setFreeAdCallback(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setFreeAdCallback values is Invalid");
            return -1;
        }
        // A wrong-typed or null callback is rejected with -1, so an existing callback cannot be
        // cleared through this option.
        ICheckADControlCallback checkADControlCallback = getObjValue(values[0], ICheckADControlCallback.class);
        if (checkADControlCallback == null) {
            SinkLog.w(TAG, "setFreeAdCallback is null");
            return -1;
        }
        SinkLog.i(TAG, "setFreeAdCallback checkADControlCallback:" + checkADControlCallback);
        FreeADController.getInstance().setFreeADCallback(checkADControlCallback);
        return 0;
    }

    /**
     * 镜像切 多路编码功能开关
     * values [0] = 1 打开多路编码功能
     * values [0] = 0 关闭多路编码功能
     */
    public static int setMirrorMultiChannel(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setMirrorMultiChannel values is Invalid");
            return -1;
        }
        Integer enableFlag = getObjValue(values[0], Integer.class);
        if (enableFlag == null) {
            SinkLog.w(TAG, "setMirrorMultiChannel wrong value");
            return -1;
        } else {
            // Any integer other than 1 disables the feature; for example 0 or 2 both set false.
            Session.getInstance().enableMirrorMultiChannel = enableFlag == 1;
            return 0;
        }
    }

    /**
     * 设置超级设备ID
     */
    public static int setSuperDeviceID(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setSuperDeviceID values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setSuperDeviceID");
        // A non-String value is stored as null; vipAuth is then called with the ID already written
        // to BuPreference.
        String superDeviceID = getObjValue(values[0], String.class);
        BuPreference.setSuperDeviceID(superDeviceID);
        VipAuthSDK.getInstance().vipAuth();
        return 0;
    }

    public static int setRedirectListener(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setRedirectListener values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setRedirectListener");
        // A wrong-typed or null listener replaces the current one with null, so this is also how
        // the listener is cleared.
        IRedirectListener iRedirectListener = getObjValue(values[0], IRedirectListener.class);
        Session.getInstance().mRedirectListener = iRedirectListener;
        return 0;
    }

    public static int setMirrorSmoothMode(Object... values) {
        if (values == null || values.length < 1) {
            SinkLog.w(TAG, "setMirrorSmoothMode values is Invalid");
            return -1;
        }
        SinkLog.i(TAG, "setMirrorSmoothMode " + values[0]);
        // Returns -1 for a non-Integer mode and leaves the stored mode unchanged.
        Integer mode = getObjValue(values[0], Integer.class);
        if (mode != null) {
            BuPreference.setMirrorSmoothMode(mode);
            return 0;
        }
        return -1;
    }

    /**
     * 设置投屏拒绝接口
     */
    public static int setRejectCallback(Object... objects) {
        // A null or wrong-typed value clears the stored reject callback.
        ICastRejectCallback beCast = getObjValue(objects[0], ICastRejectCallback.class);
        SinkLog.w(TAG, "setRejectCallback " + beCast);
        Session.getInstance().mCastRejectCallback = beCast;
        return 0;
    }


    public static int setMicroCallback(Object... objects) {
        // Same as setRejectCallback: a null or wrong-typed value clears the microphone callback.
        IMicroCallback callback = getObjValue(objects[0], IMicroCallback.class);
        SinkLog.w(TAG, "setMicroCallback " + callback);
        Session.getInstance().mMicroCallback = callback;
        return 0;
    }

    /**
     * 将obj 转为相同类型变量，失败返回null
     */
    private static <T> T getObjValue(Object obj, Class<T> classOfT) {
        T t = null;
        try {
            t = classOfT.cast(obj);
        } catch (Exception e) {
            SinkLog.w(TAG, "getObjValue failed " + e);
        }
        return t;
    }
}
