/*
 * Drives a full-screen playback overlay: a bottom control panel with a progress bar, a
 * seek-position label, elapsed and total time and a pause icon, plus a thin bar along the bottom
 * edge whose visibility follows a preference, and a top-right clock. The lifecycle hooks (prepare,
 * prepared, start, pause, buffering, seek, stop) all funnel into changeViewStatus. That state
 * machine shows or hides the loading view, the status icon and the panel, then records the new
 * state in mViewStatus. Position ticks arrive through onChangePosition, and a Handler runs the
 * delayed panel hide and the deferred start after a seek ends. makeView runs from the constructor,
 * before any hook touches the views.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.IView;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.business.widget.OnProgressChangeListener;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Keeps one view status in mViewStatus and mirrors the player position into two ProgressView bars.
 * The STATUS_* constants come from AbsControllerView, and several hooks test them with <
 * STATUS_PREPARED, so the hooks rely on those constants being ordered along the playback
 * lifecycle.
 */
public class MiMediaControllerView extends AbsControllerView implements IView, PlayerPositionReader.OnChangeListener {
    private static final String TAG = "MI_MediaControllerView";
    private static final String TAG_COVER = "mi_cover";
    /**
     * Milliseconds between stopSeek and the deferred WHAT_DELAY_START message, so several seek
     * ends within 500 ms collapse into one seek or resume.
     */
    public static final int MI_START_DELAY = 500;
    private static final int WHAT_HIDE_PROGRESS = 1;
    private static final int WHAT_DELAY_START = 2;
    /**
     * Values for updateShowProgress and BuPreference.getShowProgress; only MI_PROGRESS_SHOW makes
     * the bottom bar visible, and any other value passed to updateShowProgress hides it.
     */
    public static final int MI_PROGRESS_DISMISS = 0;
    public static final int MI_PROGRESS_SHOW = 1;
    /**
     * Milliseconds the control panel stays up before WHAT_HIDE_PROGRESS slides it away.
     */
    private static final int SHOW_INTERVAL = 3000;
    /**
     * Name of the image last loaded into the status icon; showStatusView skips loading when it
     * holds "video_play".
     */
    private String mPreImg = "";
    private TextView mDurationView;
    private RelativeLayout mControlPanelLayout;
    private ProgressView mProgressSeekBar;
    private ProgressView mBottomProgressSeekBar;
    private TextView mPositionView;
    private ImageView mPlayerStatusView;
    private TextView mTimeTxt;
    private TextView mSeekPositionTxt;
    /**
     * Total duration cached for the duration label; 0 means not yet read, and onChangePosition
     * fetches it from the player on any tick where it is still 0 or less.
     */
    private int mDuration;
    private int mViewStatus = STATUS_IDLE;
    /**
     * Bound to the looper of the thread that constructs the view, so the delayed hide and the
     * delayed start run there; returning false lets the message go on to the Handler's own
     * handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_PROGRESS:
                    hideProgressView();
                    break;
                // arg1 carries the position given to stopSeek: a positive value is sent to the
                // player as a seek, while 0 or less just moves the view to STATUS_START. Example:
                // stopSeek(42000) leads to seekTo(42000) 500 ms later, and stopSeek(0) leads to
                // START, both only if a player is set.
                case WHAT_DELAY_START:
                    SinkLog.i(TAG, "WHAT_DELAY_START " + msg.arg1);
                    if (mPlayer != null) {
                        if (msg.arg1 > 0) {
                            mPlayer.seekTo(msg.arg1);
                        } else {
                            changeViewStatus(STATUS_START);
                        }
                    }
                    break;
            }
            return false;
        }
    });
    private Context mContext;
    private IMediaPlayer mPlayer;
    /**
     * Runs as the main bar's progress moves; the position label always follows, but the seek label
     * keeps its text during STATUS_SEEK so it shows the seek target from setProgressPosition
     * rather than the playing position.
     */
    private OnProgressChangeListener mIndicatorChangeListener = new OnProgressChangeListener() {
        @Override
        public void onProgressChanged(ProgressView indicatorView, long progress) {
            String currentTime = CreateUtils.generateTime(progress);
            mPositionView.setText(currentTime);
            if (mViewStatus != STATUS_SEEK) {
                mSeekPositionTxt.setText(currentTime);
            }
        }
    };

    public MiMediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        init(context);
    }

    /**
     * Builds the views before the first status change, because changeViewStatus and its helpers
     * dereference the panel and icon views.
     */
    private void init(Context context) {
        SinkLog.i(TAG, "init");
        mContext = context;
        makeView(context);
        changeViewStatus(STATUS_IDLE);
    }

    /**
     * Keeps the player for later duration and position reads; until this runs, the delayed start,
     * startSeek and onChangePosition skip their player work.
     */
    @Override
    public void prepare(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        mPlayer = player;
        changeViewStatus(STATUS_PREPARING);
    }

    @Override
    public void prepared() {
        changeViewStatus(STATUS_PREPARED);
    }

    /**
     * Ignored before STATUS_PREPARED. Sets both bars' max to the player's duration, so progress
     * values share the unit of positions, and clears the secondary progress so getProgressPosition
     * and setSeekPosition fall back to the primary progress after a seek.
     */
    @Override
    public void start() {
        SinkLog.i(TAG, "start " + formatState(mViewStatus));
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "start ignore");
            return;
        }
        changeViewStatus(STATUS_START);
        if (mPlayer != null) {
            mProgressSeekBar.setMax(mPlayer.getDuration());
            mBottomProgressSeekBar.setMax(mPlayer.getDuration());
        }
        mProgressSeekBar.setSecondaryProgress(0);
        // Cancels any deferred start left by stopSeek, since playback has already resumed.
        mHandler.removeMessages(WHAT_DELAY_START);
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + formatState(mViewStatus));
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "pause ignore");
            return;
        }
        changeViewStatus(STATUS_PAUSE);
        mHandler.removeMessages(WHAT_DELAY_START);
        // Freezes the seek label and position text at the player's current position;
        // onChangePosition skips bar updates while paused, so these values stay until playback
        // resumes.
        if (mPlayer != null) {
            int position = mPlayer.getCurrentPosition();
            setSeekPosition(position);
            mPositionView.setText(CreateUtils.generateTime(position));
        }
    }

    @Override
    public void startBuffering() {
        SinkLog.i(TAG, "startBuffering " + formatState(mViewStatus));
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "startBuffering ignore");
            return;
        }
        changeViewStatus(STATUS_LOADING);
    }

    @Override
    public void stopBuffering() {
        SinkLog.i(TAG, "stopBuffering");
    }

    /**
     * Acts only once a player is set and the status has reached prepared. Entering STATUS_SEEK
     * shows the panel and stops onChangePosition from moving the seek label, and the pending
     * deferred start is cancelled so it cannot fire mid-seek.
     */
    @Override
    public void startSeek(int currentPosition) {
        SinkLog.i(TAG, "startSeek " + formatState(mViewStatus));
        if (mPlayer != null) {
            if (mViewStatus < STATUS_PREPARED) {
                SinkLog.i(TAG, "startSeek ignore");
                return;
            }
            changeViewStatus(STATUS_SEEK);
            mHandler.removeMessages(WHAT_DELAY_START);
        }
    }

    /**
     * The secondary progress marks the seek target on the main bar; the label is then placed at
     * that target, because setSeekPosition prefers secondary over primary progress.
     */
    @Override
    public void setProgressPosition(int position) {
        SinkLog.i(TAG, "setProgressPosition position: " + position);
        mProgressSeekBar.setSecondaryProgress(position);
        showSeekPosition();
        setSeekPosition(position);
    }

    /**
     * Returns the seek target while one is set (secondary progress above 0), else the played
     * position, cast to int; returns 0 if the bar does not exist. Example: secondary 30000 with
     * progress 12000 gives 30000, and secondary 0 with progress 12000 gives 12000.
     */
    @Override
    public int getProgressPosition() {
        int position = 0;
        if (mProgressSeekBar != null) {
            if (mProgressSeekBar.getSecondProgress() > 0) {
                position = (int) mProgressSeekBar.getSecondProgress();
                SinkLog.i(TAG, "getProgressPosition getSecondProgress:" + mProgressSeekBar.getSecondProgress());
            } else {
                position = (int) mProgressSeekBar.getProgress();
                SinkLog.i(TAG, "getProgressPosition getProgress:" + mProgressSeekBar.getProgress());
            }
        }
        return position;
    }

    /**
     * Replaces any pending deferred start with one carrying currentPosition, run after
     * MI_START_DELAY; the -1 placed in arg2 is never read by the Handler.
     */
    @Override
    public void stopSeek(int currentPosition) {
        SinkLog.i(TAG, "stopSeek");
        mHandler.removeMessages(WHAT_DELAY_START);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_DELAY_START, currentPosition, -1), MI_START_DELAY);
    }

    /**
     * STATUS_IDLE hides the panel and status icon at once, and both queued message kinds are
     * dropped, so neither a later hide nor a deferred seek reaches a stopped player.
     */
    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        changeViewStatus(STATUS_IDLE);
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        mHandler.removeMessages(WHAT_DELAY_START);
    }

    /**
     * Runs on each position tick. While paused the bars are left alone, so the values set by pause
     * stay; the clock refreshes on every tick, whatever the state or player.
     */
    @Override
    public void onChangePosition(int position) {
        if (mPlayer != null && mProgressSeekBar != null) {
            if (mViewStatus != STATUS_PAUSE) {
                mProgressSeekBar.setProgress(position);
                mBottomProgressSeekBar.setProgress(position);
                // Duration is read lazily because it may still be unknown when start ran; once
                // positive it is not read again, since only makeView resets it.
                if (mDuration <= 0) {
                    mDuration = mPlayer.getDuration();
                    mDurationView.setText(CreateUtils.generateTime(mDuration));
                }
                // During a seek the seek label tracks the target from setProgressPosition, so the
                // tick must not move it.
                if (mViewStatus != STATUS_SEEK) {
                    setSeekPosition(position);
                }
            } else {
                SinkLog.i(TAG, "onChangePosition ignore," + formatState(mViewStatus));
            }
        }
        updateTime();
    }

    @Override
    public void videoSizeChange(int width, int height) {
        SinkLog.i(TAG, "videoSizeChange");
    }

    @Override
    public void updateShowProgress(int showProgressType) {
        SinkLog.i(TAG, "updateShowProgress " + showProgressType);
        // Any type other than MI_PROGRESS_SHOW hides the bar with GONE, so it takes no layout
        // space.
        if (mBottomProgressSeekBar != null) {
            if (showProgressType == MI_PROGRESS_SHOW) {
                mBottomProgressSeekBar.setVisibility(VISIBLE);
            } else {
                mBottomProgressSeekBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Each case adjusts the views for the target status, and the new status is stored only at the
     * end, so the cases read the previous status from mViewStatus. The early returns for START to
     * START and SEEK to SEEK keep repeated calls from rescheduling the hide timer.
     */
    private void changeViewStatus(int status) {
        SinkLog.i(TAG, "changeViewStatus status: " + formatState(mViewStatus) + " to " + formatState(status));
        switch (status) {
            case STATUS_IDLE:
                hideProgressView();
                hideStatusView();
                break;
            case STATUS_PREPARING:
                // 预备时隐藏控制栏显示加载进度
                hideProgressView();
                showLoadingView();
                hideStatusView();
                break;
            // Becoming prepared only dismisses the cover; the panel and loading view stay as
            // STATUS_PREPARING left them until a later status.
            case STATUS_PREPARED:
                UILife.getInstance().dismissMiCover(mContext);
                break;
            case STATUS_START:
                if (mViewStatus == STATUS_START) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_START ignore");
                    return;
                }
                // 播放中需要隐藏loading，显示3s控制栏
                if (mViewStatus == STATUS_PAUSE) {
                    hideProgress(0);
                } else {
                    hideProgress(SHOW_INTERVAL);
                }
                hideLoadingView();
                hideStatusView();
                break;
            case STATUS_LOADING:
                // 缓冲中需要显示loading，显示3s控制栏
                showLoadingView();
                hideProgress(SHOW_INTERVAL);
                hideStatusView();
                break;
            case STATUS_PAUSE:
                // 暂停时需要隐藏loading，显示暂停图标
                showStatusView(STATUS_PAUSE);
                // showProgress cancels any pending hide, so hideProgress must come after it to
                // schedule a fresh 3 s hide; swapped, the panel would stay up with no hide queued.
                showProgress();
                hideLoadingView();
                hideProgress(SHOW_INTERVAL);
                break;
            case STATUS_SEEK:
                if (mViewStatus == STATUS_SEEK) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_SEEK ignore");
                    return;
                }
                // 拖动时需要显示进度条
                showProgress();
                hideLoadingView();
                break;
            case STATUS_STOP:
                // 显示控制栏，隐藏拖动位置
                UILife.getInstance().dismissMiCover(mContext);
                showProgress();
                hideLoadingView();
                hideStatusView();
                hideSeekPosition();
                break;
        }
        mViewStatus = status;
    }

    /**
     * Schedules the hide rather than doing it: any earlier hide is cancelled and one
     * WHAT_HIDE_PROGRESS is posted after showProgressInterval ms, so the latest call decides when
     * the panel goes.
     */
    private void hideProgress(int showProgressInterval) {
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_HIDE_PROGRESS), showProgressInterval);
    }

    /**
     * Slides the panel down by its own height and the logo up past the top by its height plus a
     * relative 23 gap, and hides the clock; the panel's visibility is left as it is, only its
     * translation changes.
     */
    private void hideProgressView() {
        if (mControlPanelLayout != null) {
            transYView(mControlPanelLayout, mControlPanelLayout.getTranslationY(), mControlPanelLayout.getHeight());
            View logoView = UILife.getInstance().getLogoView();
            if (logoView != null) {
                transYView(logoView, logoView.getTranslationY(), 0 - logoView.getHeight() - Utils.getRelativeWidth(23));
            }
            if (mTimeTxt != null) {
                mTimeTxt.setVisibility(GONE);
            }
        }
    }

    /**
     * Makes the panel and logo visible and slides them from the offsets hideProgressView uses back
     * to 0; when they already sit at 0, transYView skips the animation. Pending hides are then
     * cancelled, so the panel stays until a caller schedules a new one.
     */
    private void showProgress() {
        mControlPanelLayout.setVisibility(VISIBLE);
        transYView(mControlPanelLayout, mControlPanelLayout.getHeight(), 0);
        View logoView = UILife.getInstance().getLogoView();
        if (logoView != null) {
            logoView.setVisibility(VISIBLE);
            transYView(logoView, 0 - logoView.getHeight() - Utils.getRelativeWidth(23), 0);
        }
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        if (mTimeTxt != null) {
            mTimeTxt.setVisibility(VISIBLE);
            updateTime();
        }
    }

    /**
     * Writes the wall-clock time in 24-hour HH:mm, only while the clock is visible; a new
     * formatter is built on each call, and an exception is logged and leaves the old text.
     */
    private void updateTime() {
        if (mTimeTxt != null && mTimeTxt.getVisibility() == VISIBLE) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                Date now = new Date(System.currentTimeMillis());
                mTimeTxt.setText(sdf.format(now));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Fades the icon from its current alpha to full alpha for any status; only STATUS_PAUSE also
     * loads an image.
     */
    private void showStatusView(int viewStatus) {
        alphaView(mPlayerStatusView, mPlayerStatusView.getAlpha(), 1);
        switch (viewStatus) {
            case STATUS_PAUSE:
                if (!"video_play".equals(mPreImg)) {
                    mPreImg = "pause";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).into(mPlayerStatusView);
                }
                break;
        }
    }

    private void hideStatusView() {
        alphaView(mPlayerStatusView, mPlayerStatusView.getAlpha(), 0);
    }

    /**
     * The loading view belongs to the shared UILife instance; this class only asks it to show or
     * dismiss.
     */
    private void showLoadingView() {
        SinkLog.i(TAG, "showLoadingView ");
        UILife.getInstance().show(mContext);
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UILife.getInstance().dismiss();
    }

    private void showSeekPosition() {
        SinkLog.i(TAG, "showSeekPosition");
        if (mSeekPositionTxt != null) {
            mSeekPositionTxt.setVisibility(VISIBLE);
        }
    }

    private void hideSeekPosition() {
        SinkLog.i(TAG, "hideSeekPosition");
        if (mSeekPositionTxt != null) {
            mSeekPositionTxt.setVisibility(INVISIBLE);
        }
    }

    /**
     * The label text comes from position, but its x comes from the bar's own state: secondary
     * progress if set, else primary, as a fraction of the bar width, shifted right by the bar's
     * left margin and left by half the label width, then clamped to the screen. Example: max
     * 100000, secondary 25000 and bar width 1840 give 460, and with a 40 px margin and a 100 px
     * label, 460 + 40 - 50 = 450.
     */
    private void setSeekPosition(int position) {
        if (mSeekPositionTxt != null && mProgressSeekBar != null) {
            mSeekPositionTxt.setText(CreateUtils.generateTime(position));
            long maxSeek = mProgressSeekBar.getMax();
            int x = 0;
            // A max of 0, as makeView leaves it before start, skips the division so the label sits
            // at the left margin.
            if (maxSeek > 0) {
                if (mProgressSeekBar.getSecondProgress() > 0) {
                    x = (int) (mProgressSeekBar.getSecondProgress() / (float) maxSeek * mProgressSeekBar.getWidth());
                } else {
                    x = (int) (mProgressSeekBar.getProgress() / (float) maxSeek * mProgressSeekBar.getWidth());
                }
            }
            x += Utils.getRelativeWidth(40) - (mSeekPositionTxt.getWidth() / 2);
            // Keeps the label fully on screen: x is never below 0 and never past SCREEN_WIDTH
            // minus the label width.
            x = Math.max(0, Math.min(x, Utils.SCREEN_WIDTH - mSeekPositionTxt.getWidth()));
            mSeekPositionTxt.setX(x);
        } else {
            SinkLog.w(TAG, "setSeekPosition ignore");
        }
    }

    /**
     * Reports every key event as handled without acting on it.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return true;
    }

    @Override
    public void updateUiByLanguage() {
    }

    /**
     * The full-size layout holds the bottom panel and the top-right clock; the thin bottom bar is
     * added directly to this view, so it stays visible while the panel is slid away. Panel
     * children are chained by id: the seek label at the panel bottom, the main bar above it, the
     * duration above the bar at the right, then "/", the position and the status icon, each to the
     * left of the one before.
     */
    @Override
    public ViewGroup makeView(Context context) {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);
        RelativeLayout mControlLayout = new RelativeLayout(context);
        mControlLayout.setBackgroundColor(0);
        FrameLayout.LayoutParams mControlLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        mControlLayout.setLayoutParams(mControlLayoutParams);
        addView(mControlLayout);

        mControlPanelLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams mControlPadnelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        mControlPadnelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mControlLayout.addView(mControlPanelLayout, mControlPadnelLayoutParams);

        ImageView mBgImage = new ImageView(context);
        mBgImage.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(200));
        mControlPanelLayout.addView(mBgImage, layoutParams);
        ImageProxy.with(context).load(Resource.getImagePath("player_controller")).into(mBgImage);

        mSeekPositionTxt = new TextView(mContext);
        mSeekPositionTxt.setText("00:00");
        mSeekPositionTxt.setId(Utils.generateViewId());
        mSeekPositionTxt.setTextColor(Color.parseColor("#4DA1FF"));
        mSeekPositionTxt.setGravity(Gravity.CENTER);
        mSeekPositionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        mSeekPositionTxt.setTypeface(Typeface.SANS_SERIF);
        RelativeLayout.LayoutParams mPlayInfoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPlayInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mPlayInfoLayoutParams.bottomMargin = Utils.getRelativeWidth(30);
        mControlPanelLayout.addView(mSeekPositionTxt, mPlayInfoLayoutParams);
        // The seek label starts INVISIBLE rather than GONE, so it is still measured for
        // setSeekPosition and keeps its space below the bar that is anchored above it.
        hideSeekPosition();

        mProgressSeekBar = new ProgressView(context);
        mProgressSeekBar.setId(Utils.generateViewId());
        mProgressSeekBar.setMax(1000);
        mProgressSeekBar.setFocusable(false);
        mProgressSeekBar.setFocusableInTouchMode(false);
        mProgressSeekBar.setBackgroundColor(Color.parseColor("#4fffffff"));
        mProgressSeekBar.setSecondaryProgressColor(Color.parseColor("#82ABFA"));
        mProgressSeekBar.setProgressColor(Color.parseColor("#2F76FF"));
        RelativeLayout.LayoutParams mProgressSeekBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(6));
        mProgressSeekBarParams.addRule(RelativeLayout.ABOVE, mSeekPositionTxt.getId());
        mProgressSeekBarParams.leftMargin = mProgressSeekBarParams.rightMargin = Utils.getRelativeWidth(40);
        mControlPanelLayout.addView(mProgressSeekBar, mProgressSeekBarParams);

        mBottomProgressSeekBar = new ProgressView(context);
        mBottomProgressSeekBar.setId(Utils.generateViewId());
        mBottomProgressSeekBar.setMax(1000);
        mBottomProgressSeekBar.setFocusable(false);
        mBottomProgressSeekBar.setFocusableInTouchMode(false);
        mBottomProgressSeekBar.setBackgroundColor(Color.parseColor("#4fffffff"));
        mBottomProgressSeekBar.setProgressColor(Color.parseColor("#2F76FF"));
        FrameLayout.LayoutParams mBottomProgressSeekBarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(6));
        mBottomProgressSeekBarParams.gravity = Gravity.BOTTOM;
        addView(mBottomProgressSeekBar, mBottomProgressSeekBarParams);
        // The bottom bar's first visibility follows the stored preference; updateShowProgress
        // changes it later.
        if (BuPreference.getShowProgress() == MI_PROGRESS_DISMISS) {
            mBottomProgressSeekBar.setVisibility(View.GONE);
        }

        mDurationView = new TextView(context);
        mDurationView.setId(Utils.generateViewId());
        mDurationView.setTextColor(Color.parseColor("#a9ffffff"));
        mDurationView.setGravity(Gravity.CENTER);
        mDurationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(38));
        mDurationView.setTypeface(Typeface.SANS_SERIF);
        RelativeLayout.LayoutParams mDurationLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mDurationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mDurationLayoutParams.addRule(RelativeLayout.ABOVE, mProgressSeekBar.getId());
        mDurationLayoutParams.rightMargin = Utils.getRelativeWidth(48);
        mDurationLayoutParams.bottomMargin = Utils.getRelativeWidth(5);
        mControlPanelLayout.addView(mDurationView, mDurationLayoutParams);

        TextView timeLine = new TextView(mContext);
        timeLine.setId(Utils.generateViewId());
        timeLine.setTextColor(Color.WHITE);
        timeLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        timeLine.setText("/");
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.LEFT_OF, mDurationView.getId());
        timeParams.rightMargin = Utils.getRelativeWidth(8);
        timeParams.addRule(RelativeLayout.ALIGN_BOTTOM, mDurationView.getId());
        mControlPanelLayout.addView(timeLine, timeParams);

        mPositionView = new TextView(context);
        mPositionView.setId(Utils.generateViewId());
        mPositionView.setTextColor(Color.parseColor("#efffffff"));
        mPositionView.setGravity(Gravity.CENTER);
        mPositionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        RelativeLayout.LayoutParams mPositionLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mPositionLayoutParams.addRule(RelativeLayout.LEFT_OF, timeLine.getId());
        mPositionLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, mDurationView.getId());
        mPositionLayoutParams.rightMargin = timeParams.rightMargin;
        mControlPanelLayout.addView(mPositionView, mPositionLayoutParams);

        mPlayerStatusView = new ImageView(mContext);
        RelativeLayout.LayoutParams mPlayerImageParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(32), Utils.getRelativeWidth(32));
        mPlayerImageParams.addRule(RelativeLayout.LEFT_OF, mPositionView.getId());
        mPlayerImageParams.addRule(RelativeLayout.ALIGN_BOTTOM, mDurationView.getId());
        mPlayerImageParams.rightMargin = Utils.getRelativeWidth(6);
        mPlayerImageParams.bottomMargin = Utils.getRelativeWidth(8);
        mControlPanelLayout.addView(mPlayerStatusView, mPlayerImageParams);
        mPlayerStatusView.setColorFilter(Color.parseColor("#e0ffffff"));

        mTimeTxt = new TextView(mContext);
        mTimeTxt.setTextColor(Color.WHITE);
        mTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(42));
        RelativeLayout.LayoutParams mTimeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mTimeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTimeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTimeLayoutParams.rightMargin = mTimeLayoutParams.topMargin = Utils.getRelativeWidth(40);
        mControlLayout.addView(mTimeTxt, mTimeLayoutParams);

        // Panel and logo start invisible; only showProgress makes them visible again, since
        // hideProgressView only translates them.
        mControlPanelLayout.setVisibility(INVISIBLE);
        View logoView = UILife.getInstance().getLogoView();
        if (logoView != null) {
            logoView.setVisibility(INVISIBLE);
        }
        mDuration = 0;
        mPositionView.setText(CreateUtils.generateTime(0L));
        mDurationView.setText(CreateUtils.generateTime(mDuration));
        // Max is reset to 0 here and only start sets the real duration, so setSeekPosition treats
        // the bar as empty until then.
        mProgressSeekBar.setOnIndicatorChangeListener(mIndicatorChangeListener);
        mProgressSeekBar.setMax(0);
        return this;
    }

    /**
     * Fades the view between the given alphas through AnimationBuilder.
     */
    private static void alphaView(View view, float from, float to) {
        AnimationBuilder.newInstance()
                .with(view)
                .alpha(from, to)
                .start();
    }

    /**
     * Animates only when the current translation differs from the target, compared exactly through
     * BigDecimal; the 300 ms animation still starts at from, not at the current translation.
     */
    private void transYView(View view, float from, float to) {
        float y = view.getTranslationY();
        BigDecimal bigDecimal = BigDecimal.valueOf(y);
        BigDecimal b = BigDecimal.valueOf(to);
        if (bigDecimal.compareTo(b) != 0) {
            AnimationBuilder.newInstance()
                    .with(view)
                    .transY(from, to)
                    .setDuration(300)
                    .start();
        }
    }
}
