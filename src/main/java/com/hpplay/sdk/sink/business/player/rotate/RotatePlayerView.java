/*
 * Player view that picks its rendering surface and an optional rotate or scale helper from the
 * stored rotate plan, then keeps video orientation, scale and surface in step with video size and
 * screen orientation. createSurfaceView chooses the surface and may create mTCLAnimation or
 * mHisenseAnimation. initView then binds them to that surface, and openVideoAfterLoadIJK hands the
 * player to mHisenseAnimation. onVideoSizeChanged requests an activity orientation from the
 * video's aspect and, when the orientation flips, applies an instant compensating 90-degree turn,
 * recording which correction rotateVideo codes 100 or 200 must later undo. stop and
 * changeRotatePlan share those correction flags: stop restores the initial orientation while one
 * is pending, and changeRotatePlan clears them.
 */
package com.hpplay.sdk.sink.business.player.rotate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.player.surface.LBDynamicSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBSurfaceView;
import com.hpplay.sdk.sink.business.player.surface.LBTextureView;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.custom.rotate.UsbAnimation;
import com.hpplay.sdk.sink.custom.rotate.hisense.HisenseAnimation;
import com.hpplay.sdk.sink.custom.rotate.tcl.TCLVideoAnimation;
import com.hpplay.sdk.sink.feature.CastRejectBean;
import com.hpplay.sdk.sink.feature.PlayInfo;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;

public class RotatePlayerView extends AbsPlayerView implements IMediaPlayer, OnSeekListener, IPlayer.OnPreparedListener {
    /**
     * Created only in createSurfaceView's branch where BuUtils.isSupportTCLAnimation passes;
     * otherwise it stays null, which turns rotateVideo, updateDisplayMode and scaleAnimation into
     * fallbacks or no-ops.
     */
    private TCLVideoAnimation mTCLAnimation;
    /**
     * Created only for plan 2, and used only where isSupportHisenseSurfaceAnim also confirms the
     * surface is an LBSurfaceView.
     */
    private HisenseAnimation mHisenseAnimation;
    /**
     * Set while a portrait mirror is shown, so onConfigurationChanged reapplies
     * transPortraitMirror after each layout change; every size change clears it first.
     */
    private boolean isNeedSetY = false;
    /**
     * Values acted on here: 1 allows the dynamic surface, 2 the Hisense surface path, 3 a texture
     * view scaled directly, 4 is checked against the stored preference for mirror rejection;
     * changeRotatePlan can only set 0.
     */
    private int mRotateType = 0;//旋转计划
    /**
     * Set after an instant +90 turn (portrait to landscape); rotateVideo code 100 clears it and
     * turns -90 back.
     */
    private boolean isNeedRotateLeftCorrect = false;//是否需要左转校正
    /**
     * Set after an instant -90 turn (landscape to portrait); rotateVideo code 200 clears it and
     * turns +90 back.
     */
    private boolean isNeedRotateRightCorrect = false;//是否需要右转校正
    /**
     * Forces the first size callback through even when a URL cast reports the same size as
     * onPrepared already stored.
     */
    private boolean isFirstSizeChanged = true;//首次sizechanged触发
    /**
     * Guards the mirror reject callback and finish in onConfigurationChanged so they run at most
     * once per view.
     */
    private boolean isCallbackRejectMirror = false;

    public RotatePlayerView(Context context) {
        super(context);
        // The plan is read once here; isSupportHisenseSurfaceAnim and onConfigurationChanged read
        // the preference again instead of this field.
        mRotateType = Preference.getInstance().getRotatePlan();
        SinkLog.i(TAG, "init rotate tv player " + mRotateType);
    }

    public RotatePlayerView(Context context, OutParameters playInfo) {
        super(context);
        mRotateType = Preference.getInstance().getRotatePlan();
        SinkLog.i(TAG, "init rotate tv player " + mRotateType);
    }

    @Override
    protected void initParams() {
        // Every SinkLog call in this class uses this tag.
        TAG = "RotatePlayerView";
    }

    @Override
    protected void initView() {
        super.initView();
        // The animations are non-null only if createSurfaceView chose their plan, and each then
        // dereferences mSurfaceView, so it must be set by this point. mHisenseAnimation drives only
        // the first child view.
        if (mPlayInfo != null) {
            if (mTCLAnimation != null) {
                mTCLAnimation.setTargetView(mSurfaceView);
                mTCLAnimation.setPlayerView(this);
            }
            if (mHisenseAnimation != null) {
                mHisenseAnimation.setTargetView(mSurfaceView.getView()[0]);
            }
        }
    }

    @Override
    protected void openVideoAfterLoadIJK() {
        super.openVideoAfterLoadIJK();
        // mMediaPlayer exists only after the base open, so the Hisense helper receives it here
        // rather than in initView.
        if (isSupportHisenseSurfaceAnim()) {
            SinkLog.i(TAG, "setMediaPlayer:" + mMediaPlayer);
            mHisenseAnimation.setMediaPlayer(mMediaPlayer);
        }
    }

    @Override
    public void onPrepared(IPlayer mp) {
        SinkLog.i(TAG, "onPrepared current: " + mPlayInfo.position + " duration: " + getDuration() + " cost:" + (System.currentTimeMillis() - mOpenTime));
        // The player is prepared, so the pending loading timeout must not fire.
        mHandler.removeMessages(WHAT_LOADING_TIMEOUT);
        mCurrentState = 2;
        isBuffering = false;
        if (mMediaController != null) {
            mMediaController.prepared();
        }
        if (mOnPreparedListener != null) {
            mOnPreparedListener.onPrepared(mMediaPlayer);
        }
        // If reading the size throws, the previous mVideoWidth and mVideoHeight stay in use for
        // the layout below.
        try {
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "onPrepared mVideoWidth/mVideoHeight: " + mVideoWidth + "/" + mVideoHeight);
        // The Hisense path sizes the view through the helper (flag true here and on size changes,
        // false on configuration changes); every other path uses the base setDisplay.
        if (isSupportHisenseSurfaceAnim()) {
            mHisenseAnimation.setSizeAndAnimation(true);
        } else {
            setDisplay();
        }
        // A negative start position is clamped to 0 before the protocol processor sees it.
        if (mPlayInfo.position < 0) {
            mPlayInfo.position = 0;
        }
        int duration = getDuration();
        mProtocolProcessor.onPrepared(mPlayInfo, mp);
        // Mirror casts start playback as soon as they are prepared.
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            SinkLog.i(TAG, "onPrepared by mirror");
            startByCastControl();
        }

        // Unknown duration (-1) together with a 0x0 video from playerChoice 1 is reported as error
        // what -1010, and the snapshot and scale reset below are skipped.
        if (duration == -1 && mVideoWidth == 0 && mVideoHeight == 0 && mPlayInfo.playerChoice == 1) {
            mErrorListener.onError(mp, -1010, 0);
        } else {
            if (mSurfaceView instanceof LBSurfaceView) {
                ((LBSurfaceView) mSurfaceView).snapReady();
            }
            //海信纹理方案重置缩放
            if (mRotateType == 3) {
                resetScale();
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IPlayer mp, int width, int height) {
        // For an LBDynamicSurfaceView the type-2 surface is handed to the player before the size
        // is processed; for any other surface this returns early.
        setSurface(2);
        // Only URL casts are filtered; mirror casts run the full layout on every size callback,
        // even an unchanged one.
        if (mVideoWidth == width && mVideoHeight == height
                && mPlayInfo.castType == OutParameters.CAST_TYPE_URL && !isFirstSizeChanged) {
            //推送视频尺寸未变化时忽略
            SinkLog.i(TAG, "onVideoSizeChanged ignore: w/h: " + width + "/" + height);
            return;
        }
        isFirstSizeChanged = false;
        isNeedSetY = false;
        SinkLog.i(TAG, "onVideoSizeChanged: w/h: " + width + "/" + height + "/ " + BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo) + " " + mRotateType);
        //取最后一次的状态即可
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
        } else {
            isLandScape = false;

        }
        // Holds the screen orientation from before any request below; comparing it with
        // isLandScape shows whether the activity is about to rotate. Example: landscape screen,
        // 720x1280 video gives pre true, now false.
        boolean preLandScape = isLandScape;
        //按视频宽高请求屏幕方向
        if (BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo)) {
            // Square videos count as landscape because only width < height requests portrait.
            if (width < height) {
                isLandScape = false;
                UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                UILife.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                isLandScape = true;
            }
            // 更新tcl动画中横屏状态
            if (mTCLAnimation != null) {
                mTCLAnimation.setLandscape(isLandScape);
            }
        }
        mVideoWidth = width;
        mVideoHeight = height;
        // For play URLs containing the checked host, a positive resolution resets the retry
        // counter.
        if (mVideoWidth > 0 && mVideoHeight > 0 && !TextUtils.isEmpty(mPlayInfo.getPlayUrl()) && mPlayInfo.getPlayUrl().contains("d.pcs.baidu.com")) {
            // 百度链接拿到分辨率后，失败次数置0
            mRetryCount = 0;
        }

        if (isSupportHisenseSurfaceAnim()) {
            mHisenseAnimation.setSizeAndAnimation(true);
        } else {
            setDisplay();
        }
        SinkLog.i(TAG, "onVideoSizeChanged: pre: " + preLandScape + "/" + isLandScape + "  correct:" + isNeedRotateLeftCorrect + " " + isNeedRotateRightCorrect);
        //tcl 视频旋转,旋转校正
        if (BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo) && mVideoWidth >= 0 && mVideoHeight >= 0) {
            //旋转状态判断
            if ((preLandScape != isLandScape) && (!isNeedRotateLeftCorrect && !isNeedRotateRightCorrect)) {
                if (!BuUtils.disableTCLAnimation(mRotateType, mPlayInfo)) {
                    if (preLandScape) {
                        rotateVideo(1, 0, false);
                        isNeedRotateRightCorrect = true;
                    } else {
                        rotateVideo(2, 0, false);
                        isNeedRotateLeftCorrect = true;
                    }
                }

            } else {
                // 动画无法执行,reset scale状态
                resetScale();
                //竖屏镜像,视频居中
                if (!isLandScape) {
                    isNeedSetY = true;
                    mTCLAnimation.scalePortraitMirror(mPlayInfo);
                    changeSurface(1);
                }
                isNeedRotateLeftCorrect = false;
                isNeedRotateRightCorrect = false;
            }
        }
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
        }
        if (mMediaPlayer != null && mMediaController != null) {
            mMediaController.videoSizeChange(width, height);
        }
        // Builds the size report for the external callback; the codec comes from PlayController
        // when it exists, and the duration is read from the player directly.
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
    }

    @Override
    public boolean stop() {
        // The helpers are released only after the base stop.
        super.stop();
        if (mTCLAnimation != null) {
            mTCLAnimation.release();
        }
        if (mHisenseAnimation != null) {
            mHisenseAnimation.release();
        }
        //预防app未旋转回到默认方向
        if (isNeedRotateLeftCorrect || isNeedRotateRightCorrect) {
            SinkLog.w(TAG, "release app not rotate,should request ac orientation back to landscape " + isFirstLandScape);
            // Requires mContext to be an Activity, because of the casts below.
            if (isFirstLandScape) {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return true;
    }

    @Override
    public boolean dispatchRotateEvent(KeyEvent event) {
        // Every key code reaches default, so this always returns false.
        switch (event.getKeyCode()) {
            default:
                return false;
        }
    }

    @Override
    public void updateDisplayMode(int displayMode) {
        // 不支持tcl 矫正动画时
        if (mTCLAnimation == null) {
            setDisplay();
            return;
        }
        // The helper stores the current mode; asking for the same mode does nothing.
        int lastDisplayMode = mTCLAnimation.getDisplayMode();
        if (displayMode == lastDisplayMode) {
            SinkLog.w(TAG, "updateDisplayMode,displayMode is not change");
            return;
        }
        SinkLog.i(TAG, "updateDisplayMode,displayMode from " + lastDisplayMode + " to " + displayMode);

        //从模式0切换，更新view
        if (lastDisplayMode == 0) {
            setDisplay();
            mTCLAnimation.updatePhoneSize(mPlayInfo);
            changeVideoCropMode();

        } else {
            //切换到模式0或1时重置缩放
            if (displayMode == 0 || displayMode == 1) {
                setDisplay();
                View[] views = mSurfaceView.getView();
                for (int i = 0; i < views.length; i++) {
                    mSurfaceView.getView()[i].setScaleX(1);
                    mSurfaceView.getView()[i].setScaleY(1);
                }
                mTCLAnimation.updatePhoneSize(mPlayInfo);
            } else {
                changeVideoCropMode();
            }
        }
        // The helper learns of the new mode only after the views are adjusted.
        mTCLAnimation.updateDisplayMode();
    }

    @Override
    protected void notifySetDisplay(int displayWidth, int displayHeight) {
        // Forwards the laid-out display size so the helper's scaling matches the current layout.
        if (mTCLAnimation != null) {
            mTCLAnimation.setDisplaySize(displayWidth, displayHeight);
        }
    }

    @Override
    public int rotateVideo(int direction, long duration) {
        // The public entry animates only for a positive duration; duration 0 gives an instant
        // turn.
        return rotateVideo(direction, duration, duration > 0);
    }

    /**
     * Returns -1 without a helper, for a zero resolution, when disableTCLAnimation holds, or for
     * an unknown direction. Codes 100 and 200 return 0 even when no correction was pending. Every
     * turn cancels the running animator first so turns never stack.
     */
    private int rotateVideo(int direction, long duration, boolean animate) {
        if (mTCLAnimation == null) {
            SinkLog.i(TAG, "rotateVideo ignore");
            return -1;
        }
        // 分辨率为0时不旋转
        if (mVideoWidth <= 0 || mVideoHeight <= 0) {
            SinkLog.i(TAG, "rotateVideo ignore 2");
            return -1;
        }
        //不支持tcl矫正动画
        if (BuUtils.disableTCLAnimation(mRotateType, mPlayInfo)) {
            SinkLog.i(TAG, "rotateVideo ignore 3 dlna");
            return -1;
        }

        SinkLog.i(TAG, "rotateVideo " + direction);
        switch (direction) {
            case 1:
                mTCLAnimation.cancelAnimator();
                mTCLAnimation.rotate(-90, duration, mPlayInfo, animate);
                break;
            case 2:
                mTCLAnimation.cancelAnimator();
                mTCLAnimation.rotate(90, duration, mPlayInfo, animate);
                break;
            case 100://横屏校正
                //需要左转校正
                if (isNeedRotateLeftCorrect) {
                    isNeedRotateLeftCorrect = false;
                    mTCLAnimation.cancelAnimator();
                    mTCLAnimation.rotate(-90, duration, mPlayInfo, animate);
                } else {
                    SinkLog.i(TAG, "rotateVideo ignore, is horizontal now");
                }
                break;
            case 200://竖屏校正
                //需要右转校正
                if (isNeedRotateRightCorrect) {
                    isNeedRotateRightCorrect = false;
                    mTCLAnimation.cancelAnimator();
                    mTCLAnimation.rotate(90, duration, mPlayInfo, animate);
                } else {
                    SinkLog.i(TAG, "rotateVideo ignore, is portrait now");
                }
                break;
            default:
                return -1;
        }
        return 0;
    }

    public int scaleAnimation(float factor) {
        // Plan 3 scales the surface itself; other plans need the rotate helper, else -1.
        if (mSurfaceView == null) {
            SinkLog.i(TAG, "scaleVideo ignore");
            return -1;
        }
        //海信纹理方案直接缩放surface
        if (mRotateType == 3) {
            scaleSurface(factor);
            return 0;
        }
        if (mTCLAnimation == null) {
            SinkLog.i(TAG, "scaleVideo ignore 2");
            return -1;
        }
        SinkLog.i(TAG, "scaleVideo " + factor);
        mTCLAnimation.scale(factor);
        return 0;
    }


    @Override
    public void scaleSurface(double factor) {
        // The Hisense path applies the factor to both axes through the helper; other surfaces
        // scale themselves.
        if (mSurfaceView != null) {
            if (isSupportHisenseSurfaceAnim()) {
                mHisenseAnimation.setSurfaceViewScale(factor, factor);
            } else {
                mSurfaceView.scale(factor);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientation is read from the screen again because the activity may have rotated after a
        // request in onVideoSizeChanged.
        if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
        } else {
            isLandScape = false;
        }
        SinkLog.i(TAG, "onConfigurationChanged " + isLandScape);
        if (!isSupportHisenseSurfaceAnim()) {
            setDisplay();
        } else {
            mHisenseAnimation.setSizeAndAnimation(false);
        }
        if (isNeedSetY && mTCLAnimation != null) {
            mTCLAnimation.transPortraitMirror(mPlayInfo);
        }
        // Mirror casts on protocol 3 or 6 under stored plan 4 cannot be shown in portrait. The
        // first portrait configuration reports rejectType 2 when a callback is registered, and
        // closes the UI in any case.
        if (!isCallbackRejectMirror && mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR &&
                (mPlayInfo.protocol == 3 || mPlayInfo.protocol == 6)
                && 4 == Preference.getInstance().getRotatePlan()) {
            //竖屏时拒绝镜像并退出
            if (DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
                isCallbackRejectMirror = true;
                if (Session.getInstance().mCastRejectCallback != null) {
                    CastRejectBean bean = new CastRejectBean();
                    bean.rejectType = 2;
                    Session.getInstance().mCastRejectCallback.onCastRejected(bean);
                }
                UILife.getInstance().finish();
            }
        }
    }

    @Override
    protected void createSurfaceView() {
        // Checks run in order: plan 3 gets a texture view and plan 2 an LBSurfaceView with the
        // Hisense helper. With TCL support, plan 1 gets a dynamic surface unless disabled, and
        // other plans a texture view. Protocol 102 without USB 4K gets a texture view, and the
        // rest follow the surface preferences.
        if (mRotateType == 3) {
            mSurfaceView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView hisense texture");
        } else if (mRotateType == 2) {
            if (mHisenseAnimation == null) {
                mHisenseAnimation = new HisenseAnimation(mContext);
            }
            mSurfaceView = new LBSurfaceView(mContext, mPlayInfo);
            ((LBSurfaceView) mSurfaceView).setHisenseAnimation(mHisenseAnimation);
            SinkLog.i(TAG, "createSurfaceView hisense surface");
        } else if (BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo)) {
            if (mTCLAnimation == null) {
                mTCLAnimation = new TCLVideoAnimation(mContext);
            }
            if (mRotateType == 1) {
                if (BuUtils.disableTCLAnimation(mRotateType, mPlayInfo)) {
                    mSurfaceView = new LBSurfaceView(mContext, mPlayInfo);
                    SinkLog.i(TAG, "createSurfaceView tcl surface");
                } else {
                    mSurfaceView = new LBDynamicSurfaceView(mContext, mPlayInfo);
                    SinkLog.i(TAG, "createSurfaceView tcl dynamic surface");
                }
            } else {
                mSurfaceView = new LBTextureView(mContext, mPlayInfo);
                SinkLog.i(TAG, "createSurfaceView tcl texture");
            }

        } else if (mPlayInfo.protocol == 102 && !DeviceUtils.isSupportUsb4K()) {
            if (mUsbAnimation == null) {
                mUsbAnimation = new UsbAnimation(mContext);
            }
            mSurfaceView = new LBTextureView(mContext, mPlayInfo);
            SinkLog.i(TAG, "createSurfaceView usb surface");
        } else {
            // Mirror and URL casts read separate stored surface types; value 3 returns a texture
            // view at once, anything else falls through to mSurfaceType.
            if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
                int surfaceType = BuPreference.getSurfaceType();
                switch (surfaceType) {
                    case 3:
                        mSurfaceView = new LBTextureView(mContext, mPlayInfo);
                        SinkLog.i(TAG, "createSurfaceView api texture");
                        return;
                    default:
                        break;
                }
            } else if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL) {
                int surfaceType = BuPreference.getVideoSurfaceType();
                switch (surfaceType) {
                    case 3:
                        mSurfaceView = new LBTextureView(mContext, mPlayInfo);
                        SinkLog.i(TAG, "createSurfaceView api texture");
                        return;
                    default:
                        break;
                }
            }
            if (mSurfaceType == 3) {
                mSurfaceView = new LBTextureView(mContext, mPlayInfo);
                SinkLog.i(TAG, "createSurfaceView getSurfaceType texture ");
            } else {
                mSurfaceView = new LBSurfaceView(mContext, mPlayInfo);
                SinkLog.i(TAG, "createSurfaceView surface");
            }
        }
    }

    /**
     * All three must hold; because the plan is reread, a later change of the stored plan turns the
     * Hisense path off even while the helper exists.
     */
    private boolean isSupportHisenseSurfaceAnim() {
        return mHisenseAnimation != null && 2 == Preference
                .getInstance().getRotatePlan() && mSurfaceView instanceof LBSurfaceView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Under plan 2 the canvas is cleared to transparent on each draw before the base drawing.
        if (mRotateType == 2) {
            // 每次 onDraw 时清空画布
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }
        super.onDraw(canvas);
    }

    @Override
    public int getRotateType() {
        return mRotateType;
    }

    @Override
    public void changeRotatePlan(int plan) {
        SinkLog.i(TAG, "changeRotatePlan " + plan + " pre:" + mRotateType);
        // Only a switch to plan 0 is acted on. It clears scale, rotation and pending corrections
        // and moves to the type-1 surface, while the helpers stay allocated.
        if (mRotateType != plan) {
            // 只处理切换到0
            if (plan == 0) {
                mRotateType = plan;
                resetScale();
                isNeedRotateLeftCorrect = false;
                isNeedRotateRightCorrect = false;
                changeSurface(1);
            }
        }
    }

    /**
     * This also zeroes rotation, undoing any compensating turn. It needs a non-null mSurfaceView.
     */
    private void resetScale() {
        View[] views = mSurfaceView.getView();
        for (int i = 0; i < views.length; i++) {
            mSurfaceView.getView()[i].setScaleY(1);
            mSurfaceView.getView()[i].setScaleX(1);
            mSurfaceView.getView()[i].setRotation(0);
        }
    }

    // 切换SurfaceView，适配tcl旋转拉伸
    public void changeSurface(int type) {
        // Only an LBDynamicSurfaceView can supply a new surface, and a started player is needed;
        // in any other case the player keeps its current surface.
        if (mMediaPlayer == null) {
            SinkLog.i(TAG, "changeSurface ignore 1");
            return;
        }
        Surface surface = null;
        if (mSurfaceView instanceof LBDynamicSurfaceView) {
            surface = ((LBDynamicSurfaceView) mSurfaceView).changeSurface(type);
        }
        if (surface == null) {
            SinkLog.i(TAG, "changeSurface ignore 2");
            return;
        }
        SinkLog.i(TAG, "changeSurface " + type + "/" + surface);
        mMediaPlayer.setSurface(surface);
    }

    // 设置SurfaceView，适配tcl旋转拉伸
    private void setSurface(int type) {
        // Asks a dynamic surface view for its surface of the given type and hands it to the
        // player; other surface kinds return early.
        Surface surface = null;
        if (mSurfaceView instanceof LBDynamicSurfaceView) {
            surface = ((LBDynamicSurfaceView) mSurfaceView).getSurface(type);
        }
        if (surface == null) {
            SinkLog.i(TAG, "setSurface ignore 2");
            return;
        }
        SinkLog.i(TAG, "setSurface " + type + "/" + surface);
        mMediaPlayer.setSurface(surface);
    }

    /**
     * Returns null unless createSurfaceView took the rotate-helper branch.
     */
    public TCLVideoAnimation getTCLAnimation() {
        return mTCLAnimation;
    }

    @Override
    public boolean showDynamicSurfaceView() {
        // False for any surface other than the dynamic one.
        if (mSurfaceView instanceof LBDynamicSurfaceView) {
            return ((LBDynamicSurfaceView) mSurfaceView).showDynamicSurfaceView();
        }
        return false;
    }

    ///////////////////////////////////////////////////Hisense Support////////////////////////////////////////////
    public void setSurfaceViewScale(float scaleX, float scaleY) {
        SinkLog.i(TAG, "setSurfaceViewScale");
        // Does nothing unless the Hisense path is active.
        if (isSupportHisenseSurfaceAnim()) {
            mHisenseAnimation.setSurfaceViewScale(scaleX, scaleY);
        }
    }

    //竖屏镜像时调整视频显示
    private void changeVideoCropMode() {
        // Cropping applies only to portrait playback with the rotate helper; it sets isNeedSetY so
        // later configuration changes keep the mirror position.
        if (isLandScape || !BuUtils.isSupportTCLAnimation(mRotateType, mPlayInfo)) {
            SinkLog.w(TAG, "changeVideoCropMode,status is invalid");
            return;
        }
        if (mTCLAnimation == null) {
            SinkLog.w(TAG, "changeVideoCropMode,mTCLAnimation is null");
            return;
        }
        isNeedSetY = true;
        mTCLAnimation.scalePortraitMirror(mPlayInfo);
        changeSurface(1);
    }
}
