/*
 * Adapts an app-supplied media controller to the player's controller-view interface. It hosts the
 * app's view at full size, passes each playback event (prepare, prepared, start, pause, buffering,
 * stop, size change) on to that controller, and records the matching status. For URL video casts
 * it also slides the shared logo view in and out, using a delayed handler message to hide it three
 * seconds after start or pause. Seek and progress calls do nothing here.
 */
package com.hpplay.sdk.sink.middleware;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.PlayerPositionReader;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.MusicPlayController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.feature.mediacontroller.IMediaController;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

public class MediaControllerWrapper extends AbsControllerView implements PlayerPositionReader.OnChangeListener {
    private static final String TAG = "MediaControllerWrapper";
    private IMediaController mMediaController;
    private IMediaPlayer mPlayer;
    private Context mContext;
    private OutParameters mPlayInfo;
    private static final int WHAT_HIDE_PROGRESS = 1;
    /**
     * Last status given to changeViewStatus, read only for the transition log.
     */
    private int mViewStatus = 1;
    private static final int SHOW_INTERVAL = 3 * 1000;
    /**
     * Bound to the Looper of the thread that builds the wrapper; the only message it handles hides
     * the logo.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_PROGRESS:
                    hideLogoView();
                    break;
            }
            return false;
        }
    });

    public MediaControllerWrapper(Context context, OutParameters info) {
        super(context, info);
        this.mContext = context;
        this.mPlayInfo = info;
    }

    /**
     * Stores the app controller, which every callback below needs, and adds its view so it fills
     * this layout. Returns false when no controller is registered or it gives no view, so the
     * processor falls back to a built-in view.
     */
    public boolean convertMediaController() {
        mMediaController = Session.getInstance().mAppMediaController;
        if (mMediaController != null) {
            View view = Session.getInstance().mAppMediaController.onCreateView(mContext, CreateUtils.createPlayInfo(mPlayInfo));
            if (view == null) {
                SinkLog.w(TAG, "");
                return false;
            } else {
                SinkLog.i(TAG, "convertMediaController");
                addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return true;
            }
        }
        return false;
    }

    @Override
    public void prepare(IMediaPlayer player) {
        if (mMediaController != null) {
            this.mPlayer = player;
            // Stops the built-in video or music player from reacting to input, so the app
            // controller alone drives it.
            if (player instanceof AbsPlayerView) {
                ((AbsPlayerView) mPlayer).unResponseEvent();
            } else if (player instanceof AudioPlayerWrapper) {
                PlayController controller = UILife.getInstance().getPlayController();
                if (controller == null) {
                    // With no play or music controller this returns before onPrepare, so the app
                    // controller is not told and the status stays as it was.
                    return;
                }
                MusicPlayController musicPlayController = controller.getMusicController();
                if (musicPlayController == null) {
                    return;
                }
                musicPlayController.unResponseEvent();
            }
            mMediaController.onPrepare();
            changeViewStatus(STATUS_PREPARING);
        }
    }

    @Override
    public void prepared() {
        if (mMediaController != null) {
            // Depends on prepare having stored the player, since the duration is read straight
            // from it.
            mMediaController.onPrepared(mPlayer.getDuration());
            changeViewStatus(STATUS_PREPARED);
        }
    }

    @Override
    public void pause() {
        if (mMediaController != null) {
            mMediaController.onPause();
            changeViewStatus(STATUS_PAUSE);
        }
    }

    @Override
    public void start() {
        if (mMediaController != null) {
            mMediaController.onStart();
            changeViewStatus(STATUS_START);
        }
    }

    @Override
    public void startBuffering() {
        if (mMediaController != null) {
            mMediaController.onStartBuffering();
            changeViewStatus(STATUS_LOADING);
        }
    }

    @Override
    public void stopBuffering() {
        if (mMediaController != null) {
            mMediaController.onStopBuffering();
        }
    }

    /**
     * Seek and progress calls are not passed to the app controller and leave the logo as it is.
     */
    @Override
    public void startSeek(int duration) {
    }

    @Override
    public void setProgressPosition(int position) {
    }

    @Override
    public int getProgressPosition() {
        return 0;
    }

    @Override
    public void stopSeek(int position) {
    }

    @Override
    public void stop() {
        if (mMediaController != null) {
            mMediaController.onStop();
            changeViewStatus(STATUS_STOP);
            // Drops a pending delayed hide so it cannot fire after the stop.
            mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        }
    }

    @Override
    public void videoSizeChange(int width, int height) {
        if (mMediaController != null) {
            mMediaController.onVideoSizeChange(width, height);
        }
    }

    @Override
    public boolean handleKeyEvent(KeyEvent event) {
        // Reports every key event as handled without acting on it.
        return true;
    }

    @Override
    public void updateShowProgress(int showProgress) {
    }

    @Override
    public void updateUiByLanguage() {
    }

    private void changeViewStatus(int status) {
        SinkLog.i(TAG, "changeViewStatus status " + formatState(mViewStatus)
                + " to " + formatState(status));
        mViewStatus = status;
        // Only URL casts of video move the logo; other casts, and the preparing and prepared
        // statuses, just record the status.
        if (mPlayInfo.castType == OutParameters.CAST_TYPE_URL && mPlayInfo.mimeType == OutParameters.MIMETYPE_VIDEO) {
            switch (status) {
                // Start and pause slide the logo in and schedule it to hide after SHOW_INTERVAL;
                // loading only restarts that timer; seek shows it and cancels the timer so it
                // stays; stop hides it at once.
                case STATUS_START:
                    showLogoView();
                    hideLogo();
                    break;
                case STATUS_PAUSE:
                    showLogoView();
                    hideLogo();
                    break;
                case STATUS_LOADING:
                    hideLogo();
                    break;
                case STATUS_SEEK:
                    showLogoView();
                    break;
                case STATUS_STOP:
                    hideLogoView();
                    break;
            }
        }
    }

    /**
     * Removing first keeps a single pending hide, so repeated start or pause events push the hide
     * back to three seconds after the latest one.
     */
    private void hideLogo() {
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
        Message message = mHandler.obtainMessage(WHAT_HIDE_PROGRESS);
        mHandler.sendMessageDelayed(message, SHOW_INTERVAL);
    }

    private void hideLogoView() {
        View logoView = UILife.getInstance().getLogoView();
        if (logoView != null) {
            // Moves the logo up by its height plus a relative 23 units, so a 60-pixel logo with a
            // 23-pixel result ends at translation -83.
            transYView(logoView, 0, -logoView.getHeight() - Utils.getRelativeWidth(23));
        }
    }

    private void showLogoView() {
        View logoView = UILife.getInstance().getLogoView();
        if (logoView != null) {
            transYView(logoView, -logoView.getHeight() - Utils.getRelativeWidth(23), 0);
        }
        // Cancelling here keeps a shown logo from being hidden by an older timer.
        mHandler.removeMessages(WHAT_HIDE_PROGRESS);
    }

    /**
     * Animates from the view's current translation to the target over 300 ms.
     */
    private void transYView(View target, float from, float to) {
        target.animate().translationY(to).setDuration(300).start();
    }

    @Override
    public void onChangePosition(int position) {
    }
}
