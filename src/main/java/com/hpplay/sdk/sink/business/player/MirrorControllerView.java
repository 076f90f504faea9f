/*
 * Draws the overlay that sits on top of the mirrored video: a transparent layer with a play/pause
 * status icon, a loading prompt shown through UILife, and a back view that appears on touch and
 * removes itself after three seconds. The player drives it through prepare, start, pause, stop and
 * videoSizeChange. videoSizeChange records where the scaled video sits inside the view, so
 * getCoordRatio can turn touch points into ratios. Each touch goes to one of three event
 * transformers, chosen per event by Parser's touch event type, and keys are forwarded as remote
 * control events to the source.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.IView;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.remoteevent.RemoteEventController;
import com.hpplay.sdk.sink.reversecontrol.ReverseController;
import com.hpplay.sdk.sink.reversecontrol.transformer.RawEventTransformer;
import com.hpplay.sdk.sink.reversecontrol.transformer.ScaleAndRawEventTransformer;
import com.hpplay.sdk.sink.reversecontrol.transformer.WrapEventTransformer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.math.BigDecimal;

public class MirrorControllerView extends AbsControllerView implements IView {
    private static final String TAG = "MirrorControllerView";
    private Context mContext;
    private OutParameters mPlayInfo;
    private ImageView mPlayerStatusView;
    private String mPreImg = "";

    /**
     * Size of this view, taken from getWidth/getHeight at each videoSizeChange.
     */
    private int mSinkWidth;
    private int mSinkHeight;

    /**
     * Size of the area the video actually fills inside the view after scaling, used as the
     * denominator in getCoordRatio.
     */
    private int mSourceWidth;
    private int mSourceHeight;

    private RawEventTransformer mRawEventTransformer;
    private WrapEventTransformer mWrapEventTransformer;
    private ScaleAndRawEventTransformer mScaleAndRawEventTransformer;

    /**
     * Letterbox offsets that centre the video area in the view; for example, a 607-wide video in a
     * 1920-wide view gives (1920 - 607) / 2 = 656.
     */
    private int wMargin;
    private int hMargin;

    /**
     * Runs on the main looper so the back view is removed on the UI thread. The removal happens
     * only if UILife still has both a back view and an entry at that moment.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case WHAT_HIDE_BACK_VIEW:
                    View backView = UILife.getInstance().getBackView();
                    BusinessEntity entry = UILife.getInstance().getUIEntry();

                    if (backView != null && entry != null) {
                        entry.removeBackView(backView);
                    }
                    break;
            }
            return false;
        }
    });
    private static final int WHAT_HIDE_BACK_VIEW = 1;
    private static final int SHOW_INTERVAL = 3000;

    /**
     * init runs before the transformers are built, and each transformer receives this view, so the
     * view tree exists by the time they are created.
     */
    public MirrorControllerView(Context context, OutParameters info) {
        super(context, info);
        mPlayInfo = info;
        init(context);
        mRawEventTransformer = new RawEventTransformer(context, this, info);
        mWrapEventTransformer = new WrapEventTransformer(context, this, info);
        mScaleAndRawEventTransformer = new ScaleAndRawEventTransformer(context, this, info);
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        mContext = context;
        makeView(context);
        // Schedules the first hide of the back view three seconds after the overlay is created.
        mHandler.sendEmptyMessageDelayed(WHAT_HIDE_BACK_VIEW, SHOW_INTERVAL);
    }

    @Override
    public void prepare(IMediaPlayer player) {
        SinkLog.i(TAG, "prepare");
        // The loading prompt is optional and controlled by a cloud switch; stop or the first
        // videoSizeChange dismisses it.
        if (Switch.getInstance().isMirrorLoadingEnable()) {
            showLoadingView();
        }
    }

    @Override
    public void prepared() {
        SinkLog.i(TAG, "prepared");
    }

    @Override
    public void start() {
        SinkLog.i(TAG, "start");
        // On devices where Feature.isLETV() is true, the background is cleared while playing and
        // set back to black in stop.
        if (Feature.isLETV()) {
            setBackgroundColor(Color.TRANSPARENT);
        }
        hideStatusView();
    }

    @Override
    public void pause() {
        SinkLog.i(TAG, "pause");
        showStatusView();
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

    }

    @Override
    public int getProgressPosition() {
        return 0;
    }

    @Override
    public void stopSeek(int targetPosition) {
    }

    @Override
    public void stop() {
        SinkLog.i(TAG, "stop");
        if (Feature.isLETV()) {
            setBackgroundColor(Color.BLACK);
        }
        hideLoadingView();
    }

    @Override
    public void videoSizeChange(int width, int height) {

        // The view size is read at call time, so values are only meaningful after layout; with an
        // unlaid-out view both are 0.
        mSinkWidth = getWidth();
        mSinkHeight = getHeight();
        int displayWidth = 0;

        // The orientation passed to BuUtils comes from the view's shape, not the video's. Only a
        // two-element result is trusted, and element 0 is taken as the display width.
        boolean isVertical = mSinkWidth < mSinkHeight;
        int[] screenOrigin = BuUtils.convertVideoSize(isVertical, width, height, mPlayInfo);

        if (screenOrigin != null && screenOrigin.length == 2) {
            displayWidth = screenOrigin[0];
            SinkLog.i(TAG, "videoSizeChange displayWidth " + width + " height " + height);
        }
        // Landscape source on a view shorter than the screen: use the converted display width
        if (getHeight() < Utils.SCREEN_HEIGHT && width > height && displayWidth > 0) {
            mSourceWidth = displayWidth;
            mSourceHeight = mSinkHeight;
        } else {
            // Fit the video into the view while keeping its aspect ratio
            float scale = (float) mSinkHeight / height;
            mSourceWidth = (int) (width * scale);
            if (mSourceWidth > mSinkWidth) {
                mSourceWidth = mSinkWidth;
                scale = (float) mSinkWidth / width;
                mSourceHeight = (int) (height * scale);
            } else {
                mSourceHeight = mSinkHeight;
            }
        }
        wMargin = (mSinkWidth - mSourceWidth) / 2;
        hMargin = (mSinkHeight - mSourceHeight) / 2;

        SinkLog.i(TAG, "videoSizeChange width " + mSourceWidth + " height " + mSourceHeight + " mVideoWidth " + mSinkWidth + " mVideoHeight " + mSinkHeight);
        SinkLog.i(TAG, "wMargin " + wMargin + " hMargin " + hMargin);
        // The first size change means frames are arriving, so the loading prompt is dismissed here
        // as well as in stop.
        hideLoadingView();
    }

    @Override
    public void updateShowProgress(int type) {
        SinkLog.i(TAG, "updateShowProgress");
    }

    @Override
    public void updateUiByLanguage() {
        // Texts are refreshed only while the prompt is visible. The menu hint is rewritten only
        // when the set switch is on, matching how showLoadingView built it.
        if (UILife.getInstance().isShowing()) {
            if (Switch.getInstance().isMirrorSetEnable()) {
                UILife.getInstance().getContentView().setText(Resource.getString("player_loading_tip_menu"));
            }
            UILife.getInstance().getTitleView().setText(Resource.getString("player_loading_tip_casting"));
        }
    }

    private void showLoadingView() {
        SinkLog.i(TAG, "showLoadingView");
        // A null content leaves the prompt with the title only when the menu hint is switched off.
        String content = null;
        if (Switch.getInstance().isMirrorSetEnable()) {
            content = Resource.getString("player_loading_tip_menu");
        }
        UILife.getInstance().show(mContext, Resource.getString("player_loading_tip_casting"), content);

    }

    private void hideLoadingView() {
        SinkLog.i(TAG, "hideLoadingView");
        UILife.getInstance().dismiss();
    }


    @Override
    public ViewGroup makeView(Context context) {
        // Fills the parent and refuses focus, so key handling stays with whoever routes keys to
        // handleKeyEvent.
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setFocusable(false);
        setFocusableInTouchMode(false);

        RelativeLayout videoHintLayout = new RelativeLayout(context);
        videoHintLayout.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams videoHintLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        videoHintLayout.setLayoutParams(videoHintLayoutParams);
        addView(videoHintLayout);

        // Play/pause status icon at the bottom left
        mPlayerStatusView = new ImageView(context);
        mPlayerStatusView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPlayerStatusView.setFocusable(false);
        mPlayerStatusView.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams tvlp = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(96), Utils.getRelativeWidth(96));
        tvlp.leftMargin = Utils.getRelativeWidth(44);
        tvlp.bottomMargin = Utils.getRelativeWidth(31);

        tvlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoHintLayout.addView(mPlayerStatusView, tvlp);
        // Starts invisible; pause makes it visible and slides it into place, and start slides it
        // down out of view.
        mPlayerStatusView.setVisibility(View.INVISIBLE);
        mPreImg = "video_play";
        ImageProxy.with(mContext).load(Resource.getImagePath(mPreImg)).noFade().into(mPlayerStatusView);
        return this;
    }


    @Override
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        // Every key is forwarded to the source device, keyed by the source's uid, and consumed by
        // returning true.
        RemoteEventController.getInstance().sendRemoteControlEvent(mPlayInfo.sourceUid, keyEvent.getKeyCode(), keyEvent.getAction());
        return true;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Type 0 selects the raw transformer and type 1 the wrap transformer; any other value
        // falls back to the scale-and-raw transformer.
        int type = Parser.getInstance().getTouchEventType();

        if (type == 0) {
            mRawEventTransformer.transform(event);
        } else if (type == 1) {
            mWrapEventTransformer.transform(event);
        } else {
            mScaleAndRawEventTransformer.transform(event);
        }

        // On touch down, show the back view and schedule hiding it again
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // If the back view is already attached, the pending hide is cancelled. Otherwise it is
            // attached through the UI entry. Either way a new three-second hide is scheduled, so
            // each touch down extends its visibility.
            if (UILife.getInstance().getBackView() != null) {
                View backView = UILife.getInstance().getBackView();
                if (backView.getParent() != null) {
                    mHandler.removeMessages(WHAT_HIDE_BACK_VIEW);
                } else {
                    if (UILife.getInstance().getUIEntry() != null) {
                        UILife.getInstance().getUIEntry().addBackView(UILife.getInstance().getBackView());
                    }
                }
                mHandler.sendEmptyMessageDelayed(WHAT_HIDE_BACK_VIEW, SHOW_INTERVAL);
            }
        }

        // A tap release opens the settings tip only when reverse control is not running, because
        // otherwise taps belong to the source device.
        if (!ReverseController.getInstance().isStartReverseServer() && action == MotionEvent.ACTION_UP) {
            SinkLog.i(TAG, "onTouchEvent,mirror single click");
            PlayController controller = UILife.getInstance().getPlayController();
            if (controller != null && controller.getMirrorTipView() != null) {
                controller.getMirrorTipView().showSetView();
            }
        }
        // Always consumes the event so the whole gesture keeps coming to this view.
        return true;
    }

    // Maps a touch point to its position within the displayed video, as ratios from 0 to 1
    public float[] getCoordRatio(float x, float y) {
        float xRatio = 0;
        float yRatio = 0;
        // Points in the left or right margin, or exactly on the video's left edge, give 0 for that
        // axis. For example, x = 700 with wMargin 656 and width 607 gives 44/607 ≈ 0.072.
        if ((x - wMargin) > 0 && (x - wMargin) <= mSourceWidth)
            xRatio = (x - wMargin) / mSourceWidth;
        if ((y - hMargin) > 0 && (y - hMargin) <= mSourceHeight)
            yRatio = (y - hMargin) / mSourceHeight;
        return new float[]{xRatio, yRatio};
    }

    private void showStatusView() {
        // The null check only guards calls made before makeView has built the icon.
        if (mPlayerStatusView == null) {
            SinkLog.i(TAG, "showPauseView mPlayerStatusView is null");
        } else {
            mPlayerStatusView.setVisibility(VISIBLE);
            // Translation 0 puts the icon back at its laid-out position above the bottom margin.
            transYView(mPlayerStatusView, mPlayerStatusView.getY(), 0);
        }
    }

    private void hideStatusView() {
        if (mPlayerStatusView == null) {
            SinkLog.i(TAG, "hideStatusView mPlayerStatusView is null");
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPlayerStatusView.getLayoutParams();
            // Pushing the icon down by its height plus its bottom margin moves it fully below the
            // parent's bottom edge. Before layout, the height is 0 and only the margin is used.
            int current = mPlayerStatusView.getHeight() + lp.bottomMargin;
            transYView(mPlayerStatusView, mPlayerStatusView.getY(), current);
        }
    }

    private static final int animTime = 300;

    private void transYView(View view, float yFrom, float yTo) {
        float y = view.getTranslationY();
        BigDecimal current = BigDecimal.valueOf(y);
        BigDecimal target = BigDecimal.valueOf(yTo);

        // BigDecimal compares the current and target translation exactly, so repeated show or hide
        // calls at the same target return early instead of restarting the 300 ms animation.
        if (current.compareTo(target) == 0) {
            return;
        }
        view.animate().translationY(yTo).setDuration(animTime).start();
    }
}
