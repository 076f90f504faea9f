/*
 * Drives the on-screen playback controls for a player: a bottom panel with position and duration
 * text and a progress bar, a title above it, and a status icon at the bottom left. The player
 * lifecycle callbacks each go through changeViewStatus, which stores the new state in mViewStatus,
 * slides the panel and icon in or out, and shows or dismisses the shared loading screen held by
 * UILife. Position updates arrive through onChangePosition during playback and setProgressPosition
 * during a seek, and the bar's listener copies every value into the position text. Calls to start,
 * pause, startBuffering and startSeek are ignored until prepared has moved the state to
 * STATUS_PREPARED. showProgress cancels the pending auto-hide, and hideProgress re-arms it through
 * mHandler.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.IView;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.mediasource.MediaSourceManager;
import com.hpplay.sdk.sink.business.widget.OnProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.math.BigDecimal;

/**
 * A full-screen overlay whose state machine is driven from outside through the IView callbacks and
 * the position reader's change listener.
 */
public class MediaControllerView extends AbsControllerView implements IView,
        PlayerPositionReader.OnChangeListener {
    private static final String TAG = "MediaControllerView";
    private Context mContext;
    private OutParameters mPlayInfo;
    /**
     * The only message code posted to mHandler; its arrival slides the control panel away.
     */
    private static final int WHAT_HIDE_PROGRESS = 1;
    /**
     * Delay in milliseconds between a hideProgress call and the panel sliding out.
     */
    public static final int SHOW_INTERVAL = 3000;
    private RelativeLayout mControlPanelLayout;
    private TextView mPositionView;
    private TextView mDurationView;
    private ProgressView mProgressSeekBar;
    private ImageView mPlayerStatusView;
    /**
     * Key of the image now loaded into mPlayerStatusView; every load site compares against it
     * first so the same image is not fetched twice in a row.
     */
    private String mPreImg = "";
    private IMediaPlayer mPlayer;
    private ImageView mPanelBgView;
    /**
     * Player position captured in startSeek; setProgressPosition compares each new position with
     * it to choose the forward or rewind icon.
     */
    private int mSeekStartPosition = 0;
    /**
     * Position when the loading screen was last shown; onChangePosition leaves the loading state
     * once playback has moved 2000 ms from it.
     */
    private int mLoadingStartPosition = 0;
    /**
     * Duration shown in mDurationView; it stays 0 until onChangePosition reads a positive duration
     * from the player.
     */
    private int mDuration = 0;
    /**
     * Current controller state; changeViewStatus is its only writer, and the lifecycle methods
     * compare against it to ignore calls that arrive too early.
     */
    private int mViewStatus = STATUS_IDLE;
    private TextView mTitleView;
    /**
     * Set by showProgress and cleared by hideProgressView, so a second show call skips the
     * slide-in animation.
     */
    private boolean isProgressViewShow = false;
    /**
     * Same guard for the status icon: showStatusView animates only when this is false.
     */
    private boolean isStatusViewShow = false;
    /**
     * Seek target the bar waits for; -1 means none, and while a target is set setProgressPosition
     * does not move the bar.
     */
    private int mSeekTarget = -1;

    /**
     * makeView reads mPlayInfo for the title and mContext for image loading, so both fields are
     * assigned before init runs.
     */
    public MediaControllerView(Context ctx, OutParameters info) {
        super(ctx, info);
        mContext = ctx;
        mPlayInfo = info;
        init(ctx);
    }

    private void init(Context ctx) {
        SinkLog.i(TAG, "init");
        makeView(ctx);
        changeViewStatus(STATUS_IDLE);
    }

    /**
     * Must come before showLoadingView reads the position; the PREPARING branch of
     * changeViewStatus shows the loading screen with the title and source description.
     */
    @Override
    public void prepare(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        mPlayer = player;
        changeViewStatus(STATUS_PREPARING);
    }

    /**
     * Clears any seek target left from an earlier seek, so progress updates for the new stream
     * reach the bar again.
     */
    @Override
    public void prepared() {
        SinkLog.i(TAG, "prepared");
        mSeekTarget = -1;
        changeViewStatus(STATUS_PREPARED);
    }

    /**
     * Ignored while the state is below STATUS_PREPARED. The bar max is set here because makeView
     * leaves it at 0 and the duration is only known once the player runs.
     */
    @Override
    public void start() {
        SinkLog.i(TAG, "start " + formatState(mViewStatus));
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "start ignore");
        } else {
            changeViewStatus(STATUS_START);
            if (null != mPlayer) {
                mProgressSeekBar.setMax(mPlayer.getDuration());
            }
        }
    }

    /**
     * Ignored before STATUS_PREPARED; otherwise shows the play icon and the panel.
     */
    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + formatState(mViewStatus));
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "pause ignore");
        } else {
            changeViewStatus(STATUS_PAUSE);
        }

    }

    /**
     * Entering STATUS_LOADING shows the loading screen and records mLoadingStartPosition for the
     * 2000 ms check in onChangePosition.
     */
    @Override
    public void startBuffering() {
        SinkLog.i(TAG, "startBuffering " + formatState(mViewStatus));
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "startBuffering ignore");
        } else {
            changeViewStatus(STATUS_LOADING);
        }

    }

    /**
     * Only logs; the loading state ends when onChangePosition sees the position move 2000 ms, or
     * when start is called.
     */
    @Override
    public void stopBuffering() {
        SinkLog.i(TAG, "stopBuffering");
    }

    /**
     * Does nothing without a player or before STATUS_PREPARED. It pauses the player and remembers
     * where the seek began. The target is stored only when Feature's dongle check is true; on
     * other devices the bar follows every position.
     */
    @Override
    public void startSeek(int targetPosition) {
        SinkLog.i(TAG, "startSeek " + formatState(mViewStatus));
        if (null != mPlayer) {
            if (mViewStatus < STATUS_PREPARED) {
                SinkLog.i(TAG, "startSeek ignore");
            } else {
                mPlayer.pause();
                mSeekStartPosition = mPlayer.getCurrentPosition();
                if (Feature.isHisiDongle()) {
                    // 记录seek的目标，等进度到达目标后再更新seekbar
                    mSeekTarget = targetPosition;
                }
                changeViewStatus(STATUS_SEEK);
            }
        }
    }

    /**
     * Chooses the icon by comparing pos with the seek start. With mSeekStartPosition 60000, pos
     * 70000 gives the forward icon and pos 50000 the rewind icon. A non-forward pos exactly 5000
     * ms before the end shows the play icon instead: with duration 120000 that is pos 115000.
     */
    @Override
    public void setProgressPosition(int pos) {
        int direction = DIRECTION_REW;
        if (pos > mSeekStartPosition) {
            direction = DIRECTION_FF;
        }
        // Only an exact match clears the target. With target 90000, updates at 85000 and 89000
        // leave the bar alone, and 90000 sets it to -1 so the bar moves from then on.
        if (mSeekTarget > 0) {
            if (pos == mSeekTarget) {
                mSeekTarget = -1;
            }
        }
        if (mSeekTarget == -1) {
            mProgressSeekBar.setProgress(pos);
        }
        if (direction == DIRECTION_FF) {
            if (!"video_seek_ff".equals(mPreImg)) {
                mPreImg = "video_seek_ff";
                ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
            }
        } else {
            if (mPlayer != null && pos == mPlayer.getDuration() - 5000) {
                if (!"video_play".equals(mPreImg)) {
                    mPreImg = "video_play";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
                }
            } else {
                if (!"video_seek_rew".equals(mPreImg)) {
                    mPreImg = "video_seek_rew";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
                }
            }
        }
    }

    /**
     * The bar stores a long, which is narrowed to int; it returns 0 before makeView has created
     * the bar.
     */
    @Override
    public int getProgressPosition() {
        return mProgressSeekBar != null ? (int) mProgressSeekBar.getProgress() : 0;
    }

    /**
     * A positive target seeks the player there. A target of 0 or less resumes playback at the
     * current position without seeking.
     */
    @Override
    public void stopSeek(int targetPosition) {
        SinkLog.i(TAG, "stopSeek");
        if (null != mPlayer) {
            if (targetPosition > 0) {
                mPlayer.seekTo(targetPosition);
            } else {
                mPlayer.start();
            }
        }
    }

    /**
     * Removing the queued hide keeps a pending message from running hideProgressView again after
     * the stop branch has already hidden the panel.
     */
    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        changeViewStatus(STATUS_STOP);
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
    }

    /**
     * The pos argument is not used; the position is read from the player. Updates are skipped in
     * PAUSE and SEEK, so the paused value or the seek preview stays on the bar.
     */
    @Override
    public void onChangePosition(int pos) {
        if (null != mPlayer && null != mProgressSeekBar) {
            if (mViewStatus != STATUS_PAUSE && mViewStatus != STATUS_SEEK) {
                int position = mPlayer.getCurrentPosition();
                mProgressSeekBar.setProgress(position);
                // Example: loading began at 30000 and the player reports 32000; the difference is
                // 2000, so start() moves the view back to playing.
                if (mViewStatus == STATUS_LOADING && Math.abs(position - mLoadingStartPosition) >= 2000) {
                    // 在加载过程中，进度已经动了两秒钟，认为可以播放，切换到播放状态
                    SinkLog.i(TAG, "onChangePosition trig start, " + mLoadingStartPosition + "/" + position);
                    start();
                }
                // The duration is read lazily on each update until it is positive, because the
                // player may report 0 early in playback.
                if (mDuration <= 0) {
                    mDuration = mPlayer.getDuration();
                    mDurationView.setText(CreateUtils.generateTime(mDuration));
                }
            }
        }
    }

    @Override
    public void videoSizeChange(int width, int height) {
        SinkLog.i(TAG, "videoSizeChange mWidth " + width + "  mHeight " + height);
    }

    @Override
    public void updateShowProgress(int show) {
        SinkLog.i(TAG, "updateShowProgress");
    }

    /**
     * Re-reads the localized strings on the shared loading screen for the states that show it. In
     * PREPARING the title is replaced only when there is no media title, because a real title is
     * not localized. In LOADING the menu tip is set only when the video-setting switch is on.
     */
    @Override
    public void updateUiByLanguage() {
        if (mViewStatus == STATUS_PREPARING) {
            if (mPlayInfo == null || TextUtils.isEmpty(mPlayInfo.mediaTitle)) {
                if (UILife.getInstance().getTitleView() != null) {
                    UILife.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
                }
            }
        }
        if (mViewStatus == STATUS_LOADING) {
            if (UILife.getInstance().getTitleView() != null) {
                UILife.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_loading"));
            }
            if (UILife.getInstance().getContentView() != null && Switch.getInstance().isVideoSettingEnable()) {
                UILife.getInstance().getContentView().setText(Resource.getString("player_loading_tip_menu"));
            }
        }
    }

    /**
     * Only ACTION_UP is handled, and every event is still passed to the superclass. In START the
     * state is re-applied and the panel shown again, then hideProgress restarts the 3 s countdown
     * that showProgress had cancelled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        SinkLog.i(TAG, "onTouchEvent");
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (mViewStatus == STATUS_PAUSE) {// 暂停状态下保持暂停
                    changeViewStatus(STATUS_PAUSE);
                } else if (mViewStatus == STATUS_START) {
                    changeViewStatus(STATUS_START);
                    showProgress();
                    hideLoadingView();
                    hideProgress();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 状态切换：1 初始化，2 准备，3 准备完成，4 播放，5 缓冲，6 暂停，7 seek，9 停止
     */
    private void changeViewStatus(int status) {
        // The previous state is used only by the STOP branch to skip a repeated stop.
        int oldStatus = mViewStatus;
        SinkLog.i(TAG, "changeViewStatus status " + formatState(mViewStatus) + " to " + formatState(status));
        mViewStatus = status;
        switch (status) {
            case STATUS_IDLE:
                break;
            case STATUS_PREPARING:
                String description = null;
                // The source line is built only when the show-media-source switch is on; otherwise
                // description stays null and the loading screen has no source text.
                if (Switch.getInstance().isShowMediaSource()) {
                    String mediaInfo = MediaSourceManager.getSingleInstance().mediaSourceMap.get(mPlayInfo.getPlayUrl());
                    String deviceInfo = DeviceUtils.getSourceDeviceName(mPlayInfo.sourceDeviceName, mPlayInfo.sourceDeviceType, mPlayInfo.castType, mPlayInfo.protocol);
                    description = Resource.getString("source_device_is_playing");

                    // The template holds __MEDIA__ and __NAME__ placeholders. If both values are
                    // present both are filled in; if one is missing the joining words are removed
                    // and the missing one becomes empty; if neither is present the line is
                    // dropped.
                    if (!TextUtils.isEmpty(mediaInfo) || !TextUtils.isEmpty(deviceInfo)) {
                        if (!TextUtils.isEmpty(mediaInfo) && !TextUtils.isEmpty(deviceInfo)) {
                            description = description.replace("__MEDIA__", mediaInfo).replace("__NAME__", deviceInfo);
                        } else {
                            // 只有一项信息时，去掉模板中的连接词
                            description = description.replace("上", "").replace("on ", "")
                                    .replace("__NAME__", TextUtils.isEmpty(deviceInfo) ? "" : deviceInfo)
                                    .replace("__MEDIA__", TextUtils.isEmpty(mediaInfo) ? "" : mediaInfo);
                        }
                    } else {
                        description = null;
                    }
                }

                // Falls back to the localized casting tip when the request carries no media title.
                if (mPlayInfo != null && !TextUtils.isEmpty(mPlayInfo.mediaTitle)) {
                    showLoadingView(mPlayInfo.mediaTitle, null, description);
                } else {
                    String title = Resource.getString("player_loading_tip_casting");
                    showLoadingView(title, null, description);
                }
                hideStatusView();
                break;
            case STATUS_PREPARED:
                break;
            case STATUS_START:
                // When the animation check on the rotate plan returns true, neither the panel nor
                // the status icon appears. Otherwise the panel slides in and the icon shows the
                // pause image. hideProgress afterwards starts the 3 s auto-hide.
                boolean isTCLAnimation = BuUtils.isSupportTCLAnimation(Preference.getInstance().getRotatePlan(), mPlayInfo);
                // 支持TCL动画时不显示进度条
                if (!isTCLAnimation) {
                    showProgress();
                }
                // On devices where Feature's device check is true, the background is cleared here
                // and set to black again in the STOP branch.
                if (Feature.isLETV()) {
                    this.setBackgroundColor(Color.TRANSPARENT);
                }
                hideProgress();
                hideLoadingView();
                if (isTCLAnimation) {
                    hideStatusView();
                } else {
                    showStatusView(STATUS_START);
                }
                break;
            // The play icon stays visible. The panel auto-hides after 3 s unless the
            // show-progress-when-paused preference is set.
            case STATUS_PAUSE:
                showStatusView(STATUS_PAUSE);
                showProgress();
                hideLoadingView();
                if (!BuPreference.getShowProgressWhenPaused()) {
                    hideProgress();
                }
                break;
            case STATUS_STOP:
                // A repeated stop skips the animations and the loading dismiss.
                if (oldStatus == STATUS_STOP) {
                    SinkLog.w(TAG, "changeViewStatus ignore, already stop");
                } else {
                    if (Feature.isLETV()) {
                        this.setBackgroundColor(Color.BLACK);
                    }
                    hideProgressView();
                    hideLoadingView();
                }
                break;
            case STATUS_LOADING:
                // The one-argument showLoadingView adds the menu tip when the video-setting switch
                // is on; a hide of the panel is scheduled so it does not cover the loading screen
                // for long.
                showLoadingView(Resource.getString("player_loading_tip_loading"));
                hideProgress();
                break;
            case STATUS_SEEK:
                // STATUS_SEEK leaves the icon image unchanged, because setProgressPosition picks
                // the forward or rewind image. No hideProgress call follows, so the panel stays up
                // for the whole seek.
                showStatusView(STATUS_SEEK);
                showProgress();
                hideLoadingView();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the panel and the icon for the current state, then starts the 3 s auto-hide.
     */
    public void handleSingleClick() {
        SinkLog.i(TAG, "handleSingleClick");
        showProgress();
        hideProgress();
        showStatusView(mViewStatus);
    }


    private void hideProgress() {
        // Removing before posting keeps at most one pending hide, so each call restarts the full
        // SHOW_INTERVAL countdown.
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_HIDE_PROGRESS), SHOW_INTERVAL);
    }


    /**
     * Created during field initialization without an explicit looper, so it is bound to the looper
     * of the thread that builds the view.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_PROGRESS:
                    hideProgressView();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Slides the panel and its background down by their own height, fades out the logo and title,
     * and moves the menu down by its height plus a relative 101. In PAUSE the status icon stays,
     * so the play image remains visible.
     */
    private void hideProgressView() {
        SinkLog.i(TAG, "hideProgressView");
        isProgressViewShow = false;
        if (null != mControlPanelLayout) {
            if (mViewStatus != STATUS_PAUSE) {
                hideStatusView();
            }
            transYView(mControlPanelLayout, mControlPanelLayout.getY(), mControlPanelLayout.getHeight());
            if (mPanelBgView != null) {
                transYView(mPanelBgView, mPanelBgView.getY(), mPanelBgView.getHeight());
            }
            View logo = UILife.getInstance().getLogoView();
            if (logo != null) {
                logo.clearAnimation();
                alphaView(logo, logo.getAlpha(), 0f);
                logo.setVisibility(View.INVISIBLE);
            }
            View menu = UILife.getInstance().getMenuView();
            if (menu != null) {
                transYView(menu, 0f, menu.getHeight() + Utils.getRelativeWidth(101));
            }
            alphaView(mTitleView, mTitleView.getAlpha(), 0f);

            // Removes the back view that showProgress added, so the two calls stay paired.
            BusinessEntity ui = UILife.getInstance().getUIEntry();
            if (null != ui) {
                ui.removeBackView(UILife.getInstance().getBackView());
            }
        }
    }

    /**
     * Called on every progress change, so the position text follows each setProgress from
     * onChangePosition and setProgressPosition.
     */
    private OnProgressChangeListener mIndicatorChangeListener = new OnProgressChangeListener() {
        @Override
        public void onProgressChanged(ProgressView seekBar, long progress) {
            String time = CreateUtils.generateTime(progress);
            mPositionView.setText(time);
        }
    };


    /**
     * Reverses hideProgressView's animations with the same offsets. The pending hide is cancelled
     * even when the panel is already showing, so callers that want auto-hide call hideProgress
     * afterwards.
     */
    private void showProgress() {
        SinkLog.i(TAG, "showProgress " + isProgressViewShow);
        if (!isProgressViewShow) {
            isProgressViewShow = true;
            transYView(mControlPanelLayout, mControlPanelLayout.getHeight(), 0f);
            if (mPanelBgView != null) {
                transYView(mPanelBgView, mPanelBgView.getHeight(), 0f);
            }

            View logo = UILife.getInstance().getLogoView();
            if (logo != null) {
                logo.clearAnimation();
                alphaView(logo, logo.getAlpha(), 1f);
                logo.setVisibility(View.VISIBLE);
            }

            View menu = UILife.getInstance().getMenuView();
            if (menu != null) {
                transYView(menu, menu.getHeight() + Utils.getRelativeWidth(101), 0f);
            }
            alphaView(mTitleView, mTitleView.getAlpha(), 1f);
        } else {
            SinkLog.i(TAG, "showProgress ignore, progress is showing");
        }
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        if (null != UILife.getInstance().getUIEntry()) {
            UILife.getInstance().getUIEntry().addBackView(UILife.getInstance().getBackView());
        }
    }

    /**
     * Slides the icon in only once per show, but updates the image on every call so a state change
     * while visible still swaps the picture.
     */
    private void showStatusView(int status) {
        if (!isStatusViewShow) {
            isStatusViewShow = true;
            mPlayerStatusView.setVisibility(View.VISIBLE);
            transYView(mPlayerStatusView, mPlayerStatusView.getY(), 0f);
        } else {
            SinkLog.i(TAG, "showStatusView ignore, status is showing");
        }
        changeStatusView(status);
    }

    /**
     * START shows the pause image (the next action) and PAUSE shows the play image; every other
     * state keeps the current image.
     */
    private void changeStatusView(int status) {
        switch (status) {
            case STATUS_START:
                if (!"video_pause".equals(mPreImg)) {
                    mPreImg = "video_pause";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
                }
                break;
            case STATUS_PAUSE:
                if (!"video_play".equals(mPreImg)) {
                    mPreImg = "video_play";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The icon sits at the parent's bottom with bottomMargin below it, so moving it down by its
     * height plus that margin puts it just past the bottom edge. The cast relies on the
     * RelativeLayout params set in makeView.
     */
    private void hideStatusView() {
        isStatusViewShow = false;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayerStatusView.getLayoutParams();
        float y = mPlayerStatusView.getHeight() + (lp.bottomMargin);
        transYView(mPlayerStatusView, mPlayerStatusView.getY(), y);
    }

    /**
     * Adds the menu tip only when the video-setting switch is on.
     */
    private void showLoadingView(String titleMsg) {
        String tipMsg = null;
        if (Switch.getInstance().isVideoSettingEnable()) {
            tipMsg = Resource.getString("player_loading_tip_menu");
        }
        showLoadingView(titleMsg, tipMsg);
    }

    private void showLoadingView(String titleMsg, String tipMsg) {
        showLoadingView(titleMsg, tipMsg, null);
    }

    private void showLoadingView(String titleMsg, String tipMsg, String source) {
        SinkLog.i(TAG, "showLoadingView");
        UILife.getInstance().show(mContext, titleMsg, tipMsg, source);
        // Any exception while reading the position, including a call on a null mPlayer before
        // prepare, is logged and the start position becomes 0.
        try {
            mLoadingStartPosition = mPlayer.getCurrentPosition();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            mLoadingStartPosition = 0;
        }
    }


    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UILife.getInstance().dismiss();
    }

    /**
     * All sizes go through Utils.getRelativeWidth so the layout scales with the screen. It returns
     * this, because the controller itself is the root container.
     */
    @Override
    public ViewGroup makeView(Context context) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams rootLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        addView(rootLayout);


        // A 96-unit square at the bottom left; it stays invisible until showStatusView first makes
        // it visible.
        mPlayerStatusView = new ImageView(context);
        mPlayerStatusView.setVisibility(View.INVISIBLE);
        mPlayerStatusView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPlayerStatusView.setFocusable(false);
        mPlayerStatusView.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams pauseParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(96), Utils.getRelativeWidth(96));
        pauseParams.leftMargin = Utils.getRelativeWidth(44);
        pauseParams.bottomMargin = Utils.getRelativeWidth(31);
        pauseParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(mPlayerStatusView, pauseParams);
        mPreImg = "video_pause";
        ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);

        mPanelBgView = new ImageView(context);
        mPanelBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams centerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getRelativeWidth(200));
        centerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(mPanelBgView, centerLayoutParams);
        ImageProxy.with(context).load(Resource.getImagePath("player_controller")).into(mPanelBgView);


        // The generated id lets the title view be placed above the panel.
        mControlPanelLayout = new RelativeLayout(context);
        mControlPanelLayout.setBackgroundColor(Color.TRANSPARENT);
        mControlPanelLayout.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getRelativeWidth(200));
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rp.leftMargin = Utils.getRelativeWidth(150);
        rootLayout.addView(mControlPanelLayout, rp);

        // Starts below the visible area, so the panel appears only when showProgress animates it
        // up.
        mControlPanelLayout.setY(Utils.SCREEN_HEIGHT);

        mPositionView = new TextView(context);
        mPositionView.setId(Utils.generateViewId());
        mPositionView.setTextColor(Color.WHITE);
        mPositionView.setGravity(Gravity.CENTER);
        mPositionView.setBackgroundColor(Color.TRANSPARENT);
        mPositionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(31));
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mPositionView.setMinWidth(Utils.getRelativeWidth(130));
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        timeParams.bottomMargin = Utils.getRelativeWidth(57);
        mControlPanelLayout.addView(mPositionView, timeParams);


        mDurationView = new TextView(context);
        mDurationView.setId(Utils.generateViewId());
        mDurationView.setTextColor(Color.WHITE);
        mDurationView.setGravity(Gravity.CENTER);
        mDurationView.setBackgroundColor(Color.TRANSPARENT);
        mDurationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(31));
        RelativeLayout.LayoutParams durationParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mDurationView.setMinWidth(Utils.getRelativeWidth(130));
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        durationParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        durationParams.rightMargin = Utils.getRelativeWidth(39);
        durationParams.bottomMargin = Utils.getRelativeWidth(57);
        mControlPanelLayout.addView(mDurationView, durationParams);

        // The max of 1000 set here is replaced with 0 at the end of makeView, and start() later
        // sets the real duration.
        mProgressSeekBar = new ProgressView(context);
        mProgressSeekBar.setMax(1000L);
        mProgressSeekBar.setFocusable(false);
        mProgressSeekBar.setFocusableInTouchMode(false);
        mProgressSeekBar.setAnchor(Resource.getImageBitmap("video_anchor"));
        RelativeLayout.LayoutParams seekBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.getRelativeWidth(60));
        // The bar fills the space between the position and duration texts, which is why both
        // received generated ids before this point.
        seekBarParams.addRule(RelativeLayout.RIGHT_OF, mPositionView.getId());
        seekBarParams.addRule(RelativeLayout.LEFT_OF, mDurationView.getId());
        seekBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        seekBarParams.rightMargin = 0;
        seekBarParams.leftMargin = 0;
        seekBarParams.bottomMargin = Utils.getRelativeWidth(45);
        mControlPanelLayout.addView(mProgressSeekBar, seekBarParams);
        // Children of the panel may draw outside their own bounds without being cut off.
        mControlPanelLayout.setClipChildren(false);
        mControlPanelLayout.setClipToPadding(false);

        mTitleView = new TextView(mContext);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        mTitleView.setMaxLines(1);
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        mTitleView.setMaxWidth(Utils.getScreenWidth(mContext) / 2);
        if (mPlayInfo != null && mPlayInfo.mediaTitle != null) {
            mTitleView.setText(mPlayInfo.mediaTitle);
        }
        mTitleView.setMaxEms(14);
        mTitleView.setSingleLine();
        mTitleView.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams playTitleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placed above the panel, with a negative bottom margin that pulls it 20 relative units
        // down into the panel area. It starts fully transparent and showProgress fades it in.
        playTitleParams.addRule(RelativeLayout.ABOVE, mControlPanelLayout.getId());
        playTitleParams.leftMargin = Utils.getRelativeWidth(44);
        playTitleParams.bottomMargin = 0 - Utils.getRelativeWidth(20);
        rootLayout.addView(mTitleView, playTitleParams);
        mTitleView.setAlpha(0f);

        // Resets the duration so onChangePosition fetches it again from the player.
        mDuration = 0;
        mPositionView.setText(CreateUtils.generateTime(0L));
        mDurationView.setText(CreateUtils.generateTime(mDuration));
        mProgressSeekBar.setOnIndicatorChangeListener(mIndicatorChangeListener);
        mProgressSeekBar.setMax(0L);
        return this;
    }

    /**
     * Animates the alpha from the given start to the target through the project's
     * AnimationBuilder.
     */
    private void alphaView(View view, float fromAlpha, float toAlpha) {
        AnimationBuilder.newInstance().with(view)
                .alpha(fromAlpha, toAlpha)
                .start();
    }

    /**
     * The animation is skipped when the current translationY already equals the target yTo; the
     * values are compared via BigDecimal. Otherwise it slides to yTo over 300 ms.
     */
    private void transYView(View view, float yFrom, float yTo) {
        float y = view.getTranslationY();
        BigDecimal current = BigDecimal.valueOf(y);
        BigDecimal target = BigDecimal.valueOf(yTo);
        if (current.compareTo(target) != 0) {
            view.animate()
                    .translationY(yTo)
                    .setDuration(300L)
                    .start();
        }
    }

    /**
     * Passes the status icon to the superclass hit test, so a tap on the icon can be told apart
     * from a tap elsewhere.
     */
    public boolean isClickPlayerStatusView(MotionEvent event) {
        return super.isClickPlayerStatusView(event, mPlayerStatusView);
    }

    /**
     * Returns true for every key without acting on it, so keys count as consumed here.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        return true;
    }
}
