/*
 * Draws a playback overlay for a media player: a top strip with a clock, and a bottom bar with a
 * play/pause icon, position text, a progress bar and duration text. Player callbacks (prepare,
 * prepared, start, pause, buffering, seek, stop) all go through changeViewStatus, which slides the
 * strip and bar in or out, fades the icon, and shows or dismisses the shared UILife loading
 * indicator. mViewStatus holds the last state; start, pause, buffering and seek calls are ignored
 * until it reaches STATUS_PREPARED. prepare must run first, since it supplies the player that the
 * position, duration and seek logic read. A Handler runs two delayed jobs: sliding the panels away
 * after 3 s, and applying a seek 500 ms after stopSeek.
 */
package com.hpplay.sdk.sink.custom.skyworth;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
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
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SkyworthDongleMediaControllerView extends AbsControllerView implements IView, PlayerPositionReader.OnChangeListener {
    private final String TAG = "SkyworthDongle_MediaControllerView";

    /**
     * Wait in milliseconds between stopSeek and the queued seek being applied; every later
     * stopSeek restarts this wait.
     */
    public static final int MI_START_DELAY = 500;

    /**
     * Milliseconds before the strip and bar slide away after hideProgress schedules it.
     */
    private static final int SHOW_INTERVAL = 3000;

    // view states
    private static final int STATUS_STOP = 1;
    /**
     * The numeric order matters: the "< STATUS_PREPARED" checks treat STOP (1) and PREPARE (2) as
     * "not ready yet".
     */
    private static final int STATUS_PREPARE = 2;
    private static final int STATUS_PREPARED = 3;
    private static final int STATUS_START = 4;
    private static final int STATUS_BUFFERING = 5;
    private static final int STATUS_PAUSE = 6;
    private static final int STATUS_SEEK = 7;
    private static final int STATUS_COMPLETE = 9;

    private Context mContext;

    private RelativeLayout mControlPanelLayout;
    private RelativeLayout mTimeLayout;

    private ImageView mPlayerStatusView;
    private TextView mDurationView;
    private ProgressView mProgressSeekBar;
    private TextView mPositionView;
    private TextView mTimeTxt;

    /**
     * Zero or less means the duration is not known yet; onChangePosition reads it from the player
     * on each position update until it becomes positive.
     */
    private int mDuration = 0;
    private int mViewStatus = STATUS_STOP;
    /**
     * Set in prepare and null before that, so the seek handler and startSeek do nothing until a
     * player is attached.
     */
    private IMediaPlayer mPlayer;
    /**
     * Name of the image now loaded into the status icon. It starts empty, so the first
     * showStatusView call always loads an image.
     */
    private String mPreImg = "";


    public SkyworthDongleMediaControllerView(Context context, OutParameters outParameters) {
        super(context, outParameters);
        init(context);
    }

    private void init(Context context) {
        this.mContext = context;
        makeView(mContext);

    }

    @Override
    public ViewGroup makeView(Context ctx) {
        // Sets up this view and returns it, rather than a new container, and keeps the overlay
        // from taking focus.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout wrapper = new RelativeLayout(ctx);
        wrapper.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        wrapper.setLayoutParams(mParams);
        addView(wrapper);

        /**
         * 横竖屏时间
         */
        mTimeLayout = new RelativeLayout(mContext);
        // The strip height matches its background image; hideProgressView slides the strip up by
        // exactly this height.
        RelativeLayout.LayoutParams timeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(110));
        wrapper.addView(mTimeLayout, timeLp);

        ImageView top = new ImageView(ctx);
        top.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(110));
        mTimeLayout.addView(top, params);

        ImageProxy.with(ctx).load(Resource.getImagePath("skyworth_dongle_player_controller_top")).into(top);

        mTimeTxt = new TextView(mContext);
        mTimeTxt.setTextColor(Color.WHITE);
        mTimeTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));

        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        timeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        timeParams.topMargin = timeParams.rightMargin = Utils.getRelativeWidth(36);
        mTimeLayout.addView(mTimeTxt, timeParams);

        /**
         * 底部控制条
         */
        mControlPanelLayout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams mPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(102));
        mPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wrapper.addView(mControlPanelLayout, mPanelParams);

        ImageView panelBgView = new ImageView(ctx);
        panelBgView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams panelBgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(360));
        mControlPanelLayout.addView(panelBgView, panelBgParams);

        ImageProxy.with(ctx).load(Resource.getImagePath("skyworth_dongle_player_controller_bottom")).into(panelBgView);

        mPlayerStatusView = new ImageView(mContext);
        // Generated ids are needed so the RIGHT_OF and LEFT_OF rules below can place the position
        // text, bar and duration text relative to each other.
        mPlayerStatusView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(30), Utils.getRelativeWidth(36));
        sParams.topMargin = Utils.getRelativeWidth(35);
        sParams.leftMargin = Utils.getRelativeWidth(80);
        mControlPanelLayout.addView(mPlayerStatusView, sParams);

        mPositionView = new TextView(ctx);
        mPositionView.setId(Utils.generateViewId());

        mPositionView.setTextColor(Color.parseColor("#efffffff"));
        mPositionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        mPositionView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams pParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pParams.topMargin = Utils.getRelativeWidth(36);
        pParams.leftMargin = Utils.getRelativeWidth(33);
        pParams.addRule(RelativeLayout.RIGHT_OF, mPlayerStatusView.getId());
        mControlPanelLayout.addView(mPositionView, pParams);

        mDurationView = new TextView(ctx);
        mDurationView.setId(Utils.generateViewId());
        mDurationView.setTextColor(Color.parseColor("#efffffff"));
        mDurationView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        mDurationView.setTypeface(Typeface.DEFAULT_BOLD);
        RelativeLayout.LayoutParams dParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dParams.topMargin = Utils.getRelativeWidth(36);
        dParams.rightMargin = Utils.getRelativeWidth(80);
        mControlPanelLayout.addView(mDurationView, dParams);

        RelativeLayout.LayoutParams spParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spParams.addRule(RelativeLayout.RIGHT_OF, mPositionView.getId());
        spParams.topMargin = Utils.getRelativeWidth(2);
        spParams.rightMargin = spParams.leftMargin = Utils.getRelativeWidth(30);

        mProgressSeekBar = new ProgressView(ctx);
        mProgressSeekBar.setId(Utils.generateViewId());
        mProgressSeekBar.setMax(100L);
        mProgressSeekBar.setFocusable(false);
        mProgressSeekBar.setFocusableInTouchMode(false);
        mProgressSeekBar.setAnchor(Resource.getImageBitmap("skyworth_dongle_video_anchor"));
        mProgressSeekBar.setBackgroundColor(Color.parseColor("#5b5865"));
        mProgressSeekBar.setSecondaryProgressColor(Color.parseColor("#7b8287"));
        mProgressSeekBar.setProgressColor(Color.parseColor("#f57c23"));
        RelativeLayout.LayoutParams seekbarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(14));
        seekbarParams.topMargin = Utils.getRelativeWidth(47);
        seekbarParams.rightMargin = seekbarParams.leftMargin = Utils.getRelativeWidth(30);
        seekbarParams.addRule(RelativeLayout.RIGHT_OF, mPositionView.getId());
        // The bar stretches across whatever width is left between the position text and the
        // duration text.
        seekbarParams.addRule(RelativeLayout.LEFT_OF, mDurationView.getId());
        mControlPanelLayout.addView(mProgressSeekBar, seekbarParams);

        mDuration = 0;

        // Both labels show the formatted zero time until real values arrive from the player.
        mPositionView.setText(CreateUtils.generateTime(0L));
        mDurationView.setText(CreateUtils.generateTime(mDuration));
        // Each progress change rewrites the position label, so the label follows the bar.
        mProgressSeekBar.setOnIndicatorChangeListener(mIndicatorChangeListener);
        // The max stays 0 until start() copies the player's duration into it.
        mProgressSeekBar.setMax(0L);
        return this;
    }


    private OnProgressChangeListener mIndicatorChangeListener = new OnProgressChangeListener() {
        @Override
        public void onProgressChanged(ProgressView view, long progress) {
            String timeString = CreateUtils.generateTime(progress);
            mPositionView.setText(timeString);
        }
    };

    private static final int WHAT_HIDE_PROGRESS = 1;
    private static final int WHAT_START_SEEK = 2;

    /**
     * The Handler takes its looper from the thread that builds this view. WHAT_HIDE_PROGRESS
     * slides the panels away. WHAT_START_SEEK carries the seek target in arg1: a positive target
     * seeks the player; zero or less only returns the view to STATUS_START. Returning false lets
     * the Handler's own handleMessage also run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_PROGRESS:
                    hideProgressView();
                    break;
                case WHAT_START_SEEK:
                    SinkLog.i(TAG, "WHAT_DELAY_START " + msg.arg1);
                    if (mPlayer != null) {
                        if (msg.arg1 > 0) {
                            mPlayer.seekTo(msg.arg1);
                        } else {
                            changeViewStatus(STATUS_START);
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Reports every key event as handled without acting on it.
     */
    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        return true;
    }

    @Override
    public void prepare(IMediaPlayer mp) {
        SinkLog.i(TAG, "prepare");
        // Keeps the player for later calls. The PREPARE state hides the panels and icon and shows
        // the loading indicator.
        mPlayer = mp;
        changeViewStatus(STATUS_PREPARE);
    }

    @Override
    public void prepared() {
        // Entering PREPARED dismisses the cover through UILife.
        changeViewStatus(STATUS_PREPARED);
    }

    @Override
    public void videoSizeChange(int width, int height) {

    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start " + formatState(mViewStatus));
        // A start that arrives before the player is prepared does not change the view.
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "start ignore");
            return;
        }
        // If the view is already STATUS_START, changeViewStatus returns early, but the max,
        // secondary progress and seek cancel below still run.
        changeViewStatus(STATUS_START);
        if (mPlayer != null) {
            mProgressSeekBar.setMax(mPlayer.getDuration());
        }
        // Clearing the secondary progress makes getProgressPosition fall back to the main
        // progress. Removing WHAT_START_SEEK drops any seek still waiting from stopSeek.
        mProgressSeekBar.setSecondaryProgress(0L);
        mHandler.removeMessages(WHAT_START_SEEK);
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause " + formatState(mViewStatus));
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "pause ignore");
            return;
        }
        // PAUSE shows the panels and the play icon, then schedules them to hide after
        // SHOW_INTERVAL.
        changeViewStatus(STATUS_PAUSE);
        mHandler.removeMessages(WHAT_START_SEEK);
        if (mPlayer != null) {
            // onChangePosition ignores updates while paused, so the position label is set once
            // here from the player.
            int currentPosition = mPlayer.getCurrentPosition();
            setSeekPosition(currentPosition);
            mPositionView.setText(CreateUtils.generateTime(currentPosition));
        }
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        // STOP slides the panels out and fades the icon. Removing both messages keeps a pending
        // seek from reaching a stopped player.
        changeViewStatus(STATUS_STOP);
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        mHandler.removeMessages(WHAT_START_SEEK);
    }

    @Override
    public void onChangePosition(int pos) {
        if (mPlayer != null && mProgressSeekBar != null) {
            // While paused the bar stays frozen at the paused position.
            if (mViewStatus != STATUS_PAUSE) {
                mProgressSeekBar.setProgress(pos);
                // The duration is read once it is positive. If the player reports 0, it is asked
                // again on the next update; once it reports, say, 125000 ms, the label shows that
                // value.
                if (mDuration <= 0) {
                    mDuration = mPlayer.getDuration();
                    mDurationView.setText(CreateUtils.generateTime(mDuration));
                }
                setSeekPosition(pos);
            } else {
                SinkLog.i(TAG, "onChangePosition ignore," + formatState(mViewStatus));
            }
        }
    }

    @Override
    public void startBuffering() {
        SinkLog.i(TAG, "startBuffering " + formatState(mViewStatus));
        // Buffering before PREPARED is ignored. Otherwise it shows the loading indicator,
        // schedules the panels to hide and fades the icon.
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "startBuffering ignore");
            return;
        }
        changeViewStatus(STATUS_BUFFERING);
    }

    @Override
    public void stopBuffering() {
        SinkLog.i(TAG, "stopBuffering");
    }

    @Override
    public void startSeek(int seek) {
        SinkLog.i(TAG, "startSeek " + formatState(mViewStatus));
        // A seek needs both a player and a prepared state.
        if (mPlayer == null) {
            return;
        }
        if (mViewStatus < STATUS_PREPARED) {
            SinkLog.i(TAG, "startSeek ignore");
            return;
        }
        // SEEK shows the panels without scheduling a hide. Removing the queued seek means each new
        // seek gesture restarts the 500 ms wait in stopSeek.
        changeViewStatus(STATUS_SEEK);
        mHandler.removeMessages(WHAT_START_SEEK);
    }

    @Override
    public void setProgressPosition(int pos) {
        SinkLog.i(TAG, "setProgressPosition position: " + pos);
        // The target goes into the secondary progress, which getProgressPosition prefers over the
        // main progress.
        mProgressSeekBar.setSecondaryProgress(pos);
        showSeekPosition();
        setSeekPosition(pos);
    }

    @Override
    public int getProgressPosition() {
        // Returns the secondary progress when it is positive, otherwise the main progress, cast to
        // int. For example, after setProgressPosition(45000) it returns 45000; after start()
        // clears the secondary progress, it returns the playback position.
        int progress;
        if (mProgressSeekBar != null) {
            if (mProgressSeekBar.getSecondProgress() > 0) {
                SinkLog.i(TAG, "getProgressPosition getSecondProgress:" + mProgressSeekBar.getSecondProgress());
                progress = (int) mProgressSeekBar.getSecondProgress();
            } else {
                SinkLog.i(TAG, "getProgressPosition getProgress:" + mProgressSeekBar.getProgress());
                progress = (int) mProgressSeekBar.getProgress();
            }
        } else {
            progress = 0;
        }
        return progress;
    }

    @Override
    public void stopSeek(int seek) {
        SinkLog.i(TAG, "stopSeek");
        // Each call replaces the pending message, so only the last stopSeek within 500 ms takes
        // effect. A seek of 0 or less only returns the view to STATUS_START.
        mHandler.removeMessages(WHAT_START_SEEK);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_START_SEEK, seek, -1), MI_START_DELAY);
    }

    /**
     * Applies the visual effects of the new state, then records it. Repeated START or SEEK returns
     * early, so panels and icon are not animated again and mViewStatus is left as is.
     */
    private void changeViewStatus(int status) {
        SinkLog.i(TAG, "changeViewStatus status: " + formatState(mViewStatus) + " to " + formatState(status));
        switch (status) {
            case STATUS_STOP: {
                hideProgressView();
                hideStatusView();
                break;
            }
            case STATUS_PREPARE: {
                hideProgressView();
                showLoadingView();
                hideStatusView();
                break;
            }
            case STATUS_PREPARED: {
                UILife.getInstance().dismissMiCover(mContext);
                break;
            }
            case STATUS_START: {
                // Repeating START would otherwise push the 3 s hide timer back and reload the
                // icon.
                if (mViewStatus == STATUS_START) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_START ignore");
                    return;
                }
                hideProgress(SHOW_INTERVAL);
                hideLoadingView();
                showStatusView(STATUS_START);
                break;
            }
            case STATUS_BUFFERING: {
                showLoadingView();
                hideProgress(SHOW_INTERVAL);
                hideStatusView();
                break;
            }
            case STATUS_PAUSE: {
                showStatusView(STATUS_PAUSE);
                // Panels slide in and the hide is queued right after, so a pause shows the bar for
                // SHOW_INTERVAL and then slides it away.
                showProgress();
                hideLoadingView();
                hideProgress(SHOW_INTERVAL);
                break;
            }
            case STATUS_SEEK: {
                if (mViewStatus == STATUS_SEEK) {
                    SinkLog.i(TAG, "changeViewStatus to STATUS_SEEK ignore");
                    return;
                }
                showProgress();
                hideLoadingView();
                break;
            }
            case STATUS_COMPLETE: {
                showProgress();
                hideLoadingView();
                hideStatusView();
                hideSeekPosition();
                break;
            }
            default:
                break;
        }
        mViewStatus = status;
    }

    @Override
    public void updateUiByLanguage() {

    }

    @Override
    public void updateShowProgress(int show) {

    }

    /**
     * Slides the strip up by its own height and the bar down by its own height, starting from
     * their current offsets. Only the panel is null-checked, since both are created together in
     * makeView.
     */
    private void hideProgressView() {
        if (mControlPanelLayout != null) {
            transYView(mTimeLayout, mTimeLayout.getTranslationY(), -mTimeLayout.getHeight());
            transYView(mControlPanelLayout, mControlPanelLayout.getTranslationY(), mControlPanelLayout.getHeight());
        }
    }

    /**
     * Visibility is set before the slide back to offset 0. Cancelling a pending hide keeps the
     * panels up until a caller schedules another one.
     */
    private void showProgress() {
        mTimeLayout.setVisibility(VISIBLE);
        mControlPanelLayout.setVisibility(VISIBLE);
        transYView(mTimeLayout, mTimeLayout.getY(), 0);
        transYView(mControlPanelLayout, mControlPanelLayout.getHeight(), 0);
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        if (mTimeTxt != null) {
            mTimeTxt.setVisibility(VISIBLE);
            // The clock is written only when the panels are shown; it does not tick while visible.
            updateTime();
        }
    }

    /**
     * Replaces any hide already queued, so the latest caller's delay decides when the panels
     * leave.
     */
    private void hideProgress(int delay) {
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        Message msg = mHandler.obtainMessage(WHAT_HIDE_PROGRESS);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private void updateTime() {
        if (mTimeTxt != null && mTimeTxt.getVisibility() == VISIBLE) {
            try {
                // 24-hour hours and minutes in the device's default time zone. Formatting errors
                // are logged, not thrown.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
                Date date = new Date(System.currentTimeMillis());
                mTimeTxt.setText(sDateFormat.format(date));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * The icon fades to fully opaque. It shows the pause image during playback and the play image
     * while paused, and mPreImg skips reloading an image already shown.
     */
    private void showStatusView(int state) {
        alphaView(mPlayerStatusView, mPlayerStatusView.getAlpha(), 1);
        switch (state) {
            case STATUS_START:
                if (!"skyworth_dongle_pause".equals(mPreImg)) {
                    mPreImg = "skyworth_dongle_pause";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).into(mPlayerStatusView);
                }
                break;
            case STATUS_PAUSE:
                if (!"skyworth_dongle_play".equals(mPreImg)) {
                    mPreImg = "skyworth_dongle_play";
                    ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).into(mPlayerStatusView);
                }
                break;
            default:
                break;
        }
    }

    private void hideStatusView() {
        // Fades the icon to transparent; it stays in the layout.
        alphaView(mPlayerStatusView, mPlayerStatusView.getAlpha(), 0);
    }

    private void showLoadingView() {
        SinkLog.i(TAG, "showLoadingView ");
        // The loading indicator is owned by the UILife singleton, so it is shared beyond this
        // view.
        UILife.getInstance().show(mContext);
    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UILife.getInstance().dismiss();
    }

    private void showSeekPosition() {
        SinkLog.i(TAG, "showSeekPosition");
    }

    private void hideSeekPosition() {
        SinkLog.i(TAG, "hideSeekPosition");
    }

    private void setSeekPosition(int position) {
        int barWidth = 0;
        long max = mProgressSeekBar.getMax();
        if (max > 0) {
            if (mProgressSeekBar.getSecondProgress() > 0) {
                barWidth = (int) ((float) mProgressSeekBar.getSecondProgress() / max * mProgressSeekBar.getWidth());
            } else {
                barWidth = (int) ((float) mProgressSeekBar.getProgress() / max * mProgressSeekBar.getWidth());
            }
        }
    }

    private static void alphaView(View view, float startValue, float endValue) {
        AnimationBuilder.newInstance().with(view).alpha(startValue, endValue).start();
    }

    private void transYView(View view, float startValue, float endValue) {
        // Skips the animation when the view already rests at the target offset.
        // BigDecimal.compareTo ignores scale, so 0.0 and 0 count as equal. For example, a second
        // hideProgressView after the slide ends finds the strip already at minus its height and
        // does not animate again.
        if (BigDecimal.valueOf(view.getTranslationY()).compareTo(BigDecimal.valueOf(endValue)) == 0) {
            return;
        }
        AnimationBuilder.newInstance().with(view).transY(startValue, endValue).setDuration(300).start();
    }
}
