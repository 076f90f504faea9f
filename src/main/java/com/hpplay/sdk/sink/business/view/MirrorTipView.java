/*
 * Draws the overlay shown over a mirroring session: an optional PIN badge, a frame-rate and
 * bandwidth readout, an optional scale tip, an on-demand monitor view, and a USB trial countdown
 * with a purchase button. The host drives it by calling updateFps with cumulative counters, which
 * it turns into per-second rates. netLag and decodeLag forward lag lengths to the monitor and to a
 * session callback, and handleKeyEvent routes remote keys. One Handler owns the delayed hides of
 * the menu and PIN badge and posts the one-time weak-decode toast. The USB trial runs from
 * showUsbTrailTip through startCountDownTimer to showTrailDialog, and release stops the timer and
 * drops the monitor and handler.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.TrafficStats;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.happyplay.awxm.BuildConfig;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.BusinessEntity;
import com.hpplay.sdk.sink.business.TipActivity;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.monitor.MonitorView;
import com.hpplay.sdk.sink.business.monitor.bean.LagBean;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.rights.UsbRightsManager;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.custom.hisense.ScaleTipView;
import com.hpplay.sdk.sink.feature.ICastLagCallback;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.rights.RightsManager;
import com.hpplay.sdk.sink.rights.VipAuthSDK;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ComponentTrigger;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.HashMap;

public class MirrorTipView extends RelativeLayout {
    private final String TAG = "MirrorTipView";
    private Context mContext;
    private TextView mFpsTxt;
    private ValueAnimator mMenuAnimator;
    private OutParameters mPlayInfo;
    private MonitorView mMonitorView;

    /**
     * Cumulative counters from the previous updateFps call; each new rate is the difference from
     * these divided by the elapsed seconds.
     */
    private long fps_out = 0;
    private long fps_in = 0;
    private long fps_bitrate = 0;
    private long fps_de = 0;
    /**
     * Cleared as soon as the weak-decode toast is queued, so that toast appears at most once for
     * the life of this view.
     */
    private boolean firstShowDeWeakTip = true;
    /**
     * Counts consecutive weak samples; any sample that is not weak resets it to zero, so only an
     * unbroken run reaches FPS_THRESHOLD.
     */
    private int mWeakCount = 0;
    private int mFpsUpdateCount = 0;
    private final int FPS_THRESHOLD = 5;//连续解码弱的次数阈值
    private final int FPS_WEAK_INTERVAL = 10;//接收fps与解码fps之间相差的阈值
    /**
     * Device-wide received byte total taken at the previous updateFps call.
     */
    private long sys_net = 0;
    /**
     * A value of -1 means no earlier sample exists, so the first updateFps call only records a
     * baseline and reports nothing.
     */
    private long preRefreshTime = -1;

    private TextView mPinCodeView;
    private LinearLayout mPinCodeContainer;
    private PinCodeSetting mPinCodeSetting;
    private ScaleTipView mScaleTipView;
    private LinearLayout mUsbTipsContainer;
    /**
     * Milliseconds left as of the last countdown tick; -1 before any tick and after the trial
     * ends, and pause or restart refuse to act while it is zero or below.
     */
    private long mRemainTime = -1;
    private TextView mRemainTimeTextView;
    /**
     * Set once by showTrailDialog so that its end-of-trial path can run only a single time.
     */
    private boolean isUsbMirrorFinish = false;
    private CountDownTimer mTimer;
    /**
     * Three minutes in milliseconds (180000), used when the rights manager gives no positive
     * limit.
     */
    private final long DEFAULT_MILLIS_IN_FUTURE = 3 * 60 * 1000;
    private final int COUNT_DOWN_INTERVAL = 1000;
    private final long DELAY_HIDE_MENU = 5000;
    private final long DELAY_HIDE_PIN = 15000;
    private final int WHAT_HIDE_MENU = 1;
    private final int WHAT_HIDE_PIN = 2;
    private final int WHAT_WEAK_TIP = 3;
    /**
     * Kept even when no PIN badge exists, because the lag callbacks report it as the sender
     * address.
     */
    private String mSourceIp;

    /**
     * Created without an explicit Looper, so its messages run on the looper of the thread that
     * constructs this view.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_MENU:
                    hideSetView();
                    break;
                case WHAT_HIDE_PIN:
                    hidePinView();
                    break;
                case WHAT_WEAK_TIP:
                    // A stored maximum of exactly 60 selects the 60-fps message; every other value
                    // falls back to the 30-fps message.
                    if (BuPreference.getMaxFps() == 60) {
                        LeboToast.showResource(mContext, "de_weak_60", LeboToast.LENGTH_LONG);
                    } else {
                        LeboToast.showResource(mContext, "de_weak_30", LeboToast.LENGTH_LONG);
                    }
                    break;
            }
            return false;
        }
    });

    public MirrorTipView(Context context) {
        this(context, null);
    }

    public MirrorTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MirrorTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Field initializers run before this constructor body, so the false initializer on showFps
        // does not overwrite this value; the preference is read once, and later changes do not
        // affect updateFps.
        showFps = BuPreference.showFPS();
        init(context);
    }

    public void setPlayInfo(OutParameters info) {
        mPlayInfo = info;
    }

    private void init(Context context) {
        SinkLog.i(TAG, "init");
        mContext = context;
        // The PIN badge is considered only for conference type 1 or one specific application
        // package; otherwise mPinCodeSetting stays null.
        if (1 == Feature.getConferenceType() || "com.hpplay.happyplay.ent".equals(context.getPackageName())) {
            //智慧会议 or ent package
            mPinCodeSetting = initPinCodeSetting();
            // The show type is resolved in order: the setting's own value, then the stored
            // preference, then the isShow flag. For example, -1 from the setting, -1 from the
            // preference and isShow true give 2, so the badge stays visible.
            int pinShowType = mPinCodeSetting.showType;
            if (pinShowType == -1) {
                pinShowType = BuPreference.getMirrorPinShowType();
            }
            if (pinShowType == -1) {
                if (mPinCodeSetting.isShow) {
                    pinShowType = 2;
                } else {
                    pinShowType = 0;
                }
            }
            // Type 1 shows the badge and hides it after DELAY_HIDE_PIN (15 s), type 2 keeps it
            // visible, and any other value builds nothing until showPinView is called.
            switch (pinShowType) {
                case 1:
                    createPinView();
                    mHandler.sendEmptyMessageDelayed(WHAT_HIDE_PIN, DELAY_HIDE_PIN);
                    break;
                case 2:
                    createPinView();
                    break;
                default:
                    SinkLog.i(TAG, "don't show pincode");
                    break;
            }
        }
        // The FPS readout sits in a right-aligned vertical container pinned to the bottom-right
        // corner, with margins scaled by Utils.getRelativeWidth.
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.RIGHT);
        // The container gets a rounded background only when conference type 1 and the FPS
        // preference are both on.
        if (1 == Feature.getConferenceType() && BuPreference.showFPS()) {
            Utils.setBackgroundDrawable(linearLayout, getPinCodeBackgroundDrwable(Color.parseColor("#696969")));
        }
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        llParams.addRule(ALIGN_PARENT_BOTTOM);
        llParams.addRule(ALIGN_PARENT_RIGHT);
        llParams.rightMargin = Utils.getRelativeWidth(42);
        llParams.bottomMargin = Utils.getRelativeWidth(48);
        addView(linearLayout, llParams);
        mFpsTxt = new TextView(mContext);
        mFpsTxt.setTextColor(Color.WHITE);
        mFpsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        LinearLayout.LayoutParams fpsParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(mFpsTxt, fpsParams);
        int rotateType = Preference.getInstance().getRotatePlan();
        // The scale tip is built only when the controller feature matches that constant, the
        // rotate plan is 2 or 3, and scaling is enabled. It starts GONE until setDisplay or
        // onConfigurationChanged reveals it.
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_HISENSE && (rotateType == 3 || rotateType == 2)) {
            if (BuPreference.getHisenseScaleEnable()) {
                mScaleTipView = new ScaleTipView(mContext);
                mScaleTipView.setVisibility(GONE);
                addView(mScaleTipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Builds the badge at the setting's point offsets from the top-left corner. It relies on
     * mPinCodeSetting, which is set only in init's conference or package branch.
     */
    private void createPinView() {
        mPinCodeContainer = new LinearLayout(mContext);
        Utils.setBackgroundDrawable(mPinCodeContainer, getPinCodeBackgroundDrwable(mPinCodeSetting.bgColor));
        int leftPadding = Utils.getRelativeWidth(18);
        mPinCodeContainer.setPadding(leftPadding, 0, leftPadding, 0);
        mPinCodeContainer.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams pinCodeContainerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pinCodeContainerParams.addRule(ALIGN_PARENT_LEFT);
        pinCodeContainerParams.leftMargin = mPinCodeSetting.point[0];
        pinCodeContainerParams.topMargin = mPinCodeSetting.point[1];
        addView(mPinCodeContainer, pinCodeContainerParams);
        // A title label is added only for a positive titleTextSize; the default setting gets a
        // scaled size of 36, but a session-supplied setting with 0 shows the code alone.
        if (mPinCodeSetting.titleTextSize > 0) {
            TextView textView = new TextView(mContext);
            textView.setText(Resource.getString("pin_code"));
            textView.setTextColor(mPinCodeSetting.titleTextColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPinCodeSetting.titleTextSize);
            mPinCodeContainer.addView(textView);
        }
        mPinCodeView = new TextView(mContext);
        mPinCodeView.setTextColor(mPinCodeSetting.contentTextColor);
        mPinCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mPinCodeSetting.contentTextSize);
        LinearLayout.LayoutParams pinCodeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The gap is added only when a title precedes the code, so that the code does not start
        // with an empty margin.
        if (mPinCodeSetting.titleTextSize > 0) {
            pinCodeParams.leftMargin = Utils.getRelativeWidth(20);
        }
        mPinCodeContainer.addView(mPinCodeView, pinCodeParams);
        // The first code comes from the conference singleton or from PinCodeCreator; in any other
        // case the text stays empty until updatePinCode is called.
        if (1 == Feature.getConferenceType()) {
            updatePinCode(Conference.getInstance().getPinCode());
        }
        else if ("com.hpplay.happyplay.ent".equals(mContext.getPackageName())) {
            PinCodeCreator pinCodeCreator = PinCodeCreator.getInstance();
            if (pinCodeCreator != null) {
                updatePinCode(pinCodeCreator.getPinCode());
            }
        }
    }

    /**
     * The width and height arguments are not used; each call simply shows the scale tip again when
     * one was built.
     */
    public void setDisplay(int width, int height) {
        SinkLog.i(TAG, "setDisplay");
        if (mScaleTipView != null) {
            mScaleTipView.setVisibility(VISIBLE);
            mScaleTipView.showScaleTip();
        }
    }

    public void onConfigurationChanged() {
        SinkLog.i(TAG, "onConfigurationChanged");
        if (mScaleTipView != null) {
            mScaleTipView.setVisibility(VISIBLE);
            mScaleTipView.showScaleTip();
        }
    }

    /**
     * Starts from the session's setting or a fresh one, then replaces each unset field (0, or a
     * point array that is null or not of length 2) with a scaled default. A default title size is
     * applied only when no session setting exists.
     */
    private PinCodeSetting initPinCodeSetting() {
        PinCodeSetting pinCodeSetting = Session.getInstance().getPinCodeSetting();
        if (pinCodeSetting == null) {
            pinCodeSetting = new PinCodeSetting();
            pinCodeSetting.titleTextSize = Utils.getRelativeWidth(36);
        }
        // point holds exactly two values: index 0 becomes the left margin and index 1 the top
        // margin in createPinView.
        if (pinCodeSetting.point == null || pinCodeSetting.point.length != 2) {
            pinCodeSetting.point = new int[]{Utils.getRelativeWidth(20), Utils.getRelativeWidth(30)};
        }
        if (pinCodeSetting.titleTextColor == 0) {
            pinCodeSetting.titleTextColor = (Color.parseColor("#b3ffffff"));
        }
        if (pinCodeSetting.contentTextSize <= 0) {
            pinCodeSetting.contentTextSize = (Utils.getRelativeWidth(48));
        }
        if (pinCodeSetting.contentTextColor == 0) {
            pinCodeSetting.contentTextColor = Color.WHITE;
        }
        if (pinCodeSetting.bgColor == 0) {
            pinCodeSetting.bgColor = Color.parseColor("#696969");
        }
        return pinCodeSetting;
    }

    /**
     * The source address is stored in every case, but the badge is recolored only while its view
     * is attached. A session setting's bgColor always wins; without one, the color depends on
     * whether the parser knows a staff entry for this address.
     */
    public void setPinCodeBackgroundBySourceIp(String sourceIp) {
        mSourceIp = sourceIp;
        if (mPinCodeView != null && mPinCodeView.getParent() != null) {
            SinkLog.i(TAG, "setPinCodeBackgroundBySourceIp:" + sourceIp);
            StaffBean staffBean = Parser.getInstance().getStaffBean(sourceIp);
            int color;
            PinCodeSetting pinCodeSetting = Session.getInstance().getPinCodeSetting();
            if (pinCodeSetting == null) {
                if (staffBean == null) {
                    color = Color.parseColor("#696969");
                } else {
                    color = Color.parseColor("#66000000");
                }
            } else {
                color = pinCodeSetting.bgColor;
            }
            Utils.setBackgroundDrawable((View) mPinCodeView.getParent(), getPinCodeBackgroundDrwable(color));
        }
    }

    /**
     * Builds the solid rounded rectangle shared by the PIN badge and the FPS container, with a
     * corner radius scaled from 15.
     */
    private GradientDrawable getPinCodeBackgroundDrwable(int color) {
        int roundRadius = Utils.getRelativeWidth(15); // 圆角半径
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(color);
        gd.setCornerRadius(roundRadius);
        return gd;
    }

    public void updatePinCode(String pinCode) {
        SinkLog.i(TAG, "updatePinCode:" + pinCode);
        if (mPinCodeView != null) {
            mPinCodeView.setText(pinCode);
        }
    }

    /**
     * Removing the pending hide first stops an older 15-second timer from hiding a badge that was
     * just shown again; with isAlwaysShow true, no new hide is scheduled.
     */
    public void showPinView(boolean isAlwaysShow) {
        mHandler.removeMessages(WHAT_HIDE_PIN);
        if (mPinCodeContainer == null) {
            createPinView();
        }
        mPinCodeContainer.setVisibility(VISIBLE);
        if (!isAlwaysShow) {
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE_PIN, DELAY_HIDE_PIN);
        }
    }

    public void hidePinView() {
        mPinCodeContainer.setVisibility(GONE);
    }

    /**
     * Grows the menu view from its current height to a scaled height of 82 over 300 ms, and
     * restarts the 5-second auto-hide every time it is called.
     */
    public void showSetView() {
        // Any running animator is cancelled first so that two animators never write the menu
        // height at once.
        if (mMenuAnimator != null) {
            mMenuAnimator.cancel();
            mMenuAnimator = null;
        }
        final View menuView = UILife.getInstance().getMenuView();
        if (menuView != null) {
            if (mHandler != null) {
                mHandler.removeMessages(WHAT_HIDE_MENU);
                mHandler.sendEmptyMessageDelayed(WHAT_HIDE_MENU, DELAY_HIDE_MENU);
            }
            // Starting from the current height lets a show that interrupts a half-finished hide
            // continue smoothly from where it stopped.
            mMenuAnimator = ValueAnimator.ofInt(menuView.getHeight(), Utils.getRelativeWidth(82));
            mMenuAnimator.setDuration(300);
            mMenuAnimator.setInterpolator(new LinearInterpolator());
            mMenuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (menuView != null) {
                        int value = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = menuView.getLayoutParams();
                        layoutParams.height = value;
                        menuView.setLayoutParams(layoutParams);
                    }
                }
            });
            mMenuAnimator.start();
        }
    }

    public void hideSetView() {
        // A preference value of 1 keeps the menu visible, so no collapse is started.
        if (BuPreference.getShowMirrorMenuIconValue() == 1) {
            SinkLog.i(TAG, "hideSetView,always show mirror menu icon");
        } else {
            if (mMenuAnimator != null) {
                mMenuAnimator.cancel();
                mMenuAnimator = null;
            }
            final View menuView = UILife.getInstance().getMenuView();
            if (menuView != null) {
                // Collapses the menu to height 0 over 300 ms, starting from whatever height it has
                // reached.
                mMenuAnimator = ValueAnimator.ofInt(menuView.getHeight(), 0);
                mMenuAnimator.setDuration(300);
                mMenuAnimator.setInterpolator(new LinearInterpolator());
                mMenuAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (menuView != null) {
                            int value = (int) animation.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = menuView.getLayoutParams();
                            layoutParams.height = value;
                            menuView.setLayoutParams(layoutParams);
                        }
                    }
                });
                mMenuAnimator.start();
            }
        }
    }

    private boolean showFps = false;

    /**
     * Expects cumulative counters at index 0 (out), 1 (in), 2 (decoded) and 3 (bitrate bytes). It
     * returns the output frames per second, or 0 for a null or short array and for the first call.
     */
    public int updateFps(long[] fps, HashMap<Integer, Integer> fpsData) {
        if (fps == null || fps.length <= 3) {
            return 0;
        }
        int ret = 0;
        long out = fps[0];
        long in = fps[1];
        long de = fps[2];
        long bitrate = fps[3];

        long sysData = getNetworkRxBytes();
        if (preRefreshTime > 0) {
            // The elapsed time is in seconds. For example, out going from 1000 to 1300 over 5000
            // ms gives space 5.0 and f_out 60.
            double space = (System.currentTimeMillis() - preRefreshTime) / 1000.0;
            preRefreshTime = System.currentTimeMillis();
            int f_out = (int) ((out - fps_out) / space);
            int f_in = (int) ((in - fps_in) / space);
            // Byte differences are divided by 1024, so f_cNet and f_sysNet are kilobytes per
            // second.
            int f_cNet = (int) ((bitrate - fps_bitrate) / space / 1024);
            int f_sysNet = (int) ((sysData - sys_net) / space / 1024);
            int f_de = (int) ((de - fps_de) / space);
            // For example, f_in 60 and f_de 45 differ by 15, which is at least 10, so the sample
            // counts as weak; the fifth such sample in a row queues the toast. Requiring f_de > 0
            // means a stalled decoder never counts.
            if (f_de > 0 && f_in > f_de && f_in - f_de >= FPS_WEAK_INTERVAL) {//当in和de之间的差值不小于FPS_WEAK_INTERVAL帧时，记录weakCount，累计达到FPS_THRESHOLD次时，认为设备处理能力较弱
                mWeakCount++;
                logDebug(" decode weak, space:" + (f_in - f_de) + " count:" + mWeakCount + " first:" + firstShowDeWeakTip);
                if (mWeakCount >= FPS_THRESHOLD && firstShowDeWeakTip) {
                    firstShowDeWeakTip = false;
                    mHandler.sendEmptyMessage(WHAT_WEAK_TIP);
                }
            } else {//此时认为处理能力强，把已记录的重置
                logDebug(" decode strong " + (f_in - f_de));
                mWeakCount = 0;
            }
            if (showFps) {//是否显示fps
                // Shown as out/in/stream KB/device KB, for example "60/60/512K/530K".
                mFpsTxt.setText(f_out + "/" + f_in + "/" + f_cNet + "K/" + f_sysNet + "K");
            }
            ret = f_out;
            // The map keys are 1 for output, 0 for input, 2 for stream KB/s and 3 for device KB/s,
            // and the caller reads them back by these keys.
            if (fpsData != null) {
                fpsData.put(1, f_out);
                fpsData.put(0, f_in);
                fpsData.put(2, f_cNet);
                fpsData.put(3, f_sysNet);
            }
        } else {
            preRefreshTime = System.currentTimeMillis();
        }
        // The baselines are updated on every call, including the first, so the next call measures
        // only its own interval.
        fps_out = out;
        fps_in = in;
        fps_bitrate = bitrate;
        sys_net = sysData;
        fps_de = de;
        return ret;
    }

    public void showFps() {
        if (mFpsTxt != null) {
            mFpsTxt.setVisibility(VISIBLE);
        }
    }

    public void hideFps() {
        if (mFpsTxt != null) {
            mFpsTxt.setVisibility(GONE);
        }
    }

    private void logDebug(String msg) {
        if (BuildConfig.DEBUG) {
            SinkLog.i(TAG, msg);
        }
    }

    /*设备总接收字节数*/
    private long getNetworkRxBytes() {
        return TrafficStats.getTotalRxBytes();
    }

    /**
     * The monitor is created once and only when the feature allows it. It is made non-focusable
     * and non-clickable so that keys and touches still reach the other views.
     */
    public void showMonitorView() {
        if (mMonitorView == null && Feature.isMirrorMonitorViewEnable()) {
            mMonitorView = new MonitorView(mContext);
            mMonitorView.setFocusable(false);
            mMonitorView.setFocusableInTouchMode(false);
            mMonitorView.setClickable(false);
            mMonitorView.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(mMonitorView, params);
            mMonitorView.startMonitor();
        }
    }

    /**
     * Returns true only when a monitor existed; it is released and cleared even if removeView
     * throws.
     */
    public boolean dismissMonitorView() {
        boolean ret = false;
        if (mMonitorView != null) {
            try {
                removeView(mMonitorView);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            mMonitorView.release();
            mMonitorView = null;
            ret = true;
        }
        return ret;
    }

    /*打印信息给MonitorView*/
    public void netLag(int len) {
        if (mMonitorView != null) {
            mMonitorView.netLag(len);
        }
        if (Session.getInstance().mCastLagCallback != null) {
            int level = LagBean.getNetLevel(len);
            setCallback(0, level, len, mSourceIp);
        }
    }

    /*打印信息给MonitorView*/
    public void decodeLag(int len) {
        if (mMonitorView != null) {
            mMonitorView.decodeLag(len);
        }
        if (Session.getInstance().mCastLagCallback != null) {
            int level = LagBean.getDecodeLevel(len);
            setCallback(1, level, len, mSourceIp);
        }
    }

    /*TV端镜像网络/解码卡顿状态回调和传递*/
    private void setCallback(int type, int level, int len, String sourceIp) {
        // The callback is delivered only when the conference type is 0, and each report is a fresh
        // CastLag carrying the stored source address.
        if (0 == Feature.getConferenceType()) {
            SinkLog.i(TAG, "setCallback type:" + type + " level:" + level + " delay:" + len + " sourceIp:" + sourceIp);
            ICastLagCallback castLagCallback = Session.getInstance().mCastLagCallback;
            if (castLagCallback != null) {
                ICastLagCallback.CastLag castLag = new ICastLagCallback.CastLag();
                castLag.type = type;
                castLag.level = level;
                castLag.delay = len;
                castLag.sourceIp = sourceIp;
                castLagCallback.onLag(castLag);
            }
        }

    }

    /**
     * Returns true only when the scale tip or the USB trial branch consumes the key.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        boolean handle = false;
        // A centre key that reaches exactly 8 repeats while held opens the monitor; this does not
        // consume the key, so processing continues.
        if (Utils.isCenterKey(event) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 8) {
            showMonitorView();
        }
        // The scale tip gets the first chance; if it consumes the key, the USB logic is skipped.
        if (mScaleTipView != null && mScaleTipView.handleKeyEvent(event)) {
            return true;
        }
        // The USB branch applies only to protocol value 102 with show type 2, and it acts only on
        // ACTION_UP.
        if (mPlayInfo != null && mPlayInfo.protocol == 102) {
            int usbType = UsbRightsManager.getInstance().getUsbShowType(mPlayInfo);
            if (usbType == 2) {//当前不允许镜像
                Session.getInstance();
                boolean isUsbWebSowing = UsbRightsManager.getInstance().isWebViewShowing();
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (isUsbWebSowing) {
                        // While the purchase web view is showing, only BACK is passed to it and
                        // consumed; other keys fall through unhandled.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            UsbRightsManager.getInstance().handleWebViewKeyEvent(event);
                            handle = true;
                        }
                    } else if (Utils.isCenterKey(event)) {
                        // After the web view closes, the tips are hidden if the user now has the
                        // LEBO_USBJX feature and the limit time is negative; otherwise the
                        // countdown resumes from mRemainTime.
                        VipAuthWebView.OnWebViewFinishedListener listener = new VipAuthWebView.OnWebViewFinishedListener() {
                            @Override
                            public void onWebViewFinished() {
                                boolean hasUsbMirrorFeature;
                                if (RightsManager.getSingleInstance().hasVipFeature("LEBO_USBJX") && UsbRightsManager.getInstance().getLimitTime() < 0) {
                                    hasUsbMirrorFeature = true;
                                } else {
                                    hasUsbMirrorFeature = false;
                                }
                                if (hasUsbMirrorFeature) {
                                    if (mUsbTipsContainer != null) {
                                        mUsbTipsContainer.setVisibility(GONE);
                                    }
                                } else {
                                    restartUsbCountDown();
                                }
                            }
                        };
                        // The countdown is paused only if the page actually opened; on failure a
                        // short toast is shown instead, and the key is consumed in both cases.
                        boolean openWebViewSuccess = UsbRightsManager.getInstance().jump2UsbVipWeb(mContext, this, 1, listener);
                        if (openWebViewSuccess) {
                            pauseUsbCountDown();
                        } else {
                            LeboToast.show(mContext, Resource.getString("usb_mirror_request_error"), Toast.LENGTH_SHORT);
                        }
                        handle = true;
                    }
                }
            }
        }
        return handle;
    }

    /**
     * Builds the bottom-centred trial bar over a transparent-to-black gradient, then starts the
     * countdown. The button has no click listener here; the centre key in handleKeyEvent opens the
     * purchase page.
     */
    private void showUsbTrialView() {
        SinkLog.i(TAG, "showUsbTrialView");
        mUsbTipsContainer = new LinearLayout(mContext);
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor("#00000000"), Color.parseColor("#FF000000")});
        mUsbTipsContainer.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(mUsbTipsContainer, grad);
        RelativeLayout.LayoutParams usbTipsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        usbTipsParams.addRule(ALIGN_PARENT_BOTTOM);
        usbTipsParams.addRule(CENTER_HORIZONTAL);
        addView(mUsbTipsContainer, usbTipsParams);
        LinearLayout usbTipsLl = new LinearLayout(mContext);
        usbTipsLl.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams usbTipsLlParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        usbTipsLlParams.bottomMargin = Utils.getRelativeWidth(60);
        mUsbTipsContainer.addView(usbTipsLl, usbTipsLlParams);
        TextView remainTextView = new TextView(mContext);
        remainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        remainTextView.setTextColor(Color.WHITE);
        remainTextView.setText(Resource.getString("remain_ex_time"));
        LinearLayout.LayoutParams remainTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        usbTipsLl.addView(remainTextView, remainTextViewParams);
        mRemainTimeTextView = new TextView(mContext);
        mRemainTimeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        mRemainTimeTextView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams remainTimeTextViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        remainTimeTextViewParams.leftMargin = Utils.getRelativeWidth(3);
        remainTimeTextViewParams.bottomMargin = Utils.getRelativeWidth(20);
        usbTipsLl.addView(mRemainTimeTextView, remainTimeTextViewParams);
        long limitTime = UsbRightsManager.getInstance().getLimitTime();
        // The limit is in minutes; for example, 5 shows "5:00" and starts a 300000 ms countdown,
        // while 0 or a negative value uses the 3-minute default.
        if (limitTime > 0) {
            // limitTime 以分钟为单位
            mRemainTimeTextView.setText(limitTime + ":00");
            limitTime *= 60 * 1000;
        } else {
            limitTime = DEFAULT_MILLIS_IN_FUTURE;
            mRemainTimeTextView.setText("3:00");
        }
        startCountDownTimer(limitTime, COUNT_DOWN_INTERVAL);
        Button okBuyButton = new Button(mContext);
        okBuyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        okBuyButton.setTextColor(Color.WHITE);
        okBuyButton.setText(Resource.getString("buy_vip_by_ok"));
        int strokeWidth = Utils.getRelativeWidth(1); // 边框宽度
        int roundRadius = Utils.getRelativeWidth(30); // 圆角半径
        int strokeColor = Color.parseColor("#2C83FE");//边框颜色
        int fillColor = Color.parseColor("#2C83FE");//内部填充颜色
        GradientDrawable gd = new GradientDrawable();// 创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        // 设置背景
        okBuyButton.setBackgroundDrawable(gd);
        LinearLayout.LayoutParams okBuyButtonParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(360), Utils.getRelativeWidth(70));
        okBuyButtonParams.leftMargin = Utils.getRelativeWidth(10);
        usbTipsLl.addView(okBuyButton, okBuyButtonParams);
    }

    /**
     * The timer is cancelled and cleared, but mRemainTime keeps its last tick so that
     * restartUsbCountDown can continue from it. Nothing happens if no timer exists or no time
     * remains.
     */
    public void pauseUsbCountDown() {
        if (mTimer == null) {
            SinkLog.I(TAG, "pause timer error,count down timer is null");
        } else if (mRemainTime <= 0) {
            SinkLog.I(TAG, "pause timer error, mRemainTime can not be zero");
        } else {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Works only after a pause, when mTimer is null and positive time remains, and starts a new
     * timer for exactly that remaining time.
     */
    public void restartUsbCountDown() {
        if (mTimer != null) {
            SinkLog.I(TAG, "reStart timer error,count down timer is not null");
        } else if (mRemainTime <= 0) {
            SinkLog.I(TAG, "reStart timer error, mRemainTime can not be zero");
        } else {
            startCountDownTimer(mRemainTime, COUNT_DOWN_INTERVAL);
        }
    }

    /**
     * Each call assigns a new timer to mTimer and starts it at once; ticks update the label and
     * mRemainTime, and the finish hands off to showTrailDialog.
     */
    public void startCountDownTimer(long millisInFuture, long countDownInterval) {
        mTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisLeft) {
                // For example, millisLeft 125400 gives m = 2 and seconds (125400 - 120000) / 1000
                // = 5, which is padded to "2:05".
                int m = (int) (millisLeft / 60000);
                String minStr = String.valueOf(m);
                String sStr = String.valueOf((millisLeft - (m * 1000 * 60)) / 1000);
                if (mRemainTimeTextView != null) {
                    if (sStr.length() == 1) {
                        mRemainTimeTextView.setText(minStr + ":0" + sStr);
                    } else {
                        mRemainTimeTextView.setText(minStr + ":" + sStr);
                    }
                }
                mRemainTime = millisLeft;
            }

            @Override
            public void onFinish() {
                SinkLog.i(TAG, "onFinish");
                showTrailDialog();
            }
        };
        mTimer.start();
    }

    /**
     * The early returns skip the finish when the timer is paused (null) or the trial has already
     * ended. The timer and remaining time are cleared before the checks, so even an ignored finish
     * ends the trial for this view.
     */
    private void showTrailDialog() {
        if (mTimer == null) {
            return;
        }
        if (isUsbMirrorFinish) {
            return;
        }
        isUsbMirrorFinish = true;
        mTimer.cancel();
        mTimer = null;
        mRemainTime = -1;
        // The tip activity opens only if the current UI entry's last play info exists and has the
        // same key as this view's protocol-102 play info, so a finish left over from an older
        // session closes nothing.
        BusinessEntity businessEntity = UILife.getInstance().getUIEntry();
        if (businessEntity == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 1");
            return;
        }
        OutParameters currentPlayInfo = businessEntity.getLastPlayInfo();
        if (currentPlayInfo == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 2");
            return;
        }
        if (mPlayInfo == null) {
            SinkLog.i(TAG, "showTrailDialog ignore 3");
            return;
        }
        if (mPlayInfo.protocol != 102) {
            SinkLog.i(TAG, "showTrailDialog ignore 4");
            return;
        }
        if (!TextUtils.equals(mPlayInfo.getKey(), currentPlayInfo.getKey())) {
            SinkLog.i(TAG, "showTrailDialog ignore 5");
            return;
        }
        SinkLog.i(TAG, "showTrailDialog");
        UILife.getInstance().finish();
        // The activity gets type 5 and the login state, and it needs FLAG_ACTIVITY_NEW_TASK
        // because the context may not be an Activity.
        Intent intent = new Intent(mContext, TipActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("isLogin", VipAuthSDK.getInstance().isLogin());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentTrigger.startActivity(mContext, intent);
    }

    /**
     * Builds the trial bar, and with it a new countdown, only for protocol value 102 when the
     * rights manager reports show type 2.
     */
    public void showUsbTrailTip() {
        if (mPlayInfo != null && mPlayInfo.protocol == 102) {
            int usbType = UsbRightsManager.getInstance().getUsbShowType(mPlayInfo);
            if (usbType == 2) {
                showUsbTrialView();
            }
        }

    }

    /**
     * Cancelling the timer here stops onFinish from closing the UI after this view is gone; the
     * pending menu hide is removed before the handler reference is dropped.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_HIDE_MENU);
            mHandler = null;
        }
        if (mMonitorView != null) {
            mMonitorView.release();
            mMonitorView = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
