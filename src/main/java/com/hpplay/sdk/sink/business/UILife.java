/*
 * Process-wide holder of the current playback UI: it keeps the active BusinessEntity and an
 * activity lifecycle state. It forwards playback, display, dialog and picture-in-picture requests
 * to that entity or to its PlayController. Almost every call does nothing, or returns null or -1,
 * while no entity is attached, so callers attach one with setUIEntry before play or show. The
 * finish variants record a finish reason on the controller, finish the entity and drop the
 * reference. mState is written only in play and setState.
 */
package com.hpplay.sdk.sink.business;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.os.Build;
import android.util.Rational;
import android.view.View;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.PhotoView;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.FormatUtils;

public class UILife {
    private static final String TAG = "UILife";
    /**
     * Created lazily by getInstance and cleared by releaseInstance.
     */
    private static UILife sInstance;
    private BusinessEntity mBusinessEntity;
    private View mBackView;
    /**
     * Holds one of the STATE_ constants and starts at STATE_IDLE.
     */
    private int mState = STATE_IDLE;
    /**
     * Set true only when show reaches an entity and set false only when dismiss does; nothing else
     * updates it.
     */
    private boolean isShowing = false;

    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARED = 1;
    public static final int STATE_CREATED = 2;
    public static final int STATE_DESTROYING = 3;
    public static final int STATE_DESTROYED = 4;

    /**
     * finishtype values for finish(int): DEFAULT leaves the controller's finish reason untouched,
     * KEEP_PROTOCOL records FINISH_INTERNAL_CHANGE and BY_SERVER records FINISH_BY_SERVER.
     */
    public static final int FINISH_DEFAULT = 1;
    public static final int FINISH_KEEP_PROTOCOL = 2;
    public static final int FINISH_BY_SERVER = 3;

    private UILife() {
        SinkLog.i(TAG, "UISession");
    }

    /**
     * Both the method and the inner block lock UILife.class, so concurrent first callers still get
     * a single instance.
     */
    public synchronized static UILife getInstance() {
        synchronized (UILife.class) {
            if (sInstance == null) {
                sInstance = new UILife();
            }
        }
        return sInstance;
    }

    public void play(OutParameters info) {
        SinkLog.i(TAG, "play: " + this);
        // The state moves to STATE_CREATED even when the play is ignored because there is no
        // entity or no info.
        mState = STATE_CREATED;
        if (mBusinessEntity != null && info != null) {
            mBusinessEntity.playHole(info);
        } else {
            SinkLog.w(TAG, "ignore play hole");
        }
    }

    public Activity getActivity() {
        return mBusinessEntity != null ? mBusinessEntity.getActivity() : null;
    }

    public View getActivityView() {
        return mBusinessEntity != null ? mBusinessEntity.getRootView() : null;
    }

    public int snapShot() {
        if (mBusinessEntity != null) {
            PlayController controller = mBusinessEntity.getPlayController();
            if (controller != null) {
                return controller.snapShot();
            }
        }
        // -1 means there is no entity or controller to take the snapshot.
        return -1;
    }


    public void finish() {
        SinkLog.i(TAG, "destroy: " + this);
        // The no-argument form finishes with FINISH_KEEP_PROTOCOL, so the controller records
        // FINISH_INTERNAL_CHANGE.
        finish(FINISH_KEEP_PROTOCOL);
    }

    /**
     * 结束生命周期
     */
    public void finish(int finishtype) {
        // Without an entity, only STATE_PREPARED is acted on and becomes STATE_DESTROYED; any
        // other state is left alone. With an entity, an idle or destroyed state leaves both the
        // entity and the state untouched.
        if (mBusinessEntity == null) {
            if (mState == STATE_PREPARED) {
                SinkLog.i(TAG, "destroy STATE_PREPARED");
                setState(STATE_DESTROYED);
            } else {
                SinkLog.i(TAG, "destroy ignore ");
            }
        } else if (mState == STATE_IDLE || mState == STATE_DESTROYED) {
            SinkLog.i(TAG, "destroy ignore, state: " + getState());
        } else {
            SinkLog.i(TAG, "destroy: " + finishtype + " / " + this);
            // The reason must be set before the entity is finished and dropped, because
            // setFinishReason does nothing once mBusinessEntity is null. FINISH_DEFAULT sets no
            // reason.
            if (FINISH_KEEP_PROTOCOL == finishtype) {
                setFinishReason(PlayController.FINISH_INTERNAL_CHANGE);
            } else if (FINISH_BY_SERVER == finishtype) {
                setFinishReason(PlayController.FINISH_BY_SERVER);
            }
            mBusinessEntity.finish();
            // Dropping the reference makes later calls do nothing until setUIEntry attaches a new
            // entity; mState is not changed in this branch.
            mBusinessEntity = null;
        }
    }

    /**
     * 结束生命周期
     */
    public void finish(String key) {
        // Uses the same guards as finish(int) but always records FINISH_INTERNAL_CHANGE and passes
        // the key to the entity. Unlike finish(int), it never moves STATE_PREPARED to
        // STATE_DESTROYED.
        if (mBusinessEntity == null) {
            SinkLog.i(TAG, "destroy ignore");
            return;
        }
        if (mState != STATE_IDLE && mState != STATE_DESTROYED) {
            SinkLog.i(TAG, "destroy key: " + key);
            setFinishReason(PlayController.FINISH_INTERNAL_CHANGE);
            mBusinessEntity.finish(key);
            mBusinessEntity = null;
        } else {
            SinkLog.i(TAG, "destroy ignore, state: " + getState());
        }
    }

    public void setUIEntry(BusinessEntity businessEntity) {
        SinkLog.i(TAG, "setUIEntry: " + this);
        mBusinessEntity = businessEntity;
    }

    public BusinessEntity getUIEntry() {
        return mBusinessEntity;
    }

    public int getState() {
        // Writes a log line on every call, including when the value is only polled.
        SinkLog.i(TAG, "getState mState: " + FormatUtils.formatActivityState(mState) + " :" + this);
        return mState;
    }

    public void setState(int state) {
        SinkLog.i(TAG, "setState from " + FormatUtils.formatActivityState(mState) + " to "
                + FormatUtils.formatActivityState(state) + " :" + this);
        // No transition checks are made: any value is accepted, including ones outside the STATE_
        // constants.
        mState = state;
    }

    public PlayController getPlayController() {
        return mBusinessEntity == null ? null : mBusinessEntity.getPlayController();
    }

    public AbsPlayerView getPlayerView() {
        PlayController controller = getPlayController();
        if (controller == null) {
            return null;
        } else {
            // Returns the same controller player as getVideoMediaPlayer.
            return controller.getVideoMediaPlayer();
        }
    }

    public OutParameters getCurrentPlayerInfo() {
        OutParameters info = null;
        if (mBusinessEntity != null) {
            PlayController controller = mBusinessEntity.getPlayController();
            if (controller != null) {
                info = controller.getPlayInfo();
            }
        }
        return info;
    }

    public AbsPlayerView getVideoMediaPlayer() {
        if (mBusinessEntity != null && mBusinessEntity.getPlayController() != null) {
            return mBusinessEntity.getPlayController().getVideoMediaPlayer();
        }
        return null;
    }

    public PhotoView getPhotoView() {
        PlayController controller = getPlayController();
        if (controller == null) {
            return null;
        } else {
            return controller.getPhotoView();
        }
    }

    public void updateUI(int ui) {
        SinkLog.i(TAG, "updateUI: " + ui);
        if (mBusinessEntity != null) {
            mBusinessEntity.updateUI(ui);
        }
    }

    public void updateDisplayMode(int mode) {
        SinkLog.i(TAG, "updateDisplayMode " + mBusinessEntity);
        if (mBusinessEntity != null) {
            mBusinessEntity.updateDisplayMode(mode);
        }
    }

    public void updateShowProgress(int value) {
        SinkLog.i(TAG, "updateShowProgress " + mBusinessEntity);
        if (mBusinessEntity != null) {
            mBusinessEntity.updateShowProgress(value);
        }
    }

    public void showSurfaceImageSuccess(String key) {
        if (mBusinessEntity == null) {
            SinkLog.w(TAG, "showSurfaceImageSuccess ignore, invalid business");
            return;
        }
        PhotoView photoView = mBusinessEntity.getPhotoView();
        if (photoView == null) {
            SinkLog.w(TAG, "showSurfaceImageSuccess ignore, invalid photoView");
            return;
        }
        photoView.showImageSuccess(key);
    }

    public void showSurfaceImageFailed(String key) {
        if (mBusinessEntity == null) {
            SinkLog.w(TAG, "showSurfaceImageFailed ignore, invalid business");
            return;
        }
        PhotoView photoView = mBusinessEntity.getPhotoView();
        if (photoView == null) {
            SinkLog.w(TAG, "showSurfaceImageFailed ignore, invalid photoView");
            return;
        }
        photoView.showImageFailed(key);
    }

    public void setFinishReason(int reason) {
        // Silently ignored when there is no entity or controller, so callers set the reason before
        // the entity is finished.
        if (mBusinessEntity != null && mBusinessEntity.getPlayController() != null) {
            mBusinessEntity.getPlayController().setFinishReason(reason);
        }
    }

    public void updatePosition(String key, int position) {
        if (mBusinessEntity != null) {
            mBusinessEntity.updatePosition(key, position);
        }
    }

    public void updateMediaAssets() {
        if (mBusinessEntity != null) {
            mBusinessEntity.updateMediaAssets();
        }
    }

    public int setBackView(View view) {
        // Returns 0 on success, and -1 for a null view or for a view already attached to a parent.
        if (view == null) {
            return -1;
        }
        if (view.getParent() != null) {
            SinkLog.i(TAG, "setBackView ignore, view has parent");
            return -1;
        }
        // The view is kept even with no entity attached, so getBackView still returns it; only an
        // entity that is already present receives it at once.
        mBackView = view;
        if (mBusinessEntity != null) {
            mBusinessEntity.addBackView(view);
        }
        return 0;
    }

    public View getBackView() {
        return mBackView;
    }

    @TargetApi(26)
    public void enterPicInPic() {
        // PictureInPictureParams needs API 26, and entering the mode needs an activity from the
        // entity.
        if (Build.VERSION.SDK_INT < 26 || getActivity() == null) {
            return;
        }
        AbsPlayerView player = getVideoMediaPlayer();
        if (player == null) return;
        int videoWidth = player.getVideoWidth();
        int videoHeight = player.getVideoHeight();
        // Without a known video size there is no aspect ratio, so nothing is done.
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        PictureInPictureParams.Builder pipBuilder;
        pipBuilder = new PictureInPictureParams.Builder();
        // The ratio is the raw video size; for example, a 1920x1080 video gives Rational(1920,
        // 1080).
        Rational ratio = new Rational(videoWidth, videoHeight);
        pipBuilder.setAspectRatio(ratio);
        // If the activity is already in picture-in-picture, only the params are updated; otherwise
        // the activity enters the mode with them.
        if (getActivity().isInPictureInPictureMode()) {
            getActivity().setPictureInPictureParams(pipBuilder.build());
        } else {
            getActivity().enterPictureInPictureMode(pipBuilder.build());
        }
    }

    public void quitPicInPic() {
        if (Build.VERSION.SDK_INT < 26 || getActivity() == null) {
            return;
        }
    }

    public void show(Context context) {
        show(context, null, null);
    }

    public void show(Context context, String title, String content) {
        show(context, title, content, null);
    }

    /**
     * title, content and sourceInfo may be null, as the shorter overloads pass them; they reach
     * the entity unchanged.
     */
    public void show(Context context, String title, String content, String sourceInfo) {
        if (mBusinessEntity != null) {
            mBusinessEntity.show(context, title, content, sourceInfo);
            isShowing = true;
        } else {
            SinkLog.w(TAG, "show ignore, invalid BusinessEntity");
        }
    }

    public void dismiss() {
        if (mBusinessEntity != null) {
            SinkLog.i(TAG, "dismiss");
            isShowing = false;
            mBusinessEntity.dismiss();
        } else {
            SinkLog.w(TAG, "dismiss ignore, invalid BusinessEntity");
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    public View getLoadingView() {
        return mBusinessEntity == null ? null : mBusinessEntity.getLoadingView();
    }

    public TextView getTitleView() {
        return mBusinessEntity == null ? null : mBusinessEntity.getTitleView();
    }

    public TextView getContentView() {
        return mBusinessEntity == null ? null : mBusinessEntity.getContentView();
    }

    public View getLogoView() {
        PlayController controller = getPlayController();
        return controller == null ? null : controller.getLogoView();
    }

    public View getMenuView() {
        PlayController controller = getPlayController();
        return controller == null ? null : controller.getMenuView();
    }

    public void showMiCover(Context context) {
        if (mBusinessEntity != null) {
            mBusinessEntity.showMiCover(context);
        }
    }

    public void dismissMiCover(Context context) {
        if (mBusinessEntity != null) {
            mBusinessEntity.dismissMiCover(context);
        }
    }

    public static void releaseInstance() {
        // Only the singleton reference is cleared. The attached entity is neither finished nor
        // detached, and the next getInstance builds a fresh instance in STATE_IDLE.
        sInstance = null;
    }
}
