/*
 * Coordinates up to three ad processors for a playback session: one each for the video patch,
 * pause and back ads. Each load method checks the playback info and the ad switch, then builds a
 * fresh processor on the given root layout. It hands that processor the callback stored by
 * setADCallback and starts its request. Show, dismiss and isShowing calls forward to the held
 * processor and do nothing while it is null. Key events go to the processors in a fixed order, and
 * release frees all three and clears the fields.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.ads.bridge.front.VideoListAdUtils;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.cloud.VideoPatchADRequest;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 这是一个负责统一调度3个广告的桥梁类
 *
 * @see com.hpplay.sdk.sink.business.ads.bridge.ProcessBackAD
 * @see com.hpplay.sdk.sink.business.ads.bridge.ProcessPauseAD
 * @see com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPatchAD
 */
public class ADProcessor implements PlayerPositionReader.OnChangeListener {
    private final String TAG = "AD_ADProcessor";

    /**
     * Lazily created by getInstance. The constructor is public, so other instances can exist
     * beside this one.
     */
    private static ADProcessor sInstance;

    private ProcessBackAD mBackAD;
    private ProcessPauseAD mPauseAD;
    private ProcessVideoPatchAD mVideoPatchAD;

    private IADCallback mADCallback;

    public ADProcessor() {

    }

    public static synchronized ADProcessor getInstance() {
        if (sInstance == null) {
            sInstance = new ADProcessor();
        }
        return sInstance;
    }

    /**
     * Only drops the shared reference. The ad processors it holds are freed by release, which has
     * to be called separately.
     */
    public static void releaseInstance() {
        synchronized (ADProcessor.class) {
            sInstance = null;
        }
    }

    /**
     * When the player handles the media itself, both the patch request check and the video-list
     * check must pass; otherwise the ad is always loaded. Each load builds a new processor that
     * takes the field's place.
     */
    public boolean loadVideoPatchAD(Context context, RelativeLayout rootLayout, OutParameters playInfo) {
        boolean canLoadAD = true;

        if (playInfo.handleInside) {
            if (!VideoPatchADRequest.getInstance().canRequestAD(playInfo) || !VideoListAdUtils.getInstance().canRequestVideoListAD(playInfo)) {
                canLoadAD = false;
            }
        }
        if (canLoadAD) {
            mVideoPatchAD = new ProcessVideoPatchAD(context, rootLayout);
            // The callback is copied when the processor is created, so setADCallback has to come
            // before a load for that processor to report to it.
            mVideoPatchAD.setADCallback(mADCallback);
            mVideoPatchAD.requestAD(playInfo);
        }

        SinkLog.i(TAG, "loadVideoPatchAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public ProcessVideoPatchAD getVideoPatchAD() {
        return mVideoPatchAD;
    }

    public void updateUiByLanguage() {
        if (mVideoPatchAD != null) mVideoPatchAD.updateUiByLanguage();
    }

    public boolean loadPauseAD(Context context, RelativeLayout rootLayout, OutParameters playInfo) {
        SinkLog.i(TAG, "loadPauseAD");
        boolean canLoadAD = false;

        // Only URL casts of video get a pause ad, and only while the ad switch is on.
        if (playInfo.castType == OutParameters.CAST_TYPE_URL && playInfo.mimeType == OutParameters.MIMETYPE_VIDEO && Switch.getInstance().isADEnable()) {
            canLoadAD = true;
            mPauseAD = new ProcessPauseAD(context, rootLayout);
            mPauseAD.setADCallback(mADCallback);
            mPauseAD.requestAD(playInfo);
        }

        SinkLog.i(TAG, "loadPauseAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public void showPauseAD() {
        if (mPauseAD != null) {
            SinkLog.i(TAG, "showPauseAD");
            mPauseAD.showAD();
        }
    }

    public boolean isPauseADShowing() {
        return mPauseAD != null && mPauseAD.isShown();
    }

    public void dismissPauseAD() {
        if (mPauseAD != null && mPauseAD.isShown()) {
            SinkLog.i(TAG, "dismissPauseAD");
            mPauseAD.dismiss();
        }
    }

    public boolean loadBackAD(Context context, RelativeLayout rootLayout, OutParameters playInfo) {
        boolean canLoadAD = false;

        // Every media type except images qualifies, as long as ads are enabled.
        if (playInfo.mimeType != OutParameters.MIMETYPE_IMAGE && Switch.getInstance().isADEnable()) {
            canLoadAD = true;
            mBackAD = new ProcessBackAD(context, rootLayout);
            mBackAD.setADCallback(mADCallback);
            mBackAD.requestAD(playInfo);
        }

        SinkLog.i(TAG, "loadBackAD canLoadAD: " + canLoadAD);
        return canLoadAD;
    }

    public void showBackAD() {
        if (mBackAD != null) {
            SinkLog.i(TAG, "showBackAD");
            mBackAD.showAD();
        }
    }

    public boolean isBackADShowing() {
        return mBackAD != null && mBackAD.isShown();
    }

    public void dismissBackAD() {
        if (mBackAD != null && mBackAD.isShown()) {
            SinkLog.i(TAG, "dismissBackAD");
            // Marks the close as the default outcome rather than exit, which is what
            // getDismissStatus then reports. The exit button and the back key set DISMISS_EXIT
            // instead.
            mBackAD.setDismissStatus(ADConstants.DISMISS_DEFAULT);
            mBackAD.dismiss();
        }
    }

    public void setADCallback(IADCallback callback) {
        this.mADCallback = callback;
    }

    /**
     * Position changes are ignored here.
     */
    @Override
    public void onChangePosition(int position) {
    }

    /**
     * Offers the event to the video patch, pause and back processors in that order. The first one
     * that consumes it stops the chain, so a later processor never sees an event an earlier one
     * took.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handled;
        if (mVideoPatchAD != null && mVideoPatchAD.handleKeyEvent(event)) {
            handled = true;
            SinkLog.i(TAG, "handleKeyEvent by VideoPatchAD");
        } else if (mPauseAD != null && mPauseAD.handleKeyEvent(event)) {
            handled = true;
            SinkLog.i(TAG, "handleKeyEvent by PauseAD");
        } else if (mBackAD != null && mBackAD.handleKeyEvent(event)) {
            handled = true;
            SinkLog.i(TAG, "handleKeyEvent by BackAD");
        } else {
            handled = false;
        }
        return handled;
    }

    public void release() {
        releaseVideoPatchAD();
        releasePauseAD();
        releaseBackAD();
    }

    private void releaseVideoPatchAD() {
        SinkLog.i(TAG, "releaseVideoPatchAD");
        if (mVideoPatchAD != null) {
            mVideoPatchAD.release();
            mVideoPatchAD = null;
        }
    }

    private void releasePauseAD() {
        if (mPauseAD != null) {
            mPauseAD.release();
            mPauseAD = null;
        }
    }

    private void releaseBackAD() {
        if (mBackAD != null) {
            mBackAD.release();
            mBackAD = null;
        }
    }

}
