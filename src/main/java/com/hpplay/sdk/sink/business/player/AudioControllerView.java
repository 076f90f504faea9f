/*
 * Playback overlay with a bottom bar of elapsed time, a ProgressView and total duration, plus a
 * play icon that pause shows and start hides. The caller passes the player to prepare, which hides
 * the overlay, then calls prepared, which reads the duration from that player and reveals the bar
 * once it is positive; setProgressPosition then moves the bar and the elapsed text. For mirror
 * casts no views are built, so each update method checks its view for null and does nothing. The
 * seek, buffering, stop, size and language callbacks are empty.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

public class AudioControllerView extends AbsControllerView {
    private Context mContext;

    private OutParameters mPlayInfo;

    private TextView mPositionTxt;
    private TextView mDurationTxt;
    private ProgressView mProgressSeekBar;
    private View mProgressViewGroup;

    private IMediaPlayer mMediaPlayer;
    private UrlImageView mControlView;

    public AudioControllerView(Context context, OutParameters outParams) {
        super(context, outParams);
        this.mContext = context;
        this.mPlayInfo = outParams;
        initView();
    }

    private void initView() {
        // Mirror casts get no views at all, leaving every view field null; the null checks in the
        // later methods rely on this.
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_MIRROR) {
            return;
        }
        LinearLayout progressLL = new LinearLayout(mContext);
        progressLL.setId(Utils.generateViewId());
        progressLL.setGravity(Gravity.CENTER);
        // Starts hidden; setDuration makes it visible only once a positive duration is known.
        progressLL.setVisibility(View.INVISIBLE);
        progressLL.setClipChildren(false);
        progressLL.setClipToPadding(false);
        mProgressViewGroup = progressLL;
        {
            mPositionTxt = new TextView(mContext);
            mPositionTxt.setTextColor(Color.WHITE);
            mPositionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(45));
            mPositionTxt.setText(CreateUtils.generateTime(0));
            LinearLayout.LayoutParams positionPrams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            positionPrams.leftMargin = Utils.getRelativeWidth(44);
            progressLL.addView(mPositionTxt, positionPrams);

            mProgressSeekBar = new ProgressView(mContext);
            mProgressSeekBar.setId(Utils.generateViewId());
            mProgressSeekBar.setFocusable(false);
            mProgressSeekBar.setFocusableInTouchMode(false);
            mProgressSeekBar.setAnchor(Resource.getImageBitmap("video_anchor"));
            mProgressSeekBar.setBackgroundColor(Color.parseColor("#80000000"));
            mProgressSeekBar.setProgressColor(Color.parseColor("#D3D3D3"));
            // Initial max of 100; setDuration later replaces it with the media duration, so
            // progress positions and the duration share one unit.
            mProgressSeekBar.setMax(100);
            LinearLayout.LayoutParams progressPrams = new LinearLayout.LayoutParams(
                    Utils.getRelativeWidth(800), Utils.getRelativeWidth(60));
            // Weight 1 lets the bar take the width left over by the two time labels, which only
            // wrap their text.
            progressPrams.weight = 1;
            progressPrams.leftMargin = progressPrams.rightMargin = Utils.getRelativeWidth(10);
            progressLL.addView(mProgressSeekBar, progressPrams);

            mDurationTxt = new TextView(mContext);
            mDurationTxt.setTextColor(Color.WHITE);
            mDurationTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(45));
            mDurationTxt.setText(CreateUtils.generateTime(0));
            LinearLayout.LayoutParams durationPrams = new LinearLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            durationPrams.rightMargin = Utils.getRelativeWidth(44);
            progressLL.addView(mDurationTxt, durationPrams);
        }

        mControlView = new UrlImageView(mContext);
        // The play icon starts gone and is shown only by pause.
        mControlView.setVisibility(View.GONE);
        ImageProxy.with(mContext).load(Resource.getImagePath("video_play")).into(mControlView);

        RelativeLayout relativeLayout = new RelativeLayout(mContext);
        relativeLayout.setClipChildren(false);
        relativeLayout.setClipToPadding(false);
        FrameLayout.LayoutParams rlLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The RelativeLayout fills this view so the bar can be pinned to the bottom and the icon
        // placed relative to the bar.
        addView(relativeLayout, rlLayoutParams);
        {
            RelativeLayout.LayoutParams progressLLParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            progressLLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            progressLLParams.bottomMargin = Utils.getRelativeWidth(20);
            relativeLayout.addView(mProgressViewGroup, progressLLParams);

            RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(
                    Utils.getRelativeWidth(190), Utils.getRelativeWidth(190));
            // The ABOVE rule needs the bar group's generated id, which is why progressLL is given
            // an id when it is created.
            controlParams.addRule(RelativeLayout.ABOVE, mProgressViewGroup.getId());
            controlParams.leftMargin = Utils.getRelativeWidth(60);
            controlParams.bottomMargin = Utils.getRelativeWidth(30);
            relativeLayout.addView(mControlView, controlParams);
        }
    }

    public void resetController() {
        // Checks only mProgressViewGroup because initView creates it and mControlView together or
        // not at all.
        if (mProgressViewGroup != null) {
            mProgressViewGroup.setVisibility(INVISIBLE);
            mControlView.setVisibility(View.GONE);
        }
    }

    public void setDuration(int duration) {
        SinkLog.i("MusicPlayController", "setDuration " + duration);
        if (mProgressSeekBar != null) {
            mProgressSeekBar.setMax(duration);
        }
        if (mDurationTxt != null) {
            mDurationTxt.setText(CreateUtils.generateTime(duration));
        }
        // Example: a duration of 0 sets the max and the duration text to 0 but keeps the bar
        // hidden; only a positive value reveals it.
        if (duration > 0 && mProgressViewGroup != null) {
            mProgressViewGroup.setVisibility(VISIBLE);
        }
    }

    @Override
    public void prepare(IMediaPlayer mediaPlayer) {
        // Must come before prepared, which reads the duration from this player; without it
        // prepared does nothing.
        this.mMediaPlayer = mediaPlayer;
        resetController();
    }

    @Override
    public void prepared() {
        SinkLog.i("MusicPlayController", "prepared " + mMediaPlayer);
        if (mMediaPlayer != null) {
            setDuration(mMediaPlayer.getDuration());
        }
    }

    @Override
    public void videoSizeChange(int width, int height) {

    }

    @Override
    public void updateShowProgress(int showProgress) {

    }

    @Override
    public void updateUiByLanguage() {

    }

    @Override
    public void pause() {
        if (mControlView != null) {
            mControlView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void start() {
        if (mControlView != null) {
            mControlView.setVisibility(GONE);
        }
    }

    @Override
    public void startBuffering() {

    }

    @Override
    public void stopBuffering() {

    }

    @Override
    public void startSeek(int targetPosition) {
    }

    @Override
    public void setProgressPosition(int position) {
        if (mProgressSeekBar != null) {
            mProgressSeekBar.setProgress(position);
        }
        if (mPositionTxt != null) {
            mPositionTxt.setText(CreateUtils.generateTime(position));
        }
    }

    @Override
    public int getProgressPosition() {
        // Gives 0 when no bar exists, as for mirror casts; otherwise the bar's progress cast to
        // int.
        return mProgressSeekBar == null ? 0 : (int) mProgressSeekBar.getProgress();
    }

    @Override
    public void stopSeek(int targetPosition) {

    }

    @Override
    public void stop() {

    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Reports every key event as handled without acting on it.
        return true;
    }

    public boolean isClickPlayerStatusView(MotionEvent event) {
        // Hit-tests against the play icon; for mirror casts the icon is null and the result is
        // false.
        return super.isClickPlayerStatusView(event, mControlView);
    }

}
