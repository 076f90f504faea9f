/*
 * Plays one video advertisement and reports its lifecycle to the ad callback. showAD resets the
 * report flags, builds the player view and tip bar, picks a source through getVideoPath (a CDN URL
 * or a cached file), and passes it to the PlayerView in an OutParameters. Player callbacks then
 * drive the rest: prepared reports start and begins playback, error deletes the cached file and
 * reports an error, and completion may schedule a background download before reporting the end.
 * makeEnd is guarded by isReportEnd, so onADEnd fires at most once per showAD. Callers drive the
 * countdown and skip state through updateCountdown with total and remaining milliseconds.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.common.ad.ADInputBean;
import com.hpplay.common.utils.FileUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bean.EffectiveBean;
import com.hpplay.sdk.sink.business.ads.cloud.ADRequest;
import com.hpplay.sdk.sink.business.ads.controller.BaseADController;
import com.hpplay.sdk.sink.business.player.PlayerView;
import com.hpplay.sdk.sink.player.IPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

public class VideoADController extends BaseADController {
    protected String TAG = "AD_VideoADController";
    /**
     * What value for the delayed messages that showAD schedules for each custom monitor entry; the
     * message's arg1 carries the entry index.
     */
    private final int MSG_WHAT_CUSTOM_MONITOR = 1;
    private PlayerView mPlayerView;
    protected TextView mCountdownTxt;
    protected TextView mAdTipTxt;
    protected IVideoUpdate mVideoUpdate;
    private Session mSession;
    private String mVideoPath;
    /**
     * Wall-clock time when playback was prepared, or -1 when not playing; makeEnd and makePatch
     * only compute a duration while it is positive.
     */
    protected long mADStartTime = -1;
    private RelativeLayout tipLayout;
    /**
     * Set by showAD so that release reports an end event for an ad that was shown; isReportEnd
     * then stops a second report.
     */
    private boolean isNeedReportEnd = false;//需要上报结束事件
    private boolean isReportEnd = false;//结束事件已上报
    protected boolean canSkip = false;
    /**
     * Set only on the delayed-cache path, where the video streams from the CDN and is downloaded
     * after playback completes.
     */
    private boolean isNeedDownloadVideo = false;
    private Context mContext;
    private IPlayer.OnInfoListener mOnInfoListener;

    public VideoADController(Context context) {
        this(context, null);
    }

    /**
     * showAD needs a non-null bean, because initPlayerView and getVideoPath read its fields
     * without a null check; only getADType and the tip and monitor checks tolerate null.
     */
    public VideoADController(Context context, EffectiveBean effectiveBean) {
        super(context);
        mContext = context;
        mSession = Session.getInstance();
        mEffectiveBean = effectiveBean;
    }

    /**
     * Must be called before showAD, because initPlayerView hands the listener to the player view
     * only when it is built.
     */
    public void setOnInfoListener(IPlayer.OnInfoListener onInfoListener) {
        mOnInfoListener = onInfoListener;
    }

    /**
     * Runs once per showAD. It adds the player first and then the tip bar across the top, so the
     * bar is drawn above the video; the bar stays invisible until onPrepared.
     */
    private void init() {
        initPlayerView();

        tipLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams tipparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tipparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (Feature.isTmallMagicBoxT17()) {
            tipLayout.setBackgroundColor(Color.BLACK);
        }
        addView(tipLayout, tipparams);

        // The countdown sits at the right of the tip bar and the tip text at the left; sizes come
        // from Utils.getRelativeWidth so they scale with the screen.
        mCountdownTxt = createBaseTipView(mContext);
        int leftAndRightDis = Utils.getRelativeWidth(20);
        mCountdownTxt.setPadding(leftAndRightDis, 0, leftAndRightDis, 0);
        RelativeLayout.LayoutParams mCountdownTxtlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(65));
        mCountdownTxtlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mCountdownTxtlp.addRule(RelativeLayout.CENTER_VERTICAL);
        mCountdownTxtlp.topMargin = Utils.getRelativeWidth(35);
        mCountdownTxtlp.rightMargin = Utils.getRelativeWidth(35);
        tipLayout.addView(mCountdownTxt, mCountdownTxtlp);

        mAdTipTxt = createBaseTipView(mContext);
        RelativeLayout.LayoutParams mAdTipTxtlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(65));
        mAdTipTxtlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mAdTipTxtlp.addRule(RelativeLayout.CENTER_VERTICAL);
        mAdTipTxt.setPadding(Utils.getRelativeWidth(37), Utils.getRelativeWidth(0), Utils.getRelativeWidth(37), Utils.getRelativeWidth(0));
        mAdTipTxtlp.topMargin = Utils.getRelativeWidth(35);
        mAdTipTxtlp.leftMargin = Utils.getRelativeWidth(35);
        tipLayout.addView(mAdTipTxt, mAdTipTxtlp);
        mAdTipTxt.setVisibility(View.INVISIBLE);

        // The left tip shows only when the bean carries tip text; otherwise it keeps its invisible
        // state but still takes space in the layout.
        if (null != mEffectiveBean && !TextUtils.isEmpty(mEffectiveBean.tips)) {
            mAdTipTxt.setVisibility(View.VISIBLE);
            mAdTipTxt.setText(mEffectiveBean.tips);
        }
        tipLayout.setVisibility(View.INVISIBLE);
    }

    private void initPlayerView() {
        mPlayerView = new PlayerView(mContext);
        int width = Utils.SCREEN_WIDTH;
        int height = Utils.SCREEN_HEIGHT;
        // Defaults to full screen; a sub ad shrinks this to a third of each dimension and places
        // it in a 3 by 3 grid.
        RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(width, height);
        if (mEffectiveBean.adType == EffectiveBean.TYPE_SUB) {
            width = (int) (Utils.SCREEN_WIDTH / 3f);
            height = (int) (Utils.SCREEN_HEIGHT / 3f);
            adlp.width = width;
            adlp.height = height;

            // Top comes from the row and left from the column of a three-column grid. Positions 1 to 3
            // give top 0 with left 0, SCREEN_WIDTH / 3 and 2 * SCREEN_WIDTH / 3, and position 4 gives
            // top = SCREEN_HEIGHT / 3 and left = 0.
            int top = (int) ((Math.ceil(mEffectiveBean.subADPosition / 3f) - 1) * Utils.SCREEN_HEIGHT / 3);
            int left = ((mEffectiveBean.subADPosition - 1) % 3) * Utils.SCREEN_WIDTH / 3;
            SinkLog.i(TAG, "createADController top: " + top + "  left: " + left);
            adlp.leftMargin = left;
            adlp.topMargin = top;
        }
        addView(mPlayerView, adlp);

        mPlayerView.setFocusable(true);
        mPlayerView.setFocusableInTouchMode(true);
        mPlayerView.requestFocus();
        mPlayerView.setOnPreparedListener(mPreparedListener);
        mPlayerView.setOnErrorListener(mErrorListener);
        mPlayerView.setOnCompletionListener(mCompletionListener);
        mPlayerView.setOnInfoListener(mOnInfoListener);
        mPlayerView.disableControl();
    }

    @Override
    public void showAD() {
        // Resetting these flags lets this showing report its own end event, even if the controller
        // was used before.
        isNeedReportEnd = true;
        isReportEnd = false;
        canSkip = false;
        if (mADCallback != null) {
            mADCallback.onADLoad(this);
        }
        init();
        // getVideoPath also assigns mVideoUpdate as a side effect, so it must run before the
        // onVideoStartLoad notification below.
        mVideoPath = getVideoPath();
        if (null != mVideoUpdate) {
            mVideoUpdate.onVideoStartLoad(this);
        }
        OutParameters out = new OutParameters();
        out.sessionID = "";
        out.isAD = true;
        out.playerChoice = getDefaultPlayerType();
        out.castType = 1;
        if (!TextUtils.isEmpty(mVideoPath)) {
            out.url = mVideoPath;
            SinkLog.i(TAG, "setADBeans load video");
            SinkLog.i(TAG, "showAD new out:" + System.identityHashCode(out) + " video url:" + mVideoPath);
            mPlayerView.setPlayInfo(out);

            // Schedules one message per custom monitor entry, delayed by the entry's time in
            // seconds; for example, time 2.5 gives a delay of 2 500 ms. Each message holds only
            // the index, which is checked again when it is delivered.
            if (mEffectiveBean != null && mEffectiveBean.tpCusurlArr != null && mEffectiveBean.tpCusurlArr.size() > 0) {
                SinkLog.i(TAG, "video patch,has custom monitor");
                int sum = mEffectiveBean.tpCusurlArr.size();
                for (int i = 0; i < sum; i++) {
                    Message msg = mHandler.obtainMessage();
                    msg.arg1 = i;
                    msg.what = MSG_WHAT_CUSTOM_MONITOR;
                    mHandler.sendMessageDelayed(msg, (int) (mEffectiveBean.tpCusurlArr.get(i).time * 1000));
                }
            }
        } else {
            SinkLog.i(TAG, "setADBeans has no video");
            // With no playable path, makeError reports 208007 and makeEnd reports an end with
            // duration -1, because mADStartTime was never set.
            makeError("208007");
        }
    }

    public void resume() {
        SinkLog.i(TAG, "resume");
        if (null != mVideoUpdate) {
            mVideoUpdate.onVideoResume(mPlayerView, mEffectiveBean);
        }
        mPlayerView.disableControl();
        mPlayerView.onSeekClick();
    }

    /**
     * Unlike resume, pause enables control only for the duration of onSeekClick; control ends
     * disabled in both methods.
     */
    public void pause() {
        SinkLog.i(TAG, "pause");
        if (null != mVideoUpdate) {
            mVideoUpdate.onVideoPause(mPlayerView, mEffectiveBean);
        }
        mPlayerView.enableControl();
        mPlayerView.onSeekClick();
        mPlayerView.disableControl();
    }

    /**
     * makeStart runs before the start time is recorded. mVideoUpdate is not null-checked here;
     * getVideoPath assigns it in every branch that yields a path, and release is the only place
     * that clears it.
     */
    private IPlayer.OnPreparedListener mPreparedListener = new IPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IPlayer mp) {
            SinkLog.i(TAG, "onPrepared");
            tipLayout.setVisibility(View.VISIBLE);
            makeStart();
            mADStartTime = System.currentTimeMillis();
            mVideoUpdate.onVideoPrepared(mPlayerView, mEffectiveBean);
            mp.start();
            UILife.getInstance().dismissMiCover(mContext);
        }
    };
    /**
     * mVideoPath may be a URL, in which case deleteAD receives a network address. makeError calls
     * makeEnd while mADStartTime still holds the start time, so the end report carries the seconds
     * played before the error; the reset comes afterwards.
     */
    private IPlayer.OnErrorListener mErrorListener = new IPlayer.OnErrorListener() {
        @Override
        public boolean onError(IPlayer mp, int what, int extra) {
            SinkLog.w(TAG, "onError, rm video");
            mSession.getADFileManager().deleteAD(mVideoPath);
            makeError("208003");
            mADStartTime = -1;
            return false;
        }
    };
    /**
     * The download is scheduled before makeEnd, which releases the player and reports the end.
     */
    private IPlayer.OnCompletionListener mCompletionListener = new IPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IPlayer mp) {
            if (isNeedDownloadVideo) {
                downloadVideo();
            }
            makeEnd();
        }
    };

    /**
     * Reports the whole seconds elapsed since the last start or patch and then restarts the clock,
     * so successive patches each measure their own interval. For example, 12 500 ms gives 12,
     * because the long is cast to int before the division. It reports -1 before playback has
     * started.
     */
    public void makePatch() {
        SinkLog.i(TAG, "makePatch");
        if (mADCallback != null) {
            if (mADStartTime > 0) {
                long duration = System.currentTimeMillis() - mADStartTime;
                mADCallback.onADPatch(this, (int) duration / 1000);
                mADStartTime = System.currentTimeMillis();
            } else {
                mADCallback.onADPatch(this, -1);
            }
        }
    }

    private void makeStart() {
        SinkLog.i(TAG, "makeStart");
        if (mADCallback != null) {
            mADCallback.onADStart(this);
        }
    }

    protected void makeError(String code) {
        SinkLog.i(TAG, "makeError");
        if (mADCallback != null) {
            mADCallback.onADError(this, code);
        }
        makeEnd();
    }

    /**
     * The player is released on every call while isReportEnd is false. The flag is set only when a
     * callback exists, so without a callback the end is never marked as reported. The duration is
     * rounded: 12 500 ms gives 13, unlike the truncation in makePatch.
     */
    protected void makeEnd() {
        if (!isReportEnd) {
            releaseVideoPlayer();
            if (mADCallback != null) {
                SinkLog.i(TAG, "makeEnd");
                isReportEnd = true;
                if (mADStartTime > 0) {
                    long duration = System.currentTimeMillis() - mADStartTime;
                    mADCallback.onADEnd(this, (int) Math.round((duration / 1000.0)));
                    mADStartTime = -1;
                } else {
                    mADCallback.onADEnd(this, -1);
                }
            }
        }
    }

    @Override
    public int getADType() {
        // A controller without a bean counts as a main ad.
        return mEffectiveBean == null ? EffectiveBean.TYPE_MAIN : mEffectiveBean.adType;
    }

    @Override
    public boolean canSkipAD() {
        return canSkip;
    }

    /**
     * Calls makeEnd only when showAD has run; the later releaseVideoPlayer is then a no-op,
     * because makeEnd already nulled the player. Clearing mHandler drops any custom monitor
     * reports that have not fired yet.
     */
    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (isNeedReportEnd) {
            makeEnd();
        }
        if (mVideoUpdate != null) {
            mVideoUpdate.releaseUpdate();
            mVideoUpdate = null;
        }
        releaseVideoPlayer();
        isNeedDownloadVideo = false;
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Listeners are detached before stop, so any callback triggered by stopping does not reach
     * these handlers. Nulling the view makes later calls to this method do nothing.
     */
    private void releaseVideoPlayer() {
        if (mPlayerView != null) {
            mPlayerView.setOnCompletionListener(null);
            mPlayerView.setOnErrorListener(null);
            mPlayerView.setOnPreparedListener(null);
            mPlayerView.stop();
            mPlayerView = null;
        }
    }

    /**
     * Returns null in only one case: the play type is neither CDN nor delayed cache, nothing is
     * cached, and the cache directory has at least fileSize bytes free. The download is started
     * anyway, and showAD then fails with 208007. When free space is below fileSize, the ad streams
     * from sourceUrl while the download runs.
     */
    protected String getVideoPath() {
        String adPath = null;
        if (mEffectiveBean.playType == EffectiveBean.PLAY_TYPE_CND) {//直接使用CDN地址播放,不缓存
            SinkLog.i(TAG, "getVideoPath cdn path");
            mVideoUpdate = new NetVideoUpdate(mContext);
            adPath = mEffectiveBean.sourceUrl;
        } else {
            boolean isDelayCache = mEffectiveBean.playType == EffectiveBean.PLAY_TYPE_DELAY_CACHE;
            ADInputBean adInputBean = CreateUtils.createADInputBean(mEffectiveBean);
            String videoPath = mSession.getADFileManager().getADPath(adInputBean, 0);
            if (!TextUtils.isEmpty(videoPath)) {//缓存中有视频使用缓存
                SinkLog.i(TAG, "getVideoPath cache path,videoPath=" + videoPath);
                mVideoUpdate = new LocalVideoUpdate(mContext);
                adPath = videoPath;
            } else {
                SinkLog.i(TAG, "isDelayCache=" + isDelayCache);
                if (isDelayCache) {//立即播放,按CDN播放(网络地址)
                    isNeedDownloadVideo = true;
                    mVideoUpdate = new NetVideoUpdate(mContext);
                    adPath = mEffectiveBean.sourceUrl;
                } else {//否则缓存
                    mSession.getADFileManager().downloadAdVideo(adInputBean, 0);
                    if (FileUtil.getAvailSize(mContext.getCacheDir().getAbsolutePath()) < mEffectiveBean.fileSize) {//空间不够,本地没有广告视频
                        SinkLog.i(TAG, "getVideoPath little memory path");
                        mVideoUpdate = new NetVideoUpdate(mContext);
                        adPath = mEffectiveBean.sourceUrl;
                    } else {//空间够,缓存中没有,无法播放
                        SinkLog.i(TAG, "getVideoPath has none valid path");
                    }
                }
            }
        }
        return adPath;
    }

    /**
     * Waits 15 seconds before fetching the file for the cache. The runnable is posted on this view
     * rather than on mHandler, so release's removeCallbacksAndMessages does not cover it.
     */
    private void downloadVideo() {
        SinkLog.i(TAG, "downloadVideo");
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "downloadVideo, start download video");
                mSession.getADFileManager().downloadAdVideo(CreateUtils.createADInputBean(mEffectiveBean),
                        0);
            }
        }, 1000 * 15);
    }

    /**
     * Goes into OutParameters.playerChoice; subclasses may override it to pick another player.
     */
    protected int getDefaultPlayerType() {
        return 1;
    }

    /**
     * Rounds the remaining milliseconds to seconds, with a floor of 1 so the text never shows 0.
     * For example, 400 ms rounds to 0 and shows 1, and 2 600 ms shows 3. Once remainingTime
     * reaches 0 or below, the text is still updated before makeEnd runs.
     */
    protected void updateCountdown(int totalTime, int remainingTime) {
        int seconds = (int) Math.round(remainingTime / 1000.0);
        if (seconds == 0) {
            seconds = 1;
        }
        updateSkipTip(totalTime, remainingTime, seconds + Resource.getString("second"));
        if (remainingTime <= 0) {
            makeEnd();
        }
    }

    protected void updateSkipTip(int totalTime, int remainingTime, String initText) {
        String skipTip = "";
        String skipValue = "";
        // A skipPosition of 0 or less disables skipping: canSkip stays false and no skip text is
        // added. Once set, canSkip is reset only by the next showAD.
        if (mEffectiveBean.skipPosition > 0) {
            skipValue = mEffectiveBean.skipTip;
            int currentDurationTime = totalTime - remainingTime;
            if (currentDurationTime >= mEffectiveBean.skipPosition * 1000) {
                canSkip = true;
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    skipTip = " | " + skipValue;
                }
            } else {
                if (!TextUtils.isEmpty(mEffectiveBean.skipTip)) {
                    // Seconds left until skip, at least 1. With skipPosition 5 and 3 200 ms
                    // elapsed, round(1.8) gives 2. Without the "ts" string only the skip text shows.
                    String tip = Resource.getString("ts");
                    skipTip = " | "
                            + (tip == null ? "" : tip)
                            .replace(
                                    "__TS__",
                                    ""
                                            + Math.max(1, Math.round((mEffectiveBean.skipPosition * 1000 - currentDurationTime) / 1000F)))
                            + skipValue;
                }
            }
        }

        // The VIP tip is prefixed only for non-VIP users and only while the elapsed time is inside
        // the inclusive window. For example, a start of 3 and an end of 8 match elapsed times from
        // 3 000 to 8 000 ms.
        if (!mEffectiveBean.isVip) {
            if (mEffectiveBean.vipSkipTipEndTime - mEffectiveBean.vipSkipTipStartTime > 0) {
                int currentDurationTime = totalTime - remainingTime;
                int vipSkipStart = mEffectiveBean.vipSkipTipStartTime * 1000;
                int vipSkipEnd = mEffectiveBean.vipSkipTipEndTime * 1000;
                if (currentDurationTime >= vipSkipStart && currentDurationTime <= vipSkipEnd) {
                    initText = mEffectiveBean.vipSkipTip + "  " + initText;
                }
            }
        }

        if (null != mCountdownTxt) {
            String txt = initText + skipTip;
            // Splits at the first '|': everything up to and including it is white, and the rest is
            // yellow. Any failure while styling falls back to the plain string.
            if (txt.contains("|")) {//富文本
                try {
                    int index = txt.indexOf("|");
                    SpannableString spanStr = new SpannableString(txt);
                    spanStr.setSpan(new ForegroundColorSpan(Color.WHITE), 0, index + 1,
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    spanStr.setSpan(new ForegroundColorSpan(Color.parseColor("#efd43c")), index + 1,
                            spanStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    mCountdownTxt.setText(spanStr);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    mCountdownTxt.setText(txt);//出错设置默认文本
                }
            } else {
                mCountdownTxt.setText(txt);
            }
        }
    }

    public String getADVideoSourceType() {
        if (TextUtils.isEmpty(mVideoPath)) {
            return null;
        }
        // Gives "1" for any path starting with http, https included, and "2" otherwise, such as a
        // cached file path.
        return mVideoPath.startsWith("http") ? String.valueOf(1) : String.valueOf(2);
    }

    /**
     * 校验上报custom monitor的index是否有效
     */
    private boolean checkMonitorIndex(int index) {
        // The list is read again at delivery time, so the index is checked against its current
        // size rather than the size when the message was scheduled.
        if (mEffectiveBean == null || mEffectiveBean.tpCusurlArr == null || mEffectiveBean.tpCusurlArr.size() <= index) {
            SinkLog.w(TAG, "checkMonitorIndex,index is invalid");
            return false;
        }
        return true;
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the controller. Returning false leaves nothing else to handle, because
     * Handler's own handleMessage is the default empty one.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_CUSTOM_MONITOR:
                    int index = msg.arg1;
                    if (!checkMonitorIndex(index)) {
                        break;
                    }
                    List<String> urlArr = mEffectiveBean.tpCusurlArr.get(index).mtors;
                    if (urlArr != null && urlArr.size() > 0) {
                        for (String url : urlArr) {
                            SinkLog.i(TAG, "custom monitor report");
                            // Every URL of the entry is reported with the entry's time converted
                            // to milliseconds, the same value that set the message's delay.
                            ADRequest.reportEndAD(mContext, mEffectiveBean, url, (int) (mEffectiveBean.tpCusurlArr.get(index).time * 1000));
                        }
                    }
                    break;
            }
            return false;
        }
    });
}
