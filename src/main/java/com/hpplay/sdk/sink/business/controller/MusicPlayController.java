/*
 * Shows a full-screen music player: a background image, a round album cover, title and artist
 * text, and a media-controller overlay bound to an audio player. Incoming OutParameters go through
 * setPlayInfo and updateMediaAssetsUI into the cover and text views. Player callbacks arrive
 * through setPosition, setDuration and updateUI. Touch and D-pad seek gestures come in through the
 * OnSeekListener methods. Those methods share mPosition, mDuration, mSeekPosition and isSeeking,
 * so position reports stop while a seek is in progress and the chosen target is applied when the
 * seek ends. A Handler created in setPlayInfo delays closing the UI, and release removes it.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.business.ExternalPlayerControl;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsAudioPlayer;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsSeekCalculator;
import com.hpplay.sdk.sink.business.player.AudioControllerView;
import com.hpplay.sdk.sink.business.player.AudioPlayerWrapper;
import com.hpplay.sdk.sink.business.view.OnSeekListener;
import com.hpplay.sdk.sink.business.view.SeekRelativeLayout;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.business.widget.ProgressView;
import com.hpplay.sdk.sink.business.widget.UrlImageView;
import com.hpplay.sdk.sink.business.widget.UrlRoundImageView;
import com.hpplay.sdk.sink.cloud.CastDataReport;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.middleware.MediaControllerProcessor;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageCreator;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.io.File;

public class MusicPlayController extends SeekRelativeLayout implements OnSeekListener {
    private final String TAG = "MusicPlayController";
    /**
     * Overlay built per play info by MediaControllerProcessor; it is replaced on each setPlayInfo
     * call and stays null until the first one.
     */
    private AbsControllerView mMediaController;

    private final int WHAT_FINISH_UI = 1;
    private Context mContext;

    /**
     * Zero or less means the duration is not yet known; seeking is refused in that state.
     */
    private int mDuration = 0;
    /**
     * Last position reported through setPosition; it is left unchanged while isSeeking is true, so
     * onSeekX measures drag offsets from the position at the start of the seek.
     */
    private int mPosition = 0;
    private boolean isSeeking = false;
    private AbsSeekCalculator mSeekCalculator;
    /**
     * Target position computed by the seek handlers and passed to seekTo in onSeekEnd;
     * resetController sets it back to 0.
     */
    private int mSeekPosition = 0;

    private RelativeLayout mMusicLayout;
    private ImageView mBgView;
    private UrlRoundImageView mAlbumCoverView, mAlbumCoverView2;
    private TextView mTitleView;
    private TextView mArtistView;
    private TextView mPositionTxt;
    private TextView mDurationTxt;
    private ImageView mControlView;
    private ProgressView mProgressSeekBar;
    private View mProgressViewGroup;
    private AbsAudioPlayer mMediaPlayer;

    private Handler mHandler;

    private OutParameters mPlayInfo;

    private boolean isLandscapeUI = true;

    /**
     * Lets the first selectLandscapeOrPortraitUI call build the views even when the orientation
     * matches the default of isLandscapeUI.
     */
    private boolean isFirstInitUI = true;
    private DanmakuController mDanmakuController;

    public MusicPlayController(Context context) {
        this(context, null);
    }

    public MusicPlayController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicPlayController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The calculator comes from Custom, so the D-pad step size can differ per build.
        mSeekCalculator = Custom.getSeekCalculator();
        init();
        setOnSeekListener(this);
    }

    private void init() {
        SinkLog.i(TAG, "init");
        setClickable(true);
        mMusicLayout = new RelativeLayout(mContext);
        addView(mMusicLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        selectLandscapeOrPortraitUI(DeviceUtils.getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE);
        mMediaPlayer = AudioPlayerWrapper.getInstance();
        // Hides the music layout behind the loading UI until the shared player reports that it has
        // started.
        toggleLoading();
    }

    private void selectLandscapeOrPortraitUI(boolean isLandscape) {
        SinkLog.i(TAG, "selectLandscapeOrPortraitUI:" + isLandscape);
        // Later calls rebuild the views only when the orientation actually changes.
        if (!isFirstInitUI && isLandscape == isLandscapeUI) {
            SinkLog.i(TAG, "selectLandscapeOrPortraitUI ,repeat select");
            return;
        }
        SinkLog.i(TAG, "selectLandscapeOrPortraitUI isLandscape=" + isLandscape);
        isLandscapeUI = isLandscape;
        // Views are recreated rather than reused, so the play info has to be applied again
        // afterwards.
        mMusicLayout.removeAllViews();
        initView();
        if (mPlayInfo != null) {
            updateMediaAssetsUI(mPlayInfo);
        }
        isFirstInitUI = false;
    }

    private void refreshUI() {
        SinkLog.i(TAG, "refreshUI ");
        if (mMusicLayout != null) {
            mMusicLayout.removeAllViews();
        }
        initView();
        if (mPlayInfo != null) {
            updateMediaAssetsUI(mPlayInfo);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Updates the screen width used by Utils.getRelativeWidth and by the drag-to-seek math
        // before the layout is rebuilt at the new size.
        Utils.updateScreenWidth(w, h);
        // Rebuilds on every size change without comparing sizes; the new cover views carry no
        // stored URL, so the album art loads again.
        refreshUI();
    }

    /**
     * Builds the view tree in z-order: background, two stacked cover views, the album ring drawn
     * over them, then artist text above the ring and title text above the artist. It leaves
     * mAlbumCoverView visible with the default album image and mAlbumCoverView2 invisible, which
     * is the starting state loadAlbumView expects.
     */
    private void initView() {
        ImageView bgView = new ImageView(mContext);
        mMusicLayout.addView(bgView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mBgView = bgView;
        bgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // On rotated-screen devices the background is set directly as a drawable; otherwise it is
        // loaded into the ImageView through the image proxy.
        if (BuUtils.isTclRotateScreen()){
            Utils.setBackgroundDrawable(bgView, Resource.getImageDrawable("music_bg"));
        } else {
            ImageProxy.with(mContext).load(Resource.getImagePath("music_bg")).into(bgView);
        }

        mAlbumCoverView = new UrlRoundImageView(mContext);
        // A radius of 360 is larger than half the 354-unit side, so the cover is drawn as a
        // circle.
        mAlbumCoverView.setRadius(360);
        mAlbumCoverView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams albumCoverParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(354), Utils.getRelativeWidth(354));
        albumCoverParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mMusicLayout.addView(mAlbumCoverView, albumCoverParams);

        mAlbumCoverView2 = new UrlRoundImageView(mContext);
        mAlbumCoverView2.setRadius(360);
        mAlbumCoverView2.setId(Utils.generateViewId());
        // Uses the same layout params as the first cover, so both covers sit exactly on top of
        // each other for the cross-swap.
        mMusicLayout.addView(mAlbumCoverView2, albumCoverParams);
        //设置该组件默认不可见
        mAlbumCoverView2.setVisibility(INVISIBLE);
        loadDefaultView();

        ImageView albumBg = new ImageView(mContext);
        albumBg.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams albumBgParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(538), Utils.getRelativeWidth(538));
        albumBgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The 538-unit ring is larger than the 354-unit cover and is added after it, so it frames
        // the cover from on top.
        ImageProxy.with(mContext).load(Resource.getImagePath("music_album_bg")).into(albumBg);
        mMusicLayout.addView(albumBg, albumBgParams);

        mArtistView = createTextView("", Utils.getRelativeWidth(34),
                Color.parseColor("#CDFFFFFF"), 12);
        mArtistView.setMaxLines(2);
        mArtistView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mArtistView.setId(Utils.generateViewId());
        RelativeLayout.LayoutParams artistParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        artistParams.addRule(RelativeLayout.ABOVE, albumBg.getId());
        artistParams.addRule(CENTER_HORIZONTAL);
        artistParams.bottomMargin = Utils.getRelativeWidth(44);
        mMusicLayout.addView(mArtistView, artistParams);

        mTitleView = createTextView(Resource.getString("media_default_title"), Utils.getRelativeWidth(48),
                Color.WHITE, 12);
        mTitleView.setSingleLine();
        // A marquee only scrolls on a single-line TextView that is selected, hence setSingleLine
        // and setSelected(true); -1 makes it repeat forever.
        mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        mTitleView.setMarqueeRepeatLimit(-1);
        mTitleView.setSelected(true);
        mTitleView.setFocusable(true);
        mTitleView.setFocusableInTouchMode(true);
        mTitleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ABOVE, mArtistView.getId());
        params.bottomMargin = Utils.getRelativeWidth(14);
        mMusicLayout.addView(mTitleView, params);
    }

    /**
     * The size is applied in raw pixels, because callers pass values already scaled by
     * Utils.getRelativeWidth. Setting min and max ems to the same value fixes the width at that
     * many ems, so longer text wraps or scrolls instead of widening the view.
     */
    private TextView createTextView(String text, float size, int color, int ems) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        textView.setTextColor(color);
        textView.setMinEms(ems);
        textView.setMaxEms(ems);
        return textView;
    }

    public void setDanmakuController(DanmakuController controller) {
        mDanmakuController = controller;
    }

    /**
     * For PROTOCOL_LELINK_FP the album art is loaded as a local file and may arrive apart from the
     * text. Every other protocol treats the art URI as a network address and updates art and text
     * together.
     */
    public void updateMediaAssetsUI(OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "updateMediaAssetsUI playInfo is null");
            return;
        }
        SinkLog.i(TAG, "updateMediaAssetsUI playInfo:" + playInfo);
        if (playInfo.protocol == Bridge.PROTOCOL_LELINK_FP) {
            updateLelinkFPMediaAssets(playInfo);
            return;
        }
        loadAlbumView(playInfo.mediaAlbumArtURI, true);
        loadMediaAssets(playInfo.mediaTitle, getArtist(playInfo));
    }

    private void updateLelinkFPMediaAssets(OutParameters playInfo) {
        SinkLog.i(TAG, "updateLelinkFPMediaAssets");
        // The what field selects a partial update: art only, text only, or both when it is neither
        // value.
        if (playInfo.what == Bridge.WHAT_LELINK_FP_ALBUM_URL) {
            loadAlbumView(playInfo.mediaAlbumArtURI, false);
        } else if (playInfo.what == Bridge.WHAT_MEDIA_ASSETS) {
            loadMediaAssets(playInfo.mediaTitle, getArtist(playInfo));
        } else {
            loadAlbumView(playInfo.mediaAlbumArtURI, false);
            loadMediaAssets(playInfo.mediaTitle, getArtist(playInfo));
        }
    }

    /**
     * For PROTOCOL_LELINK_FP a blank artist falls back to the album name. If both are blank, or
     * for any other protocol, mediaArtist is returned as it is, possibly null.
     */
    private String getArtist(OutParameters playInfo) {
        if (playInfo == null) {
            return null;
        }
        if (playInfo.protocol == Bridge.PROTOCOL_LELINK_FP) {
            if (!isTrimEmpty(playInfo.mediaArtist)) {
                return playInfo.mediaArtist;
            } else if (!isTrimEmpty(playInfo.mediaAlbum)) {
                return playInfo.mediaAlbum;
            }
        }
        return playInfo.mediaArtist;
    }

    private void loadAlbumView(String mediaAlbumArtURI, final boolean net) {
        //为了保障切歌时动画切换的效果，我们通过两个imageView交替加载专辑图来实现此目的
        //根据图片请求的地址是否一致作为是否切换歌曲的依据
        if (mAlbumCoverView == null || mAlbumCoverView2 == null) {
            SinkLog.w(TAG, "loadAlbumView ignore");
            return;
        }
        // Whichever cover is visible holds the current URL. If both were visible, the second one's
        // URL wins because it is checked last.
        String preAlbumUrl = null;
        if (mAlbumCoverView.getVisibility() == VISIBLE) {
            preAlbumUrl = mAlbumCoverView.getUrl();
        }
        if (mAlbumCoverView2.getVisibility() == VISIBLE) {
            preAlbumUrl = mAlbumCoverView2.getUrl();
        }
        // A repeated URL, including null after an earlier null, is skipped. This avoids reloading
        // and replaying the swap for the same song.
        if (TextUtils.equals(mediaAlbumArtURI, preAlbumUrl)) {
            SinkLog.i(TAG, "loadAlbumView ignore, same album url");
            return;
        }

        UrlImageView showView = null;
        UrlImageView dismissView = null;
        // The hidden cover receives the new image; the visible one is hidden only once the load
        // succeeds, so the old art stays on screen until then.
        if (mAlbumCoverView.getVisibility() != VISIBLE) {
            showView = mAlbumCoverView;
            dismissView = mAlbumCoverView2;
        } else if (mAlbumCoverView2.getVisibility() != VISIBLE) {
            showView = mAlbumCoverView2;
            dismissView = mAlbumCoverView;
        }
        final UrlImageView finalShowView = showView;
        final UrlImageView finalDismissView = dismissView;

        if (!TextUtils.isEmpty(mediaAlbumArtURI)) {
            ImageCreator imageCreator = ImageProxy.with(mContext);
            if (net) {
                imageCreator = imageCreator.load(mediaAlbumArtURI);
            } else {
                // When net is false the URI is read as a local file path rather than a URL.
                imageCreator = imageCreator.load(new File(mediaAlbumArtURI));
            }
            imageCreator.into(finalShowView, new Callback() {

                @Override
                public void onSuccess() {
                    // The URL is recorded only on success, so a failed load leaves the previous
                    // URL in place and the same address can be tried again later.
                    finalShowView.setVisibility(VISIBLE);
                    finalDismissView.setVisibility(INVISIBLE);
                    finalShowView.setUrl(mediaAlbumArtURI);
                }

                @Override
                public void onError() {
                    // On failure the default album image goes into whichever cover is currently
                    // visible, not into the view that failed.
                    loadDefaultView();
                }
            });
        } else {
            SinkLog.i(TAG, "loadAlbumView invalid input, load default album");
            loadDefaultView();
        }
    }

    private void loadDefaultView() {
        if (mContext == null || mAlbumCoverView == null) {
            SinkLog.w(TAG, "loadDefaultView ignore, " + mContext + "/" + mAlbumCoverView);
            return;
        }
        UrlImageView showView = null;
        // Targets the visible cover. Right after initView that is mAlbumCoverView, because
        // mAlbumCoverView2 starts invisible.
        if(mAlbumCoverView.getVisibility() == VISIBLE){
            showView = mAlbumCoverView;
        }else if(mAlbumCoverView2.getVisibility() == VISIBLE){
            showView = mAlbumCoverView2;
        }
        ImageProxy.with(mContext).load(Resource.getImagePath("music_default_album")).into(showView);
    }

    private void loadMediaAssets(String title, String artist) {
        if (mTitleView != null) {
            // A new title clears the artist first, so an old artist never remains under a new
            // song. Example: the title changes from "A" to "B" with a null artist, and the artist
            // line ends up blank.
            if (!TextUtils.equals(title, mTitleView.getText())) {
                SinkLog.i(TAG, "loadMediaAssets change title, reset artist");
                if (mArtistView != null) {
                    mArtistView.setText("");
                }
            }
            // Blank titles, including the literal text "null", show the default title resource
            // instead.
            if (!isTrimEmpty(title)) {
                if (!TextUtils.equals(mTitleView.getText(), title)) {
                    mTitleView.setText(title);
                }
            } else {
                mTitleView.setText(Resource.getString("media_default_title"));
            }
        }
        // An artist that is empty or a single space leaves the artist line as it was, which after
        // a title change means blank.
        if (mArtistView != null && !TextUtils.isEmpty(artist) && !artist.equals(" ")) {
            mArtistView.setText("— " + artist + " —");
        }
    }

    private boolean isTrimEmpty(String s) {
        // Treats null, whitespace-only strings and the text "null" in any letter case as empty.
        return s == null || s.trim().length() == 0 || "null".equalsIgnoreCase(s);
    }

    /**
     * The loading UI and the music layout are shown exclusively: the layout becomes visible only
     * when a player exists and reports isStarted.
     */
    private void toggleLoading() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isStarted()) {
                SinkLog.i(TAG, "toggleLoading loading dismiss");
                UILife.getInstance().dismiss();
                mMusicLayout.setVisibility(VISIBLE);
            } else {
                SinkLog.i(TAG, "toggleLoading loading show");
                UILife.getInstance().show(mContext);
                mMusicLayout.setVisibility(INVISIBLE);
            }
        } else {
            SinkLog.i(TAG, "toggleLoading loading show 2");
            UILife.getInstance().show(mContext);
            mMusicLayout.setVisibility(INVISIBLE);
        }
    }

    public void resetController(OutParameters newPlayInfo) {
        // For the same play URL, progress and the overlay are kept; the player reference is only
        // dropped and fetched again so this view is registered with it again.
        if (mPlayInfo != null && newPlayInfo != null
                && TextUtils.equals(mPlayInfo.getPlayUrl(), newPlayInfo.getPlayUrl())) {
            SinkLog.i(TAG, "resetController ignore, same url");
            mMediaPlayer = null;
            getAudioMediaPlayer();
            return;
        }
        SinkLog.i(TAG, "resetController " + mMediaController);
        // Duration is set to 0 so the next positive duration from the player triggers
        // mMediaController.prepared() again.
        setDuration(0);
        setPosition(0);
        if (mMediaController != null) {
            // Prepares the current overlay with the player held before the reference is cleared on
            // the lines below.
            mMediaController.prepare(mMediaPlayer);
        }
        mSeekPosition = 0;
        mMediaPlayer = null;
        getAudioMediaPlayer();
    }

    public void setPlayInfo(OutParameters playInfo) {
        SinkLog.i(TAG, "setPlayInfo playInfo:  " + playInfo);
        // Order matters: mPlayInfo must be stored before MediaControllerProcessor reads it, and
        // the old overlay is removed before the new one is added.
        CastDataReport.reportPlayerInit(playInfo);
        mPlayInfo = playInfo;
        updateMediaAssetsUI(playInfo);
        // Assumes a non-null playInfo; getKey is called on it directly.
        ExternalPlayerControl.getInstance().completeTask(playInfo.getKey());

        if (mMediaController != null && mMediaController.getParent() != null) {
            try {
                removeView(mMediaController);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        mMediaController = MediaControllerProcessor.getMediaController(mContext, mPlayInfo);
        mMediaController.prepare(mMediaPlayer);
        // Resets duration so the new overlay receives prepared() once the player reports a
        // positive duration.
        setDuration(0);
        addView(mMediaController, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // Pending finish messages on the old handler are cancelled, so a delayed close scheduled
        // for the previous media does not close the UI for the new one.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_FINISH_UI);
        }
        mHandler = null;
        // Handler(Callback) binds to the calling thread's Looper, so setPlayInfo must run on a
        // thread that has one, normally the main thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean handle = true;
                switch (msg.what) {
                    case WHAT_FINISH_UI:
                        SinkLog.i(TAG, "delay finish music ui");
                        UILife.getInstance().finish();
                        break;
                    default:
                        handle = false;
                        break;
                }
                return handle;
            }
        });
    }

    /**
     * Non-URL casts cannot be controlled here. A toast explains this only after the player is
     * prepared, so early presses during loading stay silent.
     */
    private void toggleMusicPlay() {
        if (!isSupportControl()) {
            if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
                LeboToast.show(mContext, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
            return;
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                pause();
            } else {
                start();
            }
        }
    }

    public void pause() {
        SinkLog.i(TAG, "pause " + mMediaPlayer);
        if (!isSupportControl()) {
            if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
                LeboToast.show(mContext, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
            return;
        }
        // The isPlaying check makes repeated pause calls no-ops, so the overlay and the danmaku
        // are not paused twice.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            // Status 4 is the value updateUI maps to the paused overlay and paused danmaku.
            updateUI(4);
        }
    }

    public void start() {
        SinkLog.i(TAG, "start " + mMediaPlayer);
        if (!isSupportControl()) {
            if (mMediaPlayer != null && mMediaPlayer.isPrepared()) {
                LeboToast.show(mContext, Resource.getString("audio_uncontrol"), Toast.LENGTH_SHORT);
            }
            return;
        }
        if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            // Status 3 is the value updateUI maps to the resumed overlay and resumed danmaku.
            updateUI(3);
        }
    }

    /**
     * Restarts an AudioPlayerWrapper directly, without the isSupportControl check or the UI update
     * that start performs.
     */
    public void resumePlay() {
        if (mMediaPlayer != null && mMediaPlayer instanceof AudioPlayerWrapper) {
            ((AudioPlayerWrapper) mMediaPlayer).start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getAudioMediaPlayer();
    }

    /**
     * Runs only when multiple instances are disabled. It uses the AudioPlayerWrapper singleton and
     * registers this view with the player through setMusicController.
     */
    private void getAudioMediaPlayer() {
        if (!BuFeature.isMultipleEnable()) {
            if (mMediaPlayer == null) {
                mMediaPlayer = AudioPlayerWrapper.getInstance();
            }
            SinkLog.i(TAG, "onAttachedToWindow mMediaPlayer: " + mMediaPlayer);
            if (mMediaPlayer != null) {
                mMediaPlayer.setMusicController(this);
            }
        }
    }

    public void setAudioPlayer(AbsAudioPlayer audioPlayer) {
        mMediaPlayer = audioPlayer;
    }

    public void setPosition(int position) {
        // Player position reports are dropped during a seek so they do not move the bar away from
        // the target the user is choosing.
        if (isSeeking) {
            SinkLog.i(TAG, "setPosition ignore, isSeeking now");
            return;
        }
        mPosition = position;
        if (mMediaController != null) {
            mMediaController.setProgressPosition(position);
        }
    }

    public void setDuration(int duration) {
        // prepared() fires only on the change from an unknown duration to a positive one, not on
        // every duration update.
        if (mMediaController != null && mDuration <= 0 && duration > 0) {
            mMediaController.prepared();
        }
        mDuration = duration;
    }

    public void showMusicView() {
        if (mMusicLayout.getVisibility() != VISIBLE) {
            SinkLog.i(TAG, "showMusicView");
            toggleLoading();
        }
    }

    /**
     * Only statuses 3 and 4 act; any other value is ignored. Nothing happens while no player is
     * attached.
     */
    public void updateUI(int status) {
        SinkLog.i(TAG, "updateUI: " + status + " mMediaController: " + mMediaPlayer);
        if (mMediaPlayer == null) {
            return;
        }
        switch (status) {
            case 3:
                if (mDanmakuController != null) {
                    mDanmakuController.resume();
                }
                resumeUI();
                break;
            case 4:
                if (mDanmakuController != null) {
                    mDanmakuController.pause();
                }
                pauseUI();
                break;
        }
    }

    private void pauseUI() {
        if (mMediaController != null) {
            mMediaController.pause();
        }
    }

    private void resumeUI() {
        if (mMediaController != null) {
            mMediaController.start();
        }
    }

    @Override
    public void onSeekStart() {
        // The player is paused for the whole gesture, and the calculator is told the duration so
        // it can size D-pad steps.
        if (!isSupportControl() || (mDuration <= 0)) {
            LeboToast.show(mContext, Resource.getString("audio_uncontrol"), Toast.LENGTH_LONG);
            return;
        }
        mMediaPlayer.pause();
        pauseUI();
        mSeekCalculator.startSeek();
        mSeekCalculator.setDuration(mDuration);
    }

    @Override
    public void onSeekX(double distanceX, int direction) {
        if (!isSupportControl() || mDuration <= 0) {
            return;
        }
        long currentT = mPosition;
        // The drag distance is scaled from screen width to media time and clamped to keep 1000
        // units from either end. Example: duration 200000 and width 1920. A drag of 480 from
        // position 60000 moving forward gives 60000+50000=110000, which is kept. A drag of -480
        // from 30000 moving back gives -20000, which is raised to 1000.
        double value = ((double) mDuration) * distanceX / Utils.SCREEN_WIDTH;
        switch (direction) {
            case -1:
                mSeekPosition = Math.max((int) (currentT + value), 1 * 1000);
                break;
            case 1:
                mSeekPosition = Math.min((int) (currentT + value), mDuration - 1 * 1000);
                break;
            // Any direction other than -1 or 1 leaves the seek state unchanged.
            default:
                return;
        }

        isSeeking = true;
        if (mMediaController != null) {
            mMediaController.setProgressPosition(mSeekPosition);
        }
    }

    @Override
    public void onSeekByDPAD(int direction) {
        if(mMediaController==null||!isSupportControl() || mDuration <= 0){
            return;
        }
        int value = mSeekCalculator.getSeekStep();
        if (value <= 0) {
            return;
        }
        // Starts from the bar's current value rather than mPosition, so repeated key presses
        // during one seek add up. Example: step 10000, bar at 50000, two presses forward give
        // 70000.
        int currentT = mMediaController.getProgressPosition();
        switch (direction) {
            case -1:
                mSeekPosition = Math.max(currentT - value, 1 * 1000);
                break;
            case 1:
                mSeekPosition = Math.min(currentT + value, mDuration - 1 * 1000);
                break;
            default:
                return;
        }
        isSeeking = true;
        mMediaController.setProgressPosition(mSeekPosition);
    }

    @Override
    public void onSeekEnd() {
        // Playback restarts before seeking to the chosen target. isSeeking is cleared even when
        // control is refused, so position updates resume in every case.
        if (isSupportControl() && (mDuration > 0)) {
            mMediaPlayer.start();
            mMediaPlayer.seekTo(mSeekPosition);
            resumeUI();
        }
        isSeeking = false;
    }

    @Override
    public void onSeekClick() {
        if (isSupportControl()) {
            toggleMusicPlay();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The parent class decides whether the event was a seek gesture. Only an ACTION_UP it did
        // not handle, landing on the overlay's status view, toggles play or pause.
        boolean isHandle = super.onTouchEvent(ev);
        SinkLog.i(TAG, "onTouchEvent,isHandle: "+isHandle);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                SinkLog.i(TAG, "onTouchEvent isHandle:" + isHandle + " action:" + ev.getAction());
                //当是点击事件，且不在播放进度条上的，触发 播放/暂停 逻辑
                if (!isHandle && mMediaController instanceof AudioControllerView) {
                    AudioControllerView mediaController = (AudioControllerView) mMediaController;
                    boolean isClickPlayerStatusView = mediaController.isClickPlayerStatusView(ev);
                    SinkLog.i(TAG, "onTouchEvent isClickPlayerStatusView:" + isClickPlayerStatusView);
                    if (isClickPlayerStatusView) {
                        onSeekClick();
                    }
                }
                break;
        }
        // Always returns true so every touch sequence stays with this view and the ACTION_UP is
        // delivered.
        return true;
    }

    private boolean isSupportControl() {
        // Only URL casts with both a player and play info allow control.
        return mMediaPlayer != null && mPlayInfo != null && mPlayInfo.castType == OutParameters.CAST_TYPE_URL;
    }

    public boolean isSeeking() {
        return isSeeking;
    }

    public void finishMusicUI(int delay) {
        // After release, or before the first setPlayInfo, mHandler is null and the request is only
        // logged.
        if (mHandler != null) {
            SinkLog.i(TAG, "finishMusicUI delay: " + delay);
            mHandler.sendEmptyMessageDelayed(WHAT_FINISH_UI, delay);
        } else {
            SinkLog.w(TAG, "finishMusicUI ignore, already release now");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged  newConfig.orientation=" + newConfig.orientation);
    }

    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    }

    /**
     * Stops the player, then drops the handler, so no delayed finish runs after release and later
     * finishMusicUI calls are ignored.
     */
    public void release(boolean forceStopConnect) {
        SinkLog.i(TAG, "release mMediaPlayer: " + mMediaPlayer);
        if (mMediaPlayer != null) {
            mMediaPlayer.stopPlayer(false, forceStopConnect);
        }
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_FINISH_UI);
        }
        mHandler = null;
    }

    /**
     * Cancels pending image loads for both covers and clears their stored URLs, so after
     * reattaching the same-URL check in loadAlbumView does not skip reloading the art.
     */
    private void releasePicasso() {
        ImageCreator imageCreator = ImageProxy.with(mContext);
        try {
            if (imageCreator != null) {
                if (mAlbumCoverView != null) {
                    imageCreator.cancelRequest(mAlbumCoverView);
                    mAlbumCoverView.setUrl(null);
                }
                if (mAlbumCoverView2 != null) {
                    imageCreator.cancelRequest(mAlbumCoverView2);
                    mAlbumCoverView2.setUrl(null);
                }
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Image requests are cancelled on detach so they do not complete into views that are no
        // longer shown.
        releasePicasso();
    }
}
