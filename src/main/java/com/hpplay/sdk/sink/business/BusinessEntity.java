package com.hpplay.sdk.sink.business;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.ads.bridge.ProcessVideoPostAD;
import com.hpplay.sdk.sink.business.ads.controller.VideoPostADController;
import com.hpplay.sdk.sink.business.controller.HarassController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.business.view.AgreementLayout;
import com.hpplay.sdk.sink.business.view.LoadingWrapper;
import com.hpplay.sdk.sink.business.view.PinCodeManager;
import com.hpplay.sdk.sink.business.view.ScrollTextManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.custom.mi.CoverDialog;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.io.File;

/**
 * Body of the player screen, hosted by BusinessActivityEntity. It owns the root view, the
 * PlayController of the current cast and the overlays laid over it (loading, mouse, pin code,
 * scroll text, agreement, harass prompt, back view and post-roll ad), and keeps UILife's state in
 * step with the activity: 2 once created, 3 while finishing, 4 once destroyed.
 */
public class BusinessEntity {
    private static final String TAG = "BusinessEntity";

    private Activity mActivity;
    private FrameLayout mRootView;
    private PlayController mPlayController;
    private OutParameters mPlayInfo;
    private LoadingWrapper mLoadingWrapper;
    private Mouse mMouse;
    private PinCodeManager mPinCodeManager;
    private ScrollTextManager mScrollTextManager;
    private AgreementLayout mAgreementLayout;
    private HarassController mHarassController;
    private VideoPostADController mVideoPostADController;
    private CoverDialog mCoverDialog;
    private boolean isCanShowVideoPostAD = false;
    private boolean isFinished = false;

    public BusinessEntity(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        SinkLog.i(TAG, "onCreate");
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mRootView = new FrameLayout(mActivity);
        mRootView.setBackgroundColor(Color.BLACK);
        mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mActivity.setContentView(mRootView);

        UILife uiLife = UILife.getInstance();
        // Dispatcher moves the state to 1 before starting this activity. A stop that arrives
        // before creation moves it to 4, so the cast this activity was started for is gone.
        if (uiLife.getState() == UILife.STATE_DESTROYED) {
            SinkLog.w(TAG, "onCreate ignore, cast already stopped");
            mActivity.finish();
            return;
        }
        OutParameters playInfo = readPlayInfo(mActivity.getIntent());
        if (playInfo == null) {
            SinkLog.w(TAG, "onCreate ignore, invalid play info");
            mActivity.finish();
            return;
        }
        uiLife.setUIEntry(this);
        uiLife.setState(UILife.STATE_CREATED);
        mLoadingWrapper = new LoadingWrapper(mRootView);
        mMouse = new Mouse();
        mMouse.addMouseView(mActivity, mRootView);
        startPlay(playInfo, true);
    }

    /**
     * Dispatcher puts the play info in the "param" bundle. A custom launch only carries the
     * session key in "keySession"; the registered session is cloned so the screen does not share
     * the report copy.
     */
    private OutParameters readPlayInfo(Intent intent) {
        if (intent == null) {
            return null;
        }
        OutParameters playInfo = null;
        try {
            Bundle bundle = intent.getBundleExtra("param");
            if (bundle != null) {
                playInfo = OutParameters.toOutParameters(bundle);
            } else if (intent.hasExtra("keySession")) {
                OutParameters out = OutParameters.toOutParameters(intent);
                if (out != null) {
                    playInfo = out.clone();
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "readPlayInfo", e);
        }
        return playInfo;
    }

    /**
     * The controller always goes to index 0 of the root, so every overlay stays above it.
     */
    private void startPlay(OutParameters playInfo, boolean isFirst) {
        SinkLog.i(TAG, "startPlay castType:" + playInfo.castType + " mimeType:" + playInfo.mimeType);
        mPlayInfo = playInfo;
        isCanShowVideoPostAD = false;
        boolean showLoadingImg = isFirst && canShowLoadingImg(playInfo);
        mLoadingWrapper.addDialogView(mActivity, playInfo, showLoadingImg);
        mPlayController = new PlayController(mActivity, this, playInfo);
        mRootView.addView(mPlayController, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI
                && playInfo.castType == OutParameters.CAST_TYPE_URL
                && playInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            showMiCover(mActivity);
        }
        // Added before the player starts, since the players check isAgreementShow on start.
        showAgreement(playInfo);
        // The player waits until the loading image has had its time.
        if (showLoadingImg) {
            mPlayController.initDelay();
        } else {
            mPlayController.init();
        }
    }

    /**
     * The custom loading image replaces the loading of a mirror video once per SDK start.
     */
    private boolean canShowLoadingImg(OutParameters playInfo) {
        if (playInfo.castType != OutParameters.CAST_TYPE_MIRROR || playInfo.mimeType != OutParameters.MIMETYPE_VIDEO) {
            return false;
        }
        String path = BuPreference.getLoadingImg();
        if (TextUtils.isEmpty(path) || BuPreference.getLoadingImgTime() <= 0 || BuPreference.getLoadingImgShowed()) {
            return false;
        }
        return new File(path).exists();
    }

    private void showAgreement(OutParameters playInfo) {
        if (!Feature.showAgreement()) {
            return;
        }
        SinkLog.i(TAG, "showAgreement");
        if (mAgreementLayout != null) {
            mAgreementLayout.destroy();
        }
        mAgreementLayout = new AgreementLayout(mActivity, playInfo);
        mRootView.addView(mAgreementLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mAgreementLayout.init();
    }

    /**
     * A new cast on the live screen: the current controller stops as an internal change and a
     * new one takes its place.
     */
    public void playHole(OutParameters info) {
        SinkLog.i(TAG, "playHole " + info);
        if (info == null || mActivity == null || mRootView == null || mLoadingWrapper == null) {
            SinkLog.w(TAG, "playHole ignore, screen not ready");
            return;
        }
        if (mActivity.isFinishing()) {
            SinkLog.w(TAG, "playHole ignore, activity is finishing");
            return;
        }
        isFinished = false;
        releaseVideoPostAD();
        releasePlayController(PlayController.FINISH_INTERNAL_CHANGE);
        if (mMouse != null) {
            mMouse.setMouseHide();
        }
        startPlay(info, false);
    }

    /**
     * The pending delayed finish is cancelled first, otherwise it would end the next cast.
     */
    private void releasePlayController(int finishReason) {
        if (mPlayController == null) {
            return;
        }
        PlayController controller = mPlayController;
        mPlayController = null;
        controller.cancelDelayFinish();
        controller.setFinishReason(finishReason);
        controller.onStop();
        controller.onDestroy();
        mRootView.removeView(controller);
        mPinCodeManager = null;
        mScrollTextManager = null;
    }

    public void onNewIntent(Intent intent) {
        SinkLog.i(TAG, "onNewIntent");
        OutParameters playInfo = readPlayInfo(intent);
        if (playInfo == null) {
            SinkLog.w(TAG, "onNewIntent ignore, invalid play info");
            return;
        }
        UILife uiLife = UILife.getInstance();
        uiLife.setUIEntry(this);
        uiLife.setState(UILife.STATE_CREATED);
        playHole(playInfo);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        if (mPlayController != null) {
            mPlayController.onConfigurationChanged(newConfig);
        }
        if (mLoadingWrapper != null) {
            mLoadingWrapper.onConfigurationChanged(newConfig);
        }
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        SinkLog.i(TAG, "onPictureInPictureModeChanged " + isInPictureInPictureMode);
        if (mPlayController != null) {
            mPlayController.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        }
    }

    public void onStart() {
        SinkLog.i(TAG, "onStart");
    }

    public void onResume() {
        SinkLog.i(TAG, "onResume");
        if (mPlayController != null) {
            mPlayController.onResume();
        }
    }

    public void onPause() {
        SinkLog.i(TAG, "onPause");
        if (mPlayController != null) {
            mPlayController.onPause();
        }
        if (isHarassViewShowing()) {
            mHarassController.onPause();
        }
    }

    /**
     * The controller stops the cast here, so a stopped screen is closed instead of staying in the
     * background without content.
     */
    public void onStop() {
        SinkLog.i(TAG, "onStop");
        if (mPlayController != null) {
            mPlayController.onStop();
        }
        if (mActivity != null && !mActivity.isFinishing()) {
            finallyFinish();
        }
    }

    /**
     * UILife is only cleared when it still points here; a newer screen may already be registered.
     * While a new screen is being started (state 1) the state is left for that screen.
     */
    public void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        removeHarassView();
        if (mAgreementLayout != null) {
            mAgreementLayout.destroy();
            mAgreementLayout = null;
        }
        releaseVideoPostAD();
        dismissMiCover(mActivity);
        if (mLoadingWrapper != null) {
            mLoadingWrapper.releaseDialogView();
        }
        if (mPlayController != null) {
            mPlayController.cancelDelayFinish();
            mPlayController.onDestroy();
            mPlayController = null;
        }
        if (mMouse != null) {
            mMouse.release();
            mMouse = null;
        }
        UILife uiLife = UILife.getInstance();
        if (uiLife.getUIEntry() == this) {
            uiLife.setUIEntry(null);
        }
        if (uiLife.getUIEntry() == null && uiLife.getState() != UILife.STATE_PREPARED) {
            uiLife.setState(UILife.STATE_DESTROYED);
        }
    }

    public void onLowMemory() {
        SinkLog.i(TAG, "onLowMemory");
        if (mPlayController != null) {
            mPlayController.onLowMemory();
        }
    }

    /**
     * Overlays in front take keys first: the harass prompt, the agreement, the post-roll ad, then
     * the player. An unhandled key goes back to the activity's own dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (isHarassViewShowing()) {
            return mHarassController.handleKeyEvent(event);
        }
        if (isAgreementShow()) {
            return mAgreementLayout.handleKeyEvent(event);
        }
        if (mVideoPostADController != null) {
            return mVideoPostADController.handleKeyEvent(event);
        }
        if (mPlayController != null) {
            return mPlayController.handleKeyEvent(event);
        }
        return false;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public View getRootView() {
        return mRootView;
    }

    public PlayController getPlayController() {
        return mPlayController;
    }

    /**
     * The play info of the latest cast started on this screen.
     */
    public OutParameters getLastPlayInfo() {
        return mPlayInfo;
    }

    public PhotoView getPhotoView() {
        return mPlayController == null ? null : mPlayController.getPhotoView();
    }

    /**
     * Shows the post-roll ad when allowed, otherwise closes the screen. Runs once until a new cast
     * plays in this screen.
     */
    public void finish() {
        SinkLog.i(TAG, "finish " + isFinished);
        if (mActivity == null || isFinished) {
            return;
        }
        isFinished = true;
        markDestroying();
        if (showVideoPostAD()) {
            return;
        }
        finallyFinish();
    }

    /**
     * Finishes only for the cast the key names; a later cast on this screen keeps playing.
     */
    public void finish(String key) {
        OutParameters playInfo = mPlayController == null ? mPlayInfo : mPlayController.getPlayInfo();
        if (playInfo != null && !TextUtils.isEmpty(key) && !TextUtils.equals(key, playInfo.getKey())) {
            SinkLog.i(TAG, "finish ignore, key: " + key + " current: " + playInfo.getKey());
            return;
        }
        finish();
    }

    /**
     * Closes the screen without the post-roll ad; the post-roll ad calls this when it ends.
     */
    public void finallyFinish() {
        SinkLog.i(TAG, "finallyFinish");
        isFinished = true;
        markDestroying();
        releaseVideoPostAD();
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private void markDestroying() {
        UILife uiLife = UILife.getInstance();
        BusinessEntity entry = uiLife.getUIEntry();
        if (entry == null || entry == this) {
            uiLife.setState(UILife.STATE_DESTROYING);
        }
    }

    public void setCanShowVideoPostAD(boolean canShow) {
        SinkLog.i(TAG, "setCanShowVideoPostAD " + canShow);
        isCanShowVideoPostAD = canShow;
    }

    /**
     * Needs the allow flag, an inside-handled cast that played past the post ad time and loaded
     * post ad data. The cast is stopped before the ad covers the screen.
     */
    private boolean showVideoPostAD() {
        if (!isCanShowVideoPostAD || mPlayController == null || mActivity.isFinishing()) {
            return false;
        }
        isCanShowVideoPostAD = false;
        OutParameters playInfo = mPlayController.getPlayInfo();
        if (playInfo == null || !playInfo.handleInside) {
            return false;
        }
        if (!mPlayController.isMoreVideoPostTime()) {
            SinkLog.i(TAG, "showVideoPostAD ignore, play time too short");
            return false;
        }
        PostADBean.DataBean data = ProcessVideoPostAD.getInstance().getData();
        if (data == null || data.ad_list == null || data.ad_list.isEmpty()) {
            SinkLog.i(TAG, "showVideoPostAD ignore, no ad data");
            return false;
        }
        SinkLog.i(TAG, "showVideoPostAD");
        mPlayController.onStop();
        dismiss();
        mVideoPostADController = new VideoPostADController(mActivity, data.ad_list, mRootView, playInfo);
        mVideoPostADController.showAD(null, 0);
        mVideoPostADController.requestFocus();
        return true;
    }

    private void releaseVideoPostAD() {
        if (mVideoPostADController != null) {
            VideoPostADController controller = mVideoPostADController;
            mVideoPostADController = null;
            controller.release();
            if (controller.getParent() != null) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
        }
    }

    public void updateUI(int ui) {
        if (mPlayController != null) {
            mPlayController.updateUI(ui);
        }
    }

    public void updateDisplayMode(int mode) {
        if (mPlayController != null) {
            mPlayController.updateDisplayMode(mode);
        }
    }

    public void updateShowProgress(int value) {
        if (mPlayController != null) {
            mPlayController.updateShowProgress(value);
        }
    }

    public void updatePosition(String key, int position) {
        if (mPlayController != null) {
            mPlayController.updatePosition(key, position);
        }
    }

    public void updateMediaAssets() {
        if (mPlayController != null) {
            mPlayController.updateMediaAssets();
        }
    }

    /**
     * The app's back view goes on top of the screen; without its own layout params it sits at the
     * top left.
     */
    public void addBackView(View view) {
        if (view == null || mRootView == null) {
            return;
        }
        if (view.getParent() != null) {
            if (view.getParent() == mRootView) {
                view.bringToFront();
            }
            return;
        }
        SinkLog.i(TAG, "addBackView");
        if (view.getLayoutParams() == null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            params.leftMargin = Utils.getRelativeWidth(30);
            params.topMargin = Utils.getRelativeWidth(25);
            mRootView.addView(view, params);
        } else {
            mRootView.addView(view);
        }
    }

    public void removeBackView(View view) {
        if (view != null && mRootView != null && view.getParent() == mRootView) {
            SinkLog.i(TAG, "removeBackView");
            mRootView.removeView(view);
        }
    }

    public void show(Context context, String title, String content, String sourceInfo) {
        if (mLoadingWrapper != null) {
            mLoadingWrapper.show(context, title, content, sourceInfo);
        }
    }

    public void dismiss() {
        if (mLoadingWrapper != null) {
            mLoadingWrapper.dismiss();
        }
    }

    public View getLoadingView() {
        return mLoadingWrapper == null ? null : mLoadingWrapper.getLoadingView();
    }

    public TextView getTitleView() {
        return mLoadingWrapper == null ? null : mLoadingWrapper.getTitleView();
    }

    public TextView getContentView() {
        return mLoadingWrapper == null ? null : mLoadingWrapper.getContentView();
    }

    /**
     * Mi's full-screen mask, shown while a URL video loads.
     */
    public void showMiCover(Context context) {
        if (context == null) {
            return;
        }
        try {
            if (mCoverDialog == null) {
                mCoverDialog = new CoverDialog(context);
            }
            if (!mCoverDialog.isShowing()) {
                SinkLog.i(TAG, "showMiCover");
                mCoverDialog.show();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "showMiCover", e);
        }
    }

    public void dismissMiCover(Context context) {
        if (mCoverDialog == null) {
            return;
        }
        SinkLog.i(TAG, "dismissMiCover");
        try {
            mCoverDialog.dismiss();
        } catch (Exception e) {
            SinkLog.w(TAG, "dismissMiCover", e);
        }
        mCoverDialog = null;
    }

    /**
     * The first video size means a frame is on its way, so the mask over the loading video goes.
     */
    public void dismissVideoFirstFrame() {
        dismissMiCover(mActivity);
    }

    /**
     * Shown while pin mode is on. A conference or ent mirror video draws the pin on its own tip
     * view instead.
     */
    public void addPinCodeView(PlayController controller) {
        if (PinCodeCreator.getInstance() == null) {
            SinkLog.i(TAG, "addPinCodeView ignore, pin mode off");
            return;
        }
        OutParameters playInfo = controller.getPlayInfo();
        if (playInfo != null && playInfo.castType == OutParameters.CAST_TYPE_MIRROR
                && playInfo.mimeType == OutParameters.MIMETYPE_VIDEO
                && (Feature.getConferenceType() == 1 || "com.hpplay.happyplay.ent".equals(mActivity.getPackageName()))) {
            SinkLog.i(TAG, "addPinCodeView ignore, shown by mirror tip");
            return;
        }
        mPinCodeManager = new PinCodeManager(mActivity);
        mPinCodeManager.init(controller);
    }

    public void updatePinCode(String pinCode) {
        if (mPinCodeManager != null) {
            mPinCodeManager.updatePinCode(pinCode);
        }
    }

    /**
     * The manager adds nothing when no scroll text is set.
     */
    public void addScrollTextView(PlayController controller) {
        mScrollTextManager = new ScrollTextManager(mActivity, mActivity.getWindowManager());
        mScrollTextManager.init(controller);
    }

    public void setMouseViewPosition(int x, int y, int maxWidth, int maxHeight) {
        if (mMouse != null) {
            mMouse.setMouseViewPosition(maxWidth, maxHeight, x, y);
        }
    }

    public void setMouseImage(int width, int height, byte[] data, int length) {
        if (mMouse != null) {
            mMouse.setMouseImage(width, height, data, length);
        }
    }

    /**
     * Mouse hides its view directly, so this goes through the UI thread.
     */
    public void setMouseHide() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMouse != null) {
                    mMouse.setMouseHide();
                }
            }
        });
    }

    public boolean isAgreementShow() {
        return mAgreementLayout != null && mAgreementLayout.getParent() != null;
    }

    /**
     * Lays the connect prompt (type 100) or the blacklisted-user tip (type 2) over the playing
     * cast. It removes itself when dismissed and hands focus back to the player.
     */
    public void popHarassView(final int netType, final int showType, final String id, final int idType) {
        if (mActivity == null || mRootView == null) {
            SinkLog.w(TAG, "popHarassView ignore, screen not ready");
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRootView == null) {
                    return;
                }
                SinkLog.i(TAG, "popHarassView showType:" + showType);
                removeHarassView();
                mHarassController = new HarassController(mActivity, netType, mPlayInfo);
                mHarassController.setShowType(showType);
                mHarassController.setIdentity(id, idType);
                mHarassController.setDisable(true);
                mRootView.addView(mHarassController, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
        });
    }

    private void removeHarassView() {
        if (mHarassController != null) {
            HarassController controller = mHarassController;
            mHarassController = null;
            controller.dismiss(-1);
            controller.release();
            if (controller.getParent() != null) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
        }
    }

    public boolean isHarassViewShowing() {
        return mHarassController != null && mHarassController.getParent() != null;
    }

    public void makeFocus() {
        if (mPlayController != null) {
            mPlayController.makeFocus();
        }
    }

    /**
     * Told to VIP users whose launch ad was skipped.
     */
    public void showJumpADTip() {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mActivity != null) {
                    LeboToast.show(mActivity, Resource.getString(Resource.KEY_vip_skip_ad), LeboToast.LENGTH_LONG);
                }
            }
        });
    }
}
