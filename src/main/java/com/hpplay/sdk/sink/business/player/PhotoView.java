/*
 * Shows a cast photo, and only displays it once two separate conditions are both met: the subclass
 * reports a successful load through the IPhotoListener callbacks, and cast control grants playback
 * through startPhotoByCastControl. setPlayInfo starts both. It clears the flags, requests control,
 * and picks cached-file or network loading based on the cast type. Whichever condition arrives
 * second triggers showImage through showImageView. mCurrentState tracks progress for getState, and
 * release notifies the active control, tears down the save tip and download helper, and resets the
 * state to idle. Subclasses supply the actual loading, display, scaling and rotation.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.feature.ISurfaceViewActiveControl;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.PhotoFileSave;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

public abstract class PhotoView extends FrameLayout implements IPhotoListener, ISurfaceViewActiveControl {
    private final String TAG = "PhotoView";

    private Context mContext;
    protected IPhotoListener mPhotoListener;
    /**
     * True only after reportSuccess runs for the current item, and reset whenever a new load
     * starts. It both gates display and stops reportFailed from also reporting a failure.
     */
    private boolean isReportSuccess = false;
    /**
     * Cleared on each requestCastControl and set only by startPhotoByCastControl, so an image
     * never shows before control is granted for the current item.
     */
    private boolean isCastControlSuccess = false;
    protected OutParameters mPlayInfo;
    private BridgeContext mBridgeContext = BridgeContext.getInstance();
    /**
     * Values used here: 0 means initial or released, 1 means loading, 3 means loaded, and -1 means
     * failed. It is read through getState.
     */
    private int mCurrentState = 0;
    private long pressCenterKeyDown = 0;

    public PhotoView(Context context) {
        super(context);
        mContext = context;
        initView(context);
        // Registering itself as the listener routes subclass load callbacks to onLoadSuccess and
        // onLoadFailed, unless a caller later replaces it via setPhotoListener.
        setPhotoListener(this);
    }

    public void setPhotoListener(IPhotoListener photoListener) {
        this.mPhotoListener = photoListener;
    }

    public void setPlayInfo(OutParameters playInfo) {
        // A null argument only logs, so the previous mPlayInfo and state stay unchanged.
        if (playInfo == null) {
            SinkLog.w(TAG, "setPlayInfo invalid");
        } else {
            CastDataReport.reportPlayerInit(playInfo);

            // Must be stored before loading starts, because the success and failure handlers and
            // downloadPhoto all read mPlayInfo.
            this.mPlayInfo = playInfo;
            loadImage(playInfo);
            // Clears the control flag before the cached or network load begins, so display waits
            // for a fresh startPhotoByCastControl.
            requestCastControl(playInfo);
            // For mirror casts the play URL is treated as a local cached file path; every other
            // cast type is fetched as a network image.
            if (playInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                showCachePhoto(playInfo.getPlayUrl());
            } else {
                showNetPhoto(playInfo.getPlayUrl());
            }
        }
    }

    public void downloadPhoto() {
        SinkLog.i(TAG, "downloadPhoto");
        // Dereferences mPlayInfo directly, so setPlayInfo must already have run with a non-null
        // value. This view is passed as the save callback.
        PhotoFileSave.getInstance().downloadPhoto(mPlayInfo.getPlayUrl(), this);
    }

    @Override
    public void onLoadSuccess() {
        SinkLog.i(TAG, "onLoadSuccess ");
        reportSuccess();

        // 关闭等待弹窗
        UILife.getInstance().dismiss();
        // State 3 is set even when showImageView below still waits for cast control.
        mCurrentState = 3;

        showImageView();
        if (Switch.getInstance().isPhotoSaveEnable()) {
            // The static flag is shared by all instances and is cleared right after showing, so
            // the save tip appears at most once until something sets it true again.
            if (PhotoSaveTipView.isAllowPhotoSaveTip) {
                PhotoSaveTipView.getInstance(mContext).show(0, this);
                PhotoSaveTipView.isAllowPhotoSaveTip = false;
            }
        }
    }

    @Override
    public void onLoadFailed() {
        SinkLog.i(TAG, "onLoadFailed ");
        // 弹出图片播放失败信息
        showErrorTip();
        // 上报播放异常
        reportFailed();
        // 关闭等待弹窗
        UILife.getInstance().dismiss();
        mCurrentState = -1;
    }

    /**
     * If the load already succeeded, the image shows now. Otherwise showImageView only logs, and
     * the later onLoadSuccess shows it.
     */
    public void startPhotoByCastControl() {
        SinkLog.i(TAG, "startPhotoByCastControl");
        isCastControlSuccess = true;
        showImageView();
    }

    /**
     * 请求播放控制信息
     */
    private void requestCastControl(OutParameters playInfo) {
        SinkLog.i(TAG, "requestCastControl");
        isCastControlSuccess = false;
        // 请求hpplay播放控制数据
        ControlManager.getInstance().hpplayControlCast(playInfo, 0);
        // 请求cibn播放控制数据
        ControlManager.getInstance().CIBNControlCast(playInfo);
    }

    /**
     * 显示缓存图片
     */
    private void showCachePhoto(String filePath) {
        SinkLog.i(TAG, "showCachePhoto");
        isReportSuccess = false;
        mCurrentState = 1;
        loadCachePhoto(filePath);
    }

    /**
     * 显示网络图片
     */
    private void showNetPhoto(String photoUrl) {
        mCurrentState = 1;
        isReportSuccess = false;
        loadNetPhoto(photoUrl);
    }

    private void showImageView() {
        // Example: the load finishes first, so the log reads "r/c:true/false" and nothing is
        // shown; the later control grant makes both flags true and showImage runs.
        if (isReportSuccess && isCastControlSuccess) {
            SinkLog.i(TAG, "showImageView");
            // 关闭等待窗
            UILife.getInstance().dismiss();
            showImage();
        } else {
            SinkLog.i(TAG, "showImageView r/c:" + isReportSuccess + "/" + isCastControlSuccess);
        }
    }

    private void showErrorTip() {
        showError();
        //弹出提示信息
        if (mPlayInfo != null) {
            // The toast is shown only for URL casts; other cast types get just the subclass error
            // view.
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                if (mContext != null) {
                    LeboToast.show(mContext, Resource.getString("KEY_photo_play_error"), LeboToast.LENGTH_LONG);
                }
            }
        }

    }


    public int getState() {
        return mCurrentState;
    }

    /**
     * 横竖屏切换的监听
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
    }

    /**
     * 画中画监听
     */

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureModes, Configuration newConfig) {

    }

    /**
     * 按键
     */
    public boolean handleKeyEvent(KeyEvent event) {
        return responseKeyEvent(event);
    }

    /**
     * 按键处理
     *
     * @param event
     * @return 返回true表示消费了该事件，不需要TV继续处理
     */

    public boolean responseKeyEvent(KeyEvent event) {

        if (Utils.isCenterKey(event)) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN) {
                // Repeat count exactly 10 fires once per hold, because later repeats arrive with
                // counts 11, 12 and so on.
                if (event.getRepeatCount() == 10) {
                    SinkLog.i(TAG, "responseKeyEvent,long press center key");
                    if (Switch.getInstance().isPhotoSaveEnable()) {
                        downloadPhoto();
                    }
                }
            }
        }
        // Never consumes the event, so the caller keeps its own handling even after a long-press
        // download.
        return false;
    }

    private void reportSuccess() {
        isReportSuccess = true;
        CastDataReport.reportPhotoSuccess(mPlayInfo);
        if (mPlayInfo != null) {
            // Only protocol 6 items notify the active control that playback started, keyed by the
            // play key.
            if (mPlayInfo.protocol == 6) {
                if (mBridgeContext.activeControl != null) {
                    mBridgeContext.activeControl.start(mPlayInfo.getKey());
                }
            }
        }
    }

    /**
     * 图片播放失败，上报异常信息
     */
    private void reportFailed() {
        // Once success was reported for this item, the failure report is skipped so both are never
        // sent.
        if (isReportSuccess) {
            SinkLog.i(TAG, "reportFailed photo ignore, reason is reported success");
        } else {
            CastDataReport.reportPhotoFailed(mPlayInfo);
        }

        // Sends a non-forced stop for protocol 6, or for protocol 5 when the user agent contains
        // "LEBODLNA".
        if (mPlayInfo != null &&
                (mPlayInfo.protocol == 6 ||
                        (mPlayInfo.protocol == 5 &&
                                !TextUtils.isEmpty(mPlayInfo.userAgent) && mPlayInfo.userAgent.contains("LEBODLNA")))) {
            if (mBridgeContext.activeControl != null) {
                mBridgeContext.activeControl.stop(mPlayInfo.getKey(), false);
            }
        }
    }

    /**
     * 向遥控端发送播放停止指令
     */
    private synchronized void sendStop(boolean forceStopConnect) {
        SinkLog.i(TAG, "sendStop forceStopConnect: " + forceStopConnect);
        // Requires a non-empty play key and a registered active control; otherwise nothing is
        // sent.
        if (mPlayInfo != null && !TextUtils.isEmpty(mPlayInfo.getKey())
                && mBridgeContext.activeControl != null) {
            mBridgeContext.activeControl.stop(mPlayInfo.getKey(), forceStopConnect);
        }
    }

    public void release(boolean forceStopConnect) {
        SinkLog.i(TAG, "release " + forceStopConnect);
        // The stop goes out before local resources are released, while mPlayInfo still holds the
        // key.
        sendStop(forceStopConnect);

        release();
    }

    /**
     * 释放播放器资源
     */
    public void release() {
        SinkLog.i(TAG, "release ");

        // 关闭弹窗
        releasePhotoSave();
        dismissImageView();
        // Reports the end for the current mPlayInfo, which can be null if setPlayInfo never got a
        // valid value.
        CastDataReport.reportPhotoEnd(mPlayInfo);
        mCurrentState = 0;
    }

    public void releasePhotoSave() {
        PhotoSaveTipView.getInstance(mContext).dismiss();
        PhotoSaveTipView.getInstance(mContext).release();
        PhotoFileSave.getInstance().release();
    }

    public abstract void initView(Context context);

    public abstract int scale(float scale);

    public abstract int rotate(int direction, long duration);

    public abstract void loadImage(OutParameters playInfo);

    public abstract void loadCachePhoto(String fileUrl);

    public abstract void loadNetPhoto(String url);

    public abstract void showImage();

    public abstract void showError();

    /**
     * 获取当前图片的旋转角度
     */
    public abstract int getImageRotation();

    public abstract void dismissImageView();

}
