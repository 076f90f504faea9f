/*
 * Keeps a process-wide registry of active casts in a concurrent map keyed by
 * OutParameters.getKey(), and routes remote play, pause, stop, seek, volume and media-info
 * requests to the entries whose keys contain the request's key. startCast registers a cast, then
 * either hands mirror audio to the multi-play controller when a matching mirror video is already
 * registered, or reports cast events through ServerTaskManager. Stop requests remove entries and
 * report again. The play controller is fetched from OutsideMultipleLoader on each call rather than
 * held.
 */
package com.hpplay.sdk.sink.business.multiple;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleLoader;
import com.hpplay.sdk.sink.middleware.multiple.OutsideMultipleReverseControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 负责维护投屏信息以及分发远程控制调用
 */
public class MultipleDispatcher {
    private final String TAG = "MultipleDispatcher";
    private static MultipleDispatcher sInstance;
    /**
     * Registry of live casts. Because it is a ConcurrentHashMap, its iterators stay usable while
     * entries are removed, which stopDeviceCasts depends on when handleStopControl removes entries
     * in the middle of its loop.
     */
    private ConcurrentHashMap<String, OutParameters> mPlayMap = new ConcurrentHashMap<>();
    private BridgeContext mBridgeContext;
    private Context mContext;

    /**
     * Captures the session context and the bridge on the first getInstance. releaseInstance drops
     * the singleton, so the next getInstance builds a new, empty registry.
     */
    private MultipleDispatcher() {
        mContext = Session.getInstance().mContext;
        mBridgeContext = BridgeContext.getInstance();
    }

    public static synchronized MultipleDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new MultipleDispatcher();
        }
        return sInstance;
    }

    public static void releaseInstance() {
        synchronized (MultipleDispatcher.class) {
            sInstance = null;
        }
    }

    /**
     * The cast is put into the map before hasValidMirrorVideo runs, and this order is required:
     * that check looks the audio up by its own key and returns false when the key is absent.
     */
    public void startCast(OutParameters outParameters) {
        printAliveSession();
        SinkLog.i(TAG, "startCast " + outParameters.getKey());
        if (outParameters.protocol == 5) {
            mBridgeContext.activeControl.load(outParameters.getKey());
        }
        mPlayMap.put(outParameters.getKey(), outParameters);
        // mirror audio (castType 2, mimeType 101) with a matching mirror video
        if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR && outParameters.mimeType == OutParameters.MIMETYPE_AUDIO
                && hasValidMirrorVideo(outParameters.getKey())) {
            MultiplePlayController playController = getPlayController();
            // If no controller exists yet, one is created through the loader and fetched again. If
            // there is still none after that, the audio is neither loaded nor reported.
            if (playController == null) {
                OutsideMultipleLoader.getInstance().createPlayController();
                playController = getPlayController();
                SinkLog.i(TAG, "startCast playController:" + playController);
            }
            if (playController != null) {
                playController.loadAudio(outParameters.getKey(), mContext, null);
            }
        } else {
            // Every other cast is reported twice, first with action 100 and then with 101, which
            // carries the media details built in createCastInfo.
            onCast(100, outParameters);
            onCast(101, outParameters);
        }
    }

    /**
     * Stops every other registered cast that comes from the same source device but is not part of
     * the same cast; the identity check skips the entry passed in. When the protocols differ, the
     * stop also asks the controller to drop the connection.
     */
    public void stopDeviceCasts(OutParameters param) {
        Iterator<OutParameters> iterator = mPlayMap.values().iterator();
        while (iterator.hasNext()) {
            OutParameters preParam = iterator.next();
            if (param == preParam) {
                continue;
            }
            boolean isSameDevice = isSameDevice(param, preParam);
            boolean isSameCast = Utils.isAboutSameCast(preParam, param);
            SinkLog.i(TAG, "stopDeviceCasts " + isSameDevice + "/" + isSameCast);
            if (isSameDevice && !isSameCast) {
                boolean needStopConnect = false;
                if (preParam.protocol != param.protocol) {
                    needStopConnect = true;
                }
                handleStopControl(preParam, needStopConnect);
            }
        }
    }

    /**
     * Checks identifiers in order of preference: a non-empty matching sourceUid wins first, then a
     * MAC that Utils.isValidMac accepts on both sides, and only then a non-empty matching
     * sourceIp. Two entries with different uids can therefore still match by MAC or IP.
     */
    private boolean isSameDevice(OutParameters param, OutParameters preParam) {
        if (param == null || preParam == null) {
            return false;
        }
        if (!TextUtils.isEmpty(param.sourceUid)
                && TextUtils.equals(param.sourceUid, preParam.sourceUid)) {
            return true;
        }
        if (Utils.isValidMac(param.sourceMac) && Utils.isValidMac(preParam.sourceMac)
                && TextUtils.equals(param.sourceMac, preParam.sourceMac)) {
            return true;
        }
        return !TextUtils.isEmpty(param.sourceIp)
                && TextUtils.equals(param.sourceIp, preParam.sourceIp);

    }

    /**
     * All the control handlers share the same guard. Nothing happens when no registered key
     * contains the request key, or when no play controller exists, and each case logs its own
     * message.
     */
    public void handlePlayControl(OutParameters outParameters) {
        SinkLog.i(TAG, "handlePlayControl " + outParameters);
        List<OutParameters> plays = getPlayInfo(outParameters);
        if (plays == null || plays.size() <= 0) {
            SinkLog.w(TAG, "handlePlayControl ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handlePlayControl ignore 2");
            return;
        }

        for (OutParameters outParam : plays) {
            playController.start(outParam);
        }
    }

    public void handlePauseControl(OutParameters outParameters) {
        SinkLog.i(TAG, "handlePauseControl " + outParameters);
        List<OutParameters> plays = getPlayInfo(outParameters);
        if (plays == null || plays.size() <= 0) {
            SinkLog.w(TAG, "handlePauseControl ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handlePauseControl ignore 2");
            return;
        }

        for (OutParameters outParam : plays) {
            playController.pause(outParam);
        }
    }

    public void handleStopControl(OutParameters outParameters) {
        handleStopControl(outParameters, false);
    }

    /**
     * Each matched entry is stopped and removed from the registry; the list being iterated is a
     * separate list, so the removal does not disturb the loop. Action 102 is reported only when
     * both guards have passed, and once per request rather than once per entry.
     */
    public void handleStopControl(OutParameters outParameters, boolean stopConnect) {
        SinkLog.i(TAG, "handleStopControl " + outParameters);
        List<OutParameters> plays = getPlayInfo(outParameters);
        if (plays == null || plays.size() <= 0) {
            SinkLog.w(TAG, "handleStopControl ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handleStopControl ignore 2");
            return;
        }

        for (OutParameters outParam : plays) {
            if (outParam.getKey().contains(outParameters.getKey())) {
                playController.stop(outParam, stopConnect);
                remove(outParam.getKey());
            }
        }
        onCast(102, outParameters);
    }

    public void handleSeekControl(OutParameters outParameters) {
        SinkLog.i(TAG, "handleSeekControl " + outParameters);
        List<OutParameters> plays = getPlayInfo(outParameters);
        if (plays == null || plays.size() <= 0) {
            SinkLog.w(TAG, "handleSeekControl ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handleSeekControl ignore 2");
            return;
        }

        for (OutParameters outParam : plays) {
            // Among the key matches, only entries with the same sessionID are sought. The target
            // position is written into the stored entry itself, so later reads of that entry see
            // the new position.
            if (outParameters.sessionID.equals(outParam.sessionID)) {
                outParam.position = outParameters.position;
                playController.seekTo(outParam);
            }
        }
    }

    /**
     * Does not need the play controller, since it goes through OutsideMultipleReverseControl. A
     * volume of 10000 calls raiseVolume, -10000 calls lowerVolume, and any other value, such as
     * 35, is passed to setVolume as given.
     */
    public void handleVolumeControl(OutParameters outParameters) {
        SinkLog.i(TAG, "handleVolumeControl " + outParameters);
        List<OutParameters> plays = getPlayInfo(outParameters);
        if (plays == null || plays.size() <= 0) {
            SinkLog.w(TAG, "handleVolumeControl ignore");
            return;
        }
        OutsideMultipleReverseControl control = OutsideMultipleReverseControl.getInstance();
        for (OutParameters outParam : plays) {
            switch (outParameters.volume) {
                case 10000:
                    control.raiseVolume(outParam.getKey());
                    break;
                case -10000:
                    control.lowerVolume(outParam.getKey());
                    break;
                default:
                    control.setVolume(outParam.getKey(), outParameters.volume);
                    break;
            }
        }
    }

    public void handleMediaAssets(OutParameters outParameters) {
        SinkLog.i(TAG, "handleMediaAssets " + outParameters);
        List<OutParameters> plays = getPlayInfo(outParameters);
        if (plays == null || plays.size() <= 0) {
            SinkLog.w(TAG, "handleMediaAssets ignore");
            return;
        }
        MultiplePlayController playController = getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "handleMediaAssets ignore 2");
            return;
        }

        // The request object is reused: each pass overwrites its urlID with that of the matched
        // entry before handing it on, so each update carries the urlID of the entry it targets.
        for (OutParameters outParam : plays) {
            outParameters.urlID = outParam.urlID;
            playController.updateMediaAssets(outParameters);
        }
    }

    /**
     * An exception from the removal is logged rather than thrown, and the remaining keys are
     * logged afterwards.
     */
    public void remove(String key) {
        try {
            mPlayMap.remove(key);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        printAliveSession();
    }

    /**
     * Matches by substring, so a request key selects its exact entry and every key containing it;
     * for example, a request key "A" selects both "A" and "xA1". Any exception, including one from
     * a null request key reaching contains, ends the scan with the matches gathered so far. The
     * result is never null.
     */
    private List<OutParameters> getPlayInfo(OutParameters outParameters) {
        SinkLog.i(TAG, "getPlayInfo size: " + mPlayMap.size());
        List<OutParameters> playInfos = new ArrayList<>();
        try {
            Set<String> keys = mPlayMap.keySet();
            OutParameters playInfo;
            for (String key : keys) {
                SinkLog.i(TAG, "getPlayInfo key: " + key + " out.getKey: " + outParameters.getKey());
                if (key.equals(outParameters.getKey()) || key.contains(outParameters.getKey())) {
                    playInfo = getPlayInfo(key);
                    playInfos.add(playInfo);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return playInfos;
    }

    public OutParameters getPlayInfo(String key) {
        return mPlayMap.get(key);
    }

    /**
     * The given key must already be registered. The scan then looks for any mirror video entry
     * that Utils.isAboutSameCast pairs with it, and stops at the first one.
     */
    public boolean hasValidMirrorVideo(String key) {
        OutParameters audio = mPlayMap.get(key);
        boolean hasValid = false;
        if (audio != null) {
            try {
                Iterator<OutParameters> iterator = mPlayMap.values().iterator();
                while (iterator.hasNext()) {
                    OutParameters parameters = iterator.next();
                    if (parameters.castType == OutParameters.CAST_TYPE_MIRROR
                            && parameters.mimeType == OutParameters.MIMETYPE_VIDEO
                            && Utils.isAboutSameCast(audio, parameters)) {
                        hasValid = true;
                        break;
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return hasValid;
    }


    /**
     * Returns the first mirror audio entry paired with the entry registered under key. It returns
     * null when the key is absent, when nothing pairs, or when the scan throws. With several
     * candidates, which one comes first depends on the map's unspecified iteration order.
     */
    public OutParameters getMirrorAudio(String key) {
        OutParameters video = mPlayMap.get(key);
        if (video == null) {
            return null;
        }
        try {
            Iterator<OutParameters> iterator = mPlayMap.values().iterator();
            while (iterator.hasNext()) {
                OutParameters parameters = iterator.next();
                if (parameters.castType == OutParameters.CAST_TYPE_MIRROR
                        && parameters.mimeType == OutParameters.MIMETYPE_AUDIO
                        && Utils.isAboutSameCast(video, parameters)) {
                    return parameters;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Counterpart of getMirrorAudio that looks for a mirror video entry instead.
     */
    public OutParameters getMirrorVideo(String key) {
        OutParameters audio = mPlayMap.get(key);
        if (audio == null) {
            return null;
        }
        try {
            Iterator<OutParameters> iterator = mPlayMap.values().iterator();
            while (iterator.hasNext()) {
                OutParameters parameters = iterator.next();
                if (parameters.castType == OutParameters.CAST_TYPE_MIRROR
                        && parameters.mimeType == OutParameters.MIMETYPE_VIDEO
                        && Utils.isAboutSameCast(audio, parameters)) {
                    return parameters;
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    /**
     * Returns null until OutsideMultipleLoader has created a controller, which is why every caller
     * checks the result.
     */
    public MultiplePlayController getPlayController() {
        return OutsideMultipleLoader.getInstance().getPlayController();
    }

    private void printAliveSession() {
        try {
            SinkLog.i(TAG, "printAliveSession----------------------\n");
            SinkLog.i(TAG, "printAliveSession size:" + mPlayMap.size());
            Set<String> keys = mPlayMap.keySet();
            for (String key : keys) {
                SinkLog.i(TAG, "printAliveSession key:" + key);
            }
            SinkLog.i(TAG, "\nprintAliveSession----------------------");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }


    /**
     * Reports the event for this cast to ServerTaskManager, passing 0 as the first argument.
     */
    private void onCast(int action, OutParameters param) {
        CastInfo info = createCastInfo(param, action);
        ServerTaskManager.getInstance().onCast(0, info);
    }

    /**
     * protocol and infoType are written only when ApiSupport.findFiledByName reports that CastInfo
     * has an int field of that name. Protocol 100 is reported as 3, and any other protocol is
     * reported as is.
     */
    private static CastInfo createCastInfo(OutParameters outParameters, int action) {
        CastInfo castInfo = new CastInfo();
        castInfo.key = outParameters.getKey();
        castInfo.castType = outParameters.castType;
        castInfo.mimeType = outParameters.mimeType;
        castInfo.clientID = CreateUtils.createClientID(outParameters);
        castInfo.handleInside = false;
        if (ApiSupport.findFiledByName(castInfo, "protocol", int.class.getName())) {
            if (outParameters.protocol == 100) {
                castInfo.protocol = 3;
            } else {
                castInfo.protocol = outParameters.protocol;
            }
        }
        if (ApiSupport.findFiledByName(castInfo, "infoType", int.class.getName())) {
            castInfo.infoType = action;
        }
        // Actions 100, 102 and 103 keep only the base fields, 101 adds the play URL, media
        // metadata and start position, and any other action yields null.
        switch (action) {
            case 100:
            case 102:
            case 103:
                break;
            case 101:
                // start play: carry the media details along
                if (!castInfo.handleInside) {
                    castInfo.url = outParameters.getPlayUrl();
                    castInfo.mediaTitle = outParameters.mediaTitle;
                    castInfo.mediaArtist = outParameters.mediaArtist;
                    castInfo.mediaAlbum = outParameters.mediaAlbum;
                    castInfo.mediaAlbumUrl = outParameters.mediaAlbumArtURI;
                    castInfo.startPosition = outParameters.position;
                }
                break;
            default:
                castInfo = null;
                break;
        }
        return castInfo;
    }
}
