/*
 * Video player view that reacts to player prepare and video-size callbacks, recomputes layout on
 * orientation changes, and chooses the rendering surface. onPrepared cancels the loading timeout,
 * records the video dimensions, and passes the result to the protocol processor so the duration
 * reaches the active control. Mirror casts are then started through cast control, and a player
 * that reports no duration and no size is routed to the error listener. onVideoSizeChanged drops
 * repeated identical sizes for URL casts, re-reads the orientation before setDisplay, and can push
 * a PlayInfo summary to the session's media player callback. createSurfaceView picks a texture or
 * surface view from the protocol, the cast type and stored preferences.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;

public class PlayerView extends AbsPlayerView implements IMediaPlayer, OnSeekListener {

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, OutParameters playInfo) {
        super(context, playInfo);
    }

    @Override
    protected void initParams() {
        // Sets the tag that the inherited logging and these overrides print with.
        TAG = "PlayerView";
    }

    @Override
    public void onPrepared(IPlayer mp) {
        SinkLog.i(TAG, "onPrepared current: " + mPlayInfo.position + " duration: " + getDuration() + " cost:" + (System.currentTimeMillis() - mOpenTime));
        // Once prepared, the pending loading timeout is cancelled.
        mHandler.removeMessages(WHAT_LOADING_TIMEOUT);
        // State 2 marks the player as prepared.
        mCurrentState = 2;
        isBuffering = false;
        if (mMediaController != null) {
            mMediaController.prepared();
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mMediaPlayer);
        }
        // If reading the size throws, the previous dimensions are kept and preparation continues.
        try {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + mVideoWidth + "/" + mVideoHeight);
        setDisplay();
        // Negative start positions are clamped to 0 before the protocol processor receives the
        // play info.
        if (mPlayInfo.position < 0) {
            mPlayInfo.position = 0;
        }
        int duration = getDuration();
        mProtocolProcessor.onPrepared(mPlayInfo, mp);
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "onPrepared by mirror");
            startByCastControl();
        }
        // A duration of -1 with a 0x0 size under playerChoice 1 is treated as a failed open and
        // reported as error -1010 with extra 0; otherwise a surface view is told a snapshot can be
        // taken.
        if (duration == -1 && mVideoWidth == 0
                && mVideoHeight == 0 && mPlayInfo.playerChoice == 1) {
            mErrorListener.onError(mp, -1010, 0);
        } else {
            if (mSurfaceView instanceof LBSurfaceView) {
                ((LBSurfaceView) mSurfaceView).snapReady();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        // Passes when the size differs, when the cast is not a URL cast, or on the first callback.
        // Example: a URL cast reporting 1920x1080 a second time is ignored.
        if (mVideoWidth != width || mVideoHeight != height || mPlayInfo.castType != OutParameters.CAST_TYPE_URL || isFirstSizeChanged) {
            // 有些视频可能出现2次相同的onVideoSizeChanged回调，这里加一下过滤
            isFirstSizeChanged = false;
            SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height);
            //视频播放过程中，这一步没有提前获取横竖屏状态，导致会在其他有横竖屏分辨率的地方话，按照上次的横竖屏来设置，导致问题
            if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
                isLandScape = true;
            } else {
                isLandScape = false;
            }
            boolean preLandScape = isLandScape;
            mVideoWidth = width;
            mVideoHeight = height;
            // 百度离线 播放非回看视频走onVideoSizeChanged回调，这种情况下要重置重试次数
            if (mVideoWidth > 0 && mVideoHeight > 0 && !TextUtils.isEmpty(mPlayInfo.getPlayUrl()) && mPlayInfo.getPlayUrl().contains("d.pcs.baidu.com")) {
                mRetryCount = 0;
            }
            setDisplay();
            SinkLog.i(TAG, "onVideoSizeChanged: pre: " + preLandScape + "/" + isLandScape);
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
            }
            if (mMediaPlayer != null && mMediaController != null) {
                mMediaController.videoSizeChange(width, height);
            }
            // The summary carries the codec from the play controller when one exists, the URL,
            // title, key, protocol, new size and the player's current duration.
            if (isCallbackPlayInfo()) {
                PlayInfo info = new PlayInfo();
                PlayController controller = UILife.getInstance().getPlayController();
                if (controller != null) {
                    SinkLog.i(TAG, "onPrepared codec:" + controller.getCodec());
                    info.videoCodec = controller.getCodec();
                }
                info.url = mPlayInfo.getPlayUrl();
                info.mediaTitle = mPlayInfo.mediaTitle;
                info.key = mPlayInfo.getKey();
                info.protocol = mPlayInfo.protocol;
                info.height = height;
                info.width = width;
                info.duration = mp.getDuration();
                Session.getInstance().mMediaPlayerCallback.onVideoSizeChange(info.key, info);
            }
        } else {
            SinkLog.i(TAG, "onVideoSizeChanged ignore: w/h: " + width + "/" + height);
        }
    }

    @Override
    public void updateDisplayMode(int mode) {
        // The mode argument is not used; setDisplay recomputes the layout from the current state.
        setDisplay();
    }

    @Override
    protected void notifySetDisplay(int w, int h) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + isLandScape);
        setDisplay();
    }

    @Override
    protected void createSurfaceView() {
        // Protocol 102 without USB 4K support always gets a texture view, and the UsbAnimation is
        // created once and reused.
        if (mPlayInfo.protocol == 102 && !DeviceUtils.isSupportUsb4K()) {
            if (mUsbAnimation == null) {
                mUsbAnimation = new UsbAnimation(mContext);
            }
            mSurfaceView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView usb surface");
        } else {
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                // For mirror casts a stored surface type of 3 selects a texture view and returns
                // early; any other value falls through to the mSurfaceType check below.
                switch (BuPreference.getSurfaceType()) {
                    case 3:
                        mSurfaceView = new LBTextureView(mContext, mPlayInfo);
                        SinkLog.i(TAG, "createSurfaceView api texture");
                        return;
                }
            } else if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                // URL casts use the separate video surface preference, with the same value 3
                // meaning texture.
                switch (BuPreference.getVideoSurfaceType()) {
                    case 3:
                        mSurfaceView = new LBTextureView(mContext, mPlayInfo);
                        SinkLog.i(TAG, "createSurfaceView api texture");
                        return;
                }
            }
            // Fallback choice: mSurfaceType 3 gives a texture view, and anything else gives an
            // LBSurfaceView.
            if (mSurfaceType == 3) {
                mSurfaceView = new LBTextureView(mContext, mPlayInfo);
                SinkLog.i(TAG, "createSurfaceView getSurfaceType texture " );
            } else {
                mSurfaceView = new LBSurfaceView(mContext, mPlayInfo);
                SinkLog.i(TAG, "createSurfaceView surface");
            }
        }
    }
}
