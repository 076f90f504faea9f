/*
 * Tracks cast sessions and reports their start and stop to ServerTaskManager and Conference.
 * dispatchStart records each play info and sends a CastInfo built with type 100. dispatchStop
 * looks for a recorded entry by key or session id and sends type 102 with the reason and detail
 * stored for that session. Callers should call setStopReason and setStopDetail for a session
 * before dispatchStop so the right values are sent. When no recorded entry matches, a stop is
 * forced only if the most recent global reason is 100.
 */
package com.hpplay.sdk.sink.middleware;

import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
    投屏状态分发
 */
public class StatusDispatcher {
    public static final int STOP_PREEMPTED = 101;//被其他播放抢占退出
    public static final int STOP_BY_BACKKEY_IN_AD = 106;//广告页按返回键退出
    public static final int STOP_BY_PREEMPT = 107;//其他演示顶屏
    public static final int STOP_BY_PLAYER_ERROR = 108;//播放失败
    public static final int STOP_BY_PLAYER_COMPLETE = 109;//播放完毕
    public static final int STOP_BY_OTHER_ACTIVITY = 110;//其他页面顶屏
    public static final int STOP_BY_INTERNAL_CHANGE = 111;//内部切换退出


    private final String TAG = "StatusDispatcher";
    private static StatusDispatcher sInstance;
    private int mStopReason;
    private int mStopDetail;
    private int mLastStopReason;//记录最后一次退出原因

    /**
     * Stop reason and detail keyed by session id; these concurrent maps are public, and the reason
     * and detail fields also hold the latest values regardless of key.
     */
    public Map<String, Integer> mStopReasonMap = new ConcurrentHashMap<>();
    public Map<String, Integer> mStopDetailMap = new ConcurrentHashMap<>();

    public static synchronized StatusDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new StatusDispatcher();
        }
        return sInstance;
    }

    /**
     * Play infos that have started and not yet been matched by a stop.
     */
    private List<OutParameters> mHistoryPlayInfo = new ArrayList<>();

    /*
      分发开始投屏回调
     */
    public void dispatchStart(OutParameters info) {
        SinkLog.i(TAG, "startCast status callback TYPE_START 000");
        mHistoryPlayInfo.add(info);
        CastInfo castInfo = CreateUtils.createCastInfo(info, 100);
        //回调Conference投屏信息回调函数
        Conference conference = Conference.getInstance();
        conference.startMirror(info);

        // The startInfo field is assigned only when the CastInfo class loaded at runtime declares
        // a field with that name and type.
        if (ApiSupport.findFiledByName(CastInfo.class, "startInfo", "class com.hpplay.sdk.sink.api.CastInfo$StartInfo")) {
            castInfo.startInfo = new CastInfo.StartInfo();
        }
        //回调投屏信息
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }

    /*
      分发结束投屏回调
     */
    public void dispatchStop(OutParameters info) {
        SinkLog.i(TAG, "dispatchStop");
        Iterator<OutParameters> iterator = mHistoryPlayInfo.iterator();
        List<OutParameters> temPlayInfoList = new ArrayList<>();
        boolean isDispatch = false;
        //回调历史播放信息
        while (iterator.hasNext()) {
            OutParameters history = iterator.next();
            // Matches on either the key or the session id and stops at the first match, so at most
            // one history entry is reported and removed per call.
            if (history != null && (TextUtils.equals(history.getKey(), info.getKey()) || TextUtils.equals(history.sessionID, info.sessionID))) {
                CastInfo castInfo = CreateUtils.createCastInfo(info, 102);
                if (ApiSupport.findFiledByName(CastInfo.class, "stopInfo", "class com.hpplay.sdk.sink.api.CastInfo$StopInfo")) {
                    castInfo.stopInfo = new CastInfo.StopInfo();
                    castInfo.stopInfo.stopReason = getStopReason(info.sessionID);
                    // The detail comes from mStopDetailMap for this session.
                    castInfo.stopInfo.stopDetail = getStopDetail(info.sessionID);
                }
                ServerTaskManager.getInstance().onCast(0, castInfo);
                temPlayInfoList.add(history);
                isDispatch = true;
                break;
            }
        }
        // Removal happens after the loop rather than through the iterator.
        if (mHistoryPlayInfo != null && mHistoryPlayInfo.size() > 0) {
            if (temPlayInfoList != null && temPlayInfoList.size() > 0) {
                mHistoryPlayInfo.removeAll(temPlayInfoList);
            }
        }
        // 历史记录中没有匹配项时强制回调结束
        if (!isDispatch && info != null) {
            // Reason 1 and the latest global detail are used here because no per-session lookup
            // applies to an unmatched stop.
            if (mStopReason == 100) {
                CastInfo castInfo = CreateUtils.createCastInfo(info, 102);
                if (ApiSupport.findFiledByName(CastInfo.class, "stopInfo", "class com.hpplay.sdk.sink.api.CastInfo$StopInfo")) {
                    castInfo.stopInfo = new CastInfo.StopInfo();
                    castInfo.stopInfo.stopReason = 1;
                    castInfo.stopInfo.stopDetail = mStopDetail;
                }
                ServerTaskManager.getInstance().onCast(0, castInfo);
                SinkLog.i(TAG, "dispatchStop empty force close");
            }
        }

        Conference conference = Conference.getInstance();
        // Conference always gets the latest global reason, even if a different session set it.
        conference.stopMirror(info, mStopReason);
    }

    public void setStopReason(String key, int reason) {
        SinkLog.i(TAG, "setStopReason reason:" + reason + "\n" + "session: " + key);
        // A null key skips the map but still updates the global reason used by dispatchStop's
        // forced path and by Conference.
        if (mStopReasonMap != null && key != null) {
            mStopReasonMap.put(key, reason);
        }
        mStopReason = reason;
        setLastStopReason(reason);
    }

    public int getStopReason(String key) {
        if (mStopReasonMap != null && key != null) {
            Integer reason = mStopReasonMap.get(key);
            if (reason == null) {
                SinkLog.w(TAG, "getStopReason reason is null" + "\n" + "session:" + key);
                // -3 means the key was given but no reason was stored; -2 means the key was null.
                return -3;
            }
            return reason;
        } else {
            SinkLog.w(TAG, "getStopReason mStopReasonMap is null" + "\n" + "session:" + key);
            return -2;
        }
    }

    public void setStopDetail(String key, int detail) {
        if (mStopDetailMap != null && key != null) {
            mStopDetailMap.put(key, detail);
        }
        mStopDetail = detail;
    }

    public int getStopDetail(String key) {
        if (mStopDetailMap != null && key != null) {
            Integer detail = mStopDetailMap.get(key);
            if (detail == null) {
                SinkLog.w(TAG, "getStopDetail detail is null" + "\n" + "session:" + key);
                // Unlike getStopReason, both the missing-entry case and the null-key case return
                // -1 here.
                return -1;
            }
            return detail;
        } else {
            SinkLog.e(TAG, "getStopReason mStopDetailMap is null" + "\n" + "session:" + key);
            return -1;
        }
    }

    public void setLastStopReason(int lastStopReason) {
        this.mLastStopReason = lastStopReason;
    }

    public int getLastStopReason() {
        return mLastStopReason;
    }

    public static void releaseInstance() {
        sInstance = null;
    }
}
