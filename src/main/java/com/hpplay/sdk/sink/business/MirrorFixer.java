/*
 * Tracks one mirror cast that needs correcting and checks whether a later decoded cast comes from
 * the same device. fixMirror remembers the incoming cast info and decides whether to act. isFixed
 * compares later decoded info against it, first by sourceUid and then by sourceMac.
 * saveFixedDevice persists the uid. initInstance must run before getInstance returns anything, and
 * each call starts with no remembered cast.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MirrorFixer {
    private static final String TAG = "MirrorFixer";
    private static MirrorFixer sInstance;
    /**
     * Cast info last accepted by fixMirror. It is read by isFixed and lives only as long as this
     * instance.
     */
    private OutParameters mPreUnDecodeCastInfo;

    private MirrorFixer() {

    }

    /**
     * Always replaces the current instance, so cast info remembered by an earlier instance is
     * discarded.
     */
    public static MirrorFixer initInstance() {
        synchronized (MirrorFixer.class) {
            if (sInstance != null) {
                sInstance = null;
                SinkLog.i(TAG, "createMirrorFixer release pre fixer");
            }
            sInstance = new MirrorFixer();
        }
        return sInstance;
    }

    /**
     * Not synchronized. Returns null before initInstance or after release or releaseInstance.
     */
    public static MirrorFixer getInstance() {
        return sInstance;
    }

    public static void release() {
        synchronized (MirrorFixer.class) {
            sInstance = null;
        }
    }

    /**
     * 判断是否要修正
     */
    public boolean fixMirror(OutParameters unDecodeCastInfo) {
        SinkLog.i(TAG, "fixMirror " + unDecodeCastInfo);
        // Only protocol 6 qualifies. The first qualifying call returns true and remembers the
        // info. With remembered uid "A", input "A" returns false and keeps "A", while input "B"
        // returns true and remembers "B". Two null uids also count as equal.
        if (unDecodeCastInfo == null || unDecodeCastInfo.protocol != 6) {
            return false;
        }
        boolean ret = true;
        if (mPreUnDecodeCastInfo == null) {
            mPreUnDecodeCastInfo = unDecodeCastInfo;
        } else {
            if (TextUtils.equals(unDecodeCastInfo.sourceUid, mPreUnDecodeCastInfo.sourceUid)) {
                //如果两次uid相同，则修正过了，不存了，不修正了
                ret = false;
            } else {
                //不同，则修正一下，并存储
                mPreUnDecodeCastInfo = unDecodeCastInfo;
            }
        }
        return ret;
    }

    public void sendFixMsg(Context context, OutParameters playInfo) {
        Parser.getInstance().sendMirrorFixMessage(context, playInfo, 1);
    }

    /**
     * Returns true only for a mirror video cast whose sourceUid matches the remembered one, or,
     * when the remembered uid is empty or differs, whose sourceMac matches. Returns false when
     * nothing has been remembered.
     */
    public boolean isFixed(OutParameters decodeCastInfo) {
        boolean ret = false;
        //判断是否和修补前的相同，如果相同，则解码成功，如果不相同，则是解码失败
        if (mPreUnDecodeCastInfo != null && decodeCastInfo != null && decodeCastInfo.castType == OutParameters.CAST_TYPE_MIRROR && decodeCastInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            //sourceUid 不可用时，再用 mac 地址判断
            if (!TextUtils.isEmpty(mPreUnDecodeCastInfo.sourceUid) && TextUtils.equals(mPreUnDecodeCastInfo.sourceUid, decodeCastInfo.sourceUid)) {
                SinkLog.i(TAG, "isFixed success");
                ret = true;
            } else if (!TextUtils.isEmpty(mPreUnDecodeCastInfo.sourceMac) && TextUtils.equals(mPreUnDecodeCastInfo.sourceMac, decodeCastInfo.sourceMac)) {
                SinkLog.i(TAG, "isFixed success");
                ret = true;
            } else {
                SinkLog.i(TAG, "isFixed failed");
            }
        }
        return ret;
    }

    /**
     * Only a non-empty sourceUid is persisted, so a device identified only by its MAC is not
     * saved.
     */
    public void saveFixedDevice(OutParameters playInfo) {
        //修正后，要保存这个设备
        if (playInfo != null) {
            SinkLog.i(TAG, "saveFixedDevice " + playInfo.sourceUid);
            if (!TextUtils.isEmpty(playInfo.sourceUid)) {
                BuPreference.addFullMirrorDevice(playInfo.sourceUid);
            }
        }
    }

    /**
     * Same effect as release, but without taking the class lock.
     */
    public static void releaseInstance() {
        sInstance = null;
    }
}
