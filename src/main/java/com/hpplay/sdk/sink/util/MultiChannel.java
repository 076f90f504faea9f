/*
 * Decides whether a lelink or cloud mirror session should be kept alive for a source that also
 * uses a second link. keepMultiChannel returns true only when multi-channel support is on and the
 * current player is mirroring over one of those two protocols for the given source; each failed
 * check returns false.
 */
package com.hpplay.sdk.sink.util;

import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class MultiChannel {
    private static final String TAG = "MultiChannel";

    /**
     * 用于lelink和镜像的双链接保活问题
     *
     * @return true: 表示需要保活，不退出
     */
    public static boolean keepMultiChannel(String sourceUid, final int protocol) {
        if (!isSupportMultiChannel()) {
            return false;
        }
        OutParameters playInfo = UILife.getInstance().getCurrentPlayerInfo();
        if (playInfo == null) {
            SinkLog.i(TAG, "keepMultiChannel ignore, has no player");
            return false;
        }
        if (playInfo.castType != OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "keepMultiChannel ignore, not in mirror");
            return false;
        }
        if (playInfo.protocol != Bridge.PROTOCOL_LELINK2 && playInfo.protocol != Bridge.PROTOCOL_NET_YIM) {
            SinkLog.i(TAG, "keepMultiChannel ignore, not lelink or cloud mirror");
            return false;
        }
        // TextUtils.equals treats two nulls as equal, so a null uid matches a player with no uid.
        if (!TextUtils.equals(playInfo.sourceUid, sourceUid)) {
            SinkLog.i(TAG, "keepMultiChannel ignore, " + playInfo.sourceUid + "/" + sourceUid);
            return false;
        }
        SinkLog.i(TAG, "keepMultiChannel true " + playInfo.sourceUid + " / " + sourceUid);
        return true;
    }

    public static boolean isSupportMultiChannel() {
        // && binds before ?:, so this is true only when the session flag and the Youme feature are
        // both true.
        return Session.getInstance().enableMirrorMultiChannel && BuFeature.isSupportYoume() ? Session.getInstance().enableMirrorMultiChannel : false;
    }
}
