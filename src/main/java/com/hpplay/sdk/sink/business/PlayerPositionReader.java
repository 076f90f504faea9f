/*
 * Polls a media player's position once a second on the main thread, passes each reading to the
 * registered listeners, and performs a one-time seek past a configured intro and outro. startRead
 * cancels any running poll, posts the polling runnable and loads begin and end offsets from
 * PlayerSetting when its URL id matches the play info. setPlayer must supply a player first, or
 * polling ends on its first run; stopRead removes the pending runnable.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时读取播放器进度，并刷新各个进度条
 */
public class PlayerPositionReader {

    private final String TAG = "PlayerPositionReader";
    private Handler mHandler;
    private IMediaPlayer mPlayer;
    private List<OnChangeListener> mListenerList = new ArrayList<>();
    private int mLastPosition = 0;
    private int mDuration = 0;
    private static final int UPDATE_INTERVAL = 1 * 1000;//进度条更新

    /**
     * Offsets in the player's position units; a value of 0 or less turns that skip off.
     */
    private int mBeginPosition = -1;//设置开始位置
    private int mEndPosition = -1;//结束位置
    /**
     * Never reset in this class, so each skip happens at most once per instance.
     */
    private boolean mHasSkipBegin = false;//是否启动播放时快进过视频
    private boolean mHasSkipEnd = false;//是否快进过视频

    public PlayerPositionReader() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setPlayer(IMediaPlayer player) {
        this.mPlayer = player;
    }

    public void startRead(OutParameters playInfo) {
        SinkLog.i(TAG, "startRead");
        stopRead();
        mHandler.post(mPositionRunnable);
        // Loaded after posting; when startRead runs on the main thread the first poll still sees
        // these values, since the runnable cannot run before startRead returns.
        updateBeginAndEndPos(playInfo);
    }

    public void stopRead() {
        SinkLog.i(TAG, "stopRead");
        mHandler.removeCallbacks(mPositionRunnable);
    }

    public void updatePosition(int position) {
        // Iterates the live list, so adding or removing a listener inside onChangePosition would
        // throw ConcurrentModificationException.
        List<OnChangeListener> list = mListenerList;
        for (OnChangeListener listener : list) {
            if (listener != null) {
                listener.onChangePosition(position);
            }
        }
    }

    public void addListener(OnChangeListener listener) {
        if (listener != null) {
            mListenerList.add(listener);
        }
    }

    public void removeListener(OnChangeListener listener) {
      try {
          mListenerList.remove(listener);
      }catch (Exception e){
          SinkLog.w(TAG,e);
      }
    }

    public void clearListener() {
        if (mListenerList != null) {
            mListenerList.clear();
        }
    }

    // 每秒读取播放进度
    private Runnable mPositionRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the polling loop; startRead must be called again.
            if (mPlayer == null) {
                SinkLog.w(TAG, "mPlayer is null,stop");
                return;
            }
            mLastPosition = mPlayer.getCurrentPosition();
            updatePosition(mLastPosition);
            // Duration is read until the player reports a positive value, then kept.
            if (mDuration <= 0) {
                mDuration = mPlayer.getDuration();
            }
            try {
                // Example: begin 90000 and position 2000 seeks once to 90000.
                if (!mHasSkipBegin && mBeginPosition > 0 && mLastPosition < mBeginPosition) {
                    mHasSkipBegin = true;
                    mPlayer.seekTo(mBeginPosition);
                    SinkLog.i(TAG, "skip video begin:" + mLastPosition + "/" + mDuration);
                } else if (!mHasSkipEnd && mEndPosition > 0 && mDuration > 0 && mLastPosition >= mDuration - mEndPosition) {
                    mHasSkipEnd = true;
                    SinkLog.i(TAG, "skip video end:" + mLastPosition + "/" + mDuration);
                    mPlayer.seekTo(mDuration);
                }
            } catch (Exception e) {
                SinkLog.w(TAG, "skip e:" + e.getMessage());
            }
            // Reposting after the work means the interval runs from the end of each poll.
            mHandler.postDelayed(this, UPDATE_INTERVAL);
        }
    };

    public int getLastPosition() {
        return mLastPosition;
    }

    public void updateBeginAndEndPos(OutParameters info) {
        PlayerSetting setting = PlayerSetting.getInstance();
        // Offsets change only when the stored URL id matches this cast; otherwise earlier values
        // stay.
        if (info != null && !TextUtils.isEmpty(setting.getUrlID()) && setting.getUrlID().equals(info.urlID)) {
            mBeginPosition = setting.getVideoBegin();
            mEndPosition = setting.getVideoEnd();
        }
    }

    public int getDuration() {
        return mDuration;
    }

    public interface OnChangeListener {
        void onChangePosition(int newPosition);
    }
}
