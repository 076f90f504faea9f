/*
 * Shows post-video ads as a full-screen image carousel inside a host FrameLayout, lets
 * remote-control keys page through them or open each ad's target (an in-view web page or another
 * app), and sends data and monitoring reports along the way. showAD checks the data and calls
 * initView, which adds this view, the pager, an indicator bar and two tip labels, then starts
 * monitoring page 0. Key presses move the ViewPager; its onPageSelected callback updates
 * mFocusIndex and mLastFocusIndex, refreshes the labels and, through setBottomTip, ends monitoring
 * for the old page and starts it for the new one. mHandler runs on the main looper, keeps the
 * current page's start time and fires delayed custom monitor reports. release runs its reports and
 * cleanup once, guarded by isRelease, and must happen before mDataList is cleared.
 */
package com.hpplay.sdk.sink.business.ads.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.PostADBean;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.CommonWebView;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.jsonwrapper.LeboJSONObject;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.Callback;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The controller is itself the ad container: initView adds it to the root layout, and the title,
 * pager, indicator, labels and web view are all added as its own children.
 */
public class VideoPostADController extends BaseADController {
    public final String TAG = "AD_VideoPostADController";
    private static final String BOTTOM_TIP_SELECT_BG = "#FFFFFF";
    private static final String BOTTOM_TIP_UNSELECT_BG = "#33FFFFFF";
    /**
     * Compared against bean.app_open_type in openApp; the broadcast and service values are also
     * stored in mStartType to choose how the built intent is sent.
     */
    private final static int APP_OPEN_TYPE_ACTIVITY = 2;
    private final static int APP_OPEN_TYPE_ACTION = 3;
    private final static int APP_OPEN_TYPE_URI = 4;
    private final static int APP_OPEN_TYPE_BROADCAST = 5;
    private final static int APP_OPEN_TYPE_SERVICE = 6;
    /*********************************监播相关****************************************/
    private final static int MONITOR_TYPE_START_AD = 1;
    /**
     * Monitor types select which URL list of the bean monitorReport sends and which
     * already-reported flag isMonitored reads and monitorReport sets.
     */
    private final static int MONITOR_TYPE_END_AD = 2;
    private final static int MONITOR_TYPE_CUSTOM_AD = 3;
    private final static int MONITOR_TYPE_CLICK = 4;
    /**
     * 开始展示、结束展示、自定义监播计时
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Runs on the main looper, so every update of mADStartShowTime and every delayed custom
        // report happens on the UI thread in the order the messages were queued.
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                SinkLog.i(TAG, "handleMessage what:" + msg.what);
                switch (msg.what) {
                    case WHAT_START_AD:
                        // Start time of the page now shown; monitorEndReport, the click reports
                        // and the custom reports all subtract it from the current time to get the
                        // display duration.
                        mADStartShowTime = System.currentTimeMillis();
                        break;
                    case WHAT_END_AD:
                        // Queued after monitorEndReport has already read the start time, so the
                        // end report uses the real duration before this resets it.
                        mADStartShowTime = 0;
                        break;
                    case WHAT_CUSTOM_AD:
                        // arg1 is the page position and arg2 the index into that page's
                        // cust_mtors, as set in startMonitorCustom.
                        exeMonitorCustomReport(msg.arg1, msg.arg2);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    /**
     * These are compile-time constants, so the handler above can use them even though they are
     * declared after it.
     */
    private static final int WHAT_START_AD = 1;
    private static final int WHAT_END_AD = 2;
    private static final int WHAT_CUSTOM_AD = 3;

    private FrameLayout mRootView;
    private Context mContext;
    private CommonWebView mWebView;
    private VideoPostViewPagerAdapter mPagerAdapter;

    /**
     * The caller's list is kept by reference, not copied; releaseData clears it, after which
     * checkPosition rejects every position and all reports become no-ops.
     */
    private List<PostADBean.ADBean> mDataList;
    //当前及上一个展示广告位的索引
    private int mFocusIndex = 0;
    /**
     * Set in onPageSelected only after setBottomTip has run, so during setBottomTip it still holds
     * the page being left.
     */
    private int mLastFocusIndex = 0;

    private TextView mPressKeyTxt;
    private TextView mAdTxt;

    /**
     * Set once in release; image and web view callbacks that arrive afterwards check it and skip
     * their reports.
     */
    private boolean isRelease = false;
    /**
     * Epoch milliseconds written by the handler on WHAT_START_AD and reset to 0 on WHAT_END_AD.
     */
    private long mADStartShowTime = 0;

    private ViewPager mViewPager;

    /**
     * Indicator bars, one per ad, in list order; this stays null when there are fewer than two
     * ads, and setBottomTip then does nothing.
     */
    private List<View> mBottomViews;
    /**
     * One ImageView per ad, created up front in drawViewpager and reused by the adapter whenever
     * that page is instantiated again.
     */
    private List<ImageView> mViewpagerViews;
    //true,每次进入投屏都进行广告曝光上报
    private boolean isMonitorReportPer = true;
    //拉起方式：广播、服务，其余为activity
    private int mStartType = 0;
    /**
     * Passed to every data report and, when a bean's mtor_ua_sw is 1, supplies the user agent for
     * its monitor requests.
     */
    private OutParameters mOutParameters;

    /**
     * Only stores references; nothing is built or shown until showAD is called.
     */
    public VideoPostADController(Context context, List<PostADBean.ADBean> data, FrameLayout rootView, OutParameters outParameters) {
        super(context);
        this.mContext = context;
        this.mRootView = rootView;
        this.mDataList = data;
        this.mOutParameters = outParameters;
    }

    /**
     * monitorShowType 2 makes every monitor type report at most once per ad bean, because of the
     * flags checked in monitorReport; any other value reports on every showing.
     */
    public void showAD(String title, int monitorShowType) {
        SinkLog.i(TAG, "showAD");
        if (mDataList != null && mDataList.size() > 0) {
            //2 只曝光上报一次，其余每次显示都上报曝光
            isMonitorReportPer = monitorShowType != 2;
            initView(title);
        } else {
            SinkLog.w(TAG, "showAD,data is invalid");
            // With a null or empty list there is nothing to show, so the hosting screen is closed
            // at once.
            finishActivity();
        }
    }

    private void initView(String title) {
        int[] colors = {0x020F23, 0x0B2244};
        GradientDrawable fullGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        // setBackground only exists from API 16 (Jelly Bean), so older systems fall back to the
        // deprecated setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(fullGradient);
        } else {
            setBackground(fullGradient);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The controller fills the whole root layout; everything else in initView is added inside
        // it.
        mRootView.addView(this, layoutParams);
        TextView textView = new TextView(mContext);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty or null title falls back to the KEY_tip_video_post_title resource string.
        textView.setText(TextUtils.isEmpty(title) ? Resource.getString("KEY_tip_video_post_title") : title);
        layoutParams2.topMargin = Utils.getRelativeWidth(47);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textView.setTextColor(Color.parseColor("#FFFFFF"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(48));
        addView(textView, layoutParams2);

        // The order matters: the pager is added before the labels so the labels draw on top of it,
        // and initPressKeyTipView must create mAdTxt and mPressKeyTxt before setAdTextTip and
        // setPressOkTextTip use them.
        initViewPager();
        initBottomView();
        initPressKeyTipView();
        setAdTextTip(0);
        setPressOkTextTip(0);
        // onPageSelected is not called for the first page, so page 0's start monitoring and custom
        // timers are started here by hand.
        monitorStartReport(0);
    }

    /**
     * Builds two labels near the top of the pager area: the press-OK hint on the right and the ad
     * mark on the left; both start with no text and are set per page later.
     */
    private void initPressKeyTipView() {
        mPressKeyTxt = new TextView(mContext);
        mPressKeyTxt.setPadding(Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16), Utils.getRelativeWidth(16));
        mPressKeyTxt.setBackgroundColor(Color.parseColor("#66000000"));
        mPressKeyTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        mPressKeyTxt.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.topMargin = Utils.getRelativeWidth(180);
        layoutParams.rightMargin = Utils.getRelativeWidth(230);
        addView(mPressKeyTxt, layoutParams);

        mAdTxt = new TextView(mContext);
        mAdTxt.setPadding(Utils.getRelativeWidth(12), Utils.getRelativeWidth(3), Utils.getRelativeWidth(12), Utils.getRelativeWidth(3));
        mAdTxt.setBackgroundColor(Color.parseColor("#33000000"));
        mAdTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        mAdTxt.setTextColor(Color.parseColor("#FFFFFF"));
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.topMargin = Utils.getRelativeWidth(180);
        layoutParams1.leftMargin = Utils.getRelativeWidth(230);
        addView(mAdTxt, layoutParams1);
    }

    private void initViewPager() {
        // Turning clipping off lets the neighbouring pages, which sit inside the pager's side
        // margins, show beyond the pager bounds; it is skipped when the Feature check returns
        // true.
        if (!Feature.isLETVX60Device()) {
            setClipChildren(false);
        }
        mViewPager = new ViewPager(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(764));
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.leftMargin = Utils.getRelativeWidth(200);
        layoutParams.rightMargin = Utils.getRelativeWidth(200);
        addView(mViewPager, layoutParams);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                SinkLog.i(TAG, "onPageSelected,position " + position);
                // Example: moving from page 0 to 1 sets mFocusIndex to 1 while mLastFocusIndex is
                // still 0, so setBottomTip highlights bar 1, dims bar 0 and moves the monitoring
                // from ad 0 to ad 1.
                mFocusIndex = position;
                setAdTextTip(position);
                setPressOkTextTip(position);
                setBottomTip();
                mLastFocusIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Keeps up to three pages on each side of the current one alive; for example, with focus
        // on page 0, pages 0 to 3 are instantiated.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(Utils.getRelativeWidth(55));
        if (!Feature.isLETVX60Device()) {
            mViewPager.setClipChildren(false);
        }
        // Passing true makes the pager draw pages from last to first while the transformer shrinks
        // the height of off-center pages.
        mViewPager.setPageTransformer(true, new ScalePageTransformer());
        drawViewpager();
    }

    /**
     * 底部指示条
     */
    private void initBottomView() {
        // With fewer than two ads no indicator is built and mBottomViews stays null, so
        // setBottomTip will skip both the indicator and its reports.
        int length = mDataList.size();
        if (length < 2) {
            SinkLog.i(TAG, "initBottomView,length is short,not show bottom view");
        } else {
            mBottomViews = new ArrayList<>();
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams1.bottomMargin = Utils.getRelativeWidth(24);
            layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            for (int i = 0; i < length; i++) {
                View view = new View(mContext);
                // Bar 0 starts highlighted because the pager always opens on page 0.
                if (i == 0) {
                    view.setBackgroundColor(Color.parseColor(BOTTOM_TIP_SELECT_BG));
                } else {
                    view.setBackgroundColor(Color.parseColor(BOTTOM_TIP_UNSELECT_BG));
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(48), Utils.getRelativeWidth(12));
                layoutParams.rightMargin = Utils.getRelativeWidth(24);
                linearLayout.addView(view, layoutParams);
                mBottomViews.add(view);
            }
            addView(linearLayout, layoutParams1);
        }
    }

    /**
     * Needs mViewPager to exist already, so it is called at the end of initViewPager; it creates
     * exactly one ImageView per ad before attaching the adapter.
     */
    private void drawViewpager() {
        mViewpagerViews = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mViewpagerViews.add(imageView);
        }
        mPagerAdapter = new VideoPostViewPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * 图片加载错误，重试一遍
     *
     * @param url
     * @param imageView
     * @param position
     */
    private void loadImageAgain(String url, final ImageView imageView, final int position) {
        // Second and last attempt for one page; on failure it shows the placeholder image instead
        // of retrying again.
        if (!TextUtils.isEmpty(url) && imageView != null) {
            ImageProxy.with(mContext)
                    .load(url)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Only page 0 reports its load result here, because the other pages
                            // get their 310 report from setBottomTip when they are selected.
                            if (!isRelease && position == 0) {
                                SinkLog.i(TAG, "loadImageAgain,second load ad ok");
                                dataReport(position, 310, true);
                            }
                        }

                        @Override
                        public void onError() {
                            if (!isRelease) {
                                SinkLog.i(TAG, "loadImageAgain,second load ad error, position " + position);
                                // The placeholder is loaded into the same ImageView so the failed
                                // page still shows something.
                                ImageProxy.with(mContext)
                                        .load(Resource.getImagePath("video_post_load_fail"))
                                        .noFade()
                                        .into(imageView);
                                if (position == 0) {
                                    dataReport(position, 310, false);
                                }
                            }
                        }
                    });
        } else {
            SinkLog.w(TAG, "loadImageAgain,value is invalid");
        }
    }
    /***************************************底部指示条更换****************************************************/

    private void setBottomTip() {
        SinkLog.i(TAG, "setBottomTip,mFocusIndex: " + mFocusIndex + " ,mLastFocusIndex: " + mLastFocusIndex);
        // Apart from logging, this does nothing when there are fewer than two ads or either index
        // is outside the list.
        if (mBottomViews == null) {
            SinkLog.i(TAG, "setBottomTip,mBottomViews is null");
        } else if (!checkPosition(mFocusIndex)) {
            SinkLog.i(TAG, "setBottomTip,value is invalid");
        } else if (!checkPosition(mLastFocusIndex)) {
            SinkLog.i(TAG, "setBottomTip,value1 is invalid");
        } else {
            // The new page is highlighted first and the old one dimmed second, so the two bars
            // always end up in opposite states when the indices differ.
            mBottomViews.get(mFocusIndex).setBackgroundColor(Color.parseColor(BOTTOM_TIP_SELECT_BG));
            mBottomViews.get(mLastFocusIndex).setBackgroundColor(Color.parseColor(BOTTOM_TIP_UNSELECT_BG));
            //当前显示及取消显示的那张图上报
            dataReport(mFocusIndex, 310, true);
            dataReport(mLastFocusIndex, 320, true);
            // End must run before start: monitorEndReport removes every pending custom monitor
            // message, so running it second would cancel the timers monitorStartReport has just
            // scheduled for the new page.
            monitorEndReport(mLastFocusIndex);
            monitorStartReport(mFocusIndex);
        }
    }

    /**
     * 广告类型
     *
     * @return
     */
    @Override
    public int getADType() {
        return 12;
    }

    @Override
    public boolean canSkipAD() {
        // Always false, so this ad cannot be skipped and only closes through finishActivity.
        return false;
    }

    /**
     * 键操作
     *
     * @param event
     * @return
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // While no web page is open, left and right key-downs are consumed so the pager does not
        // move on its own; the page change happens only on key-up below.
        if (event.getAction() == KeyEvent.ACTION_DOWN && mWebView == null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }
        boolean result = false;
        SinkLog.i(TAG, "handleKeyEvent," + event.getKeyCode());
        // Only key-up events trigger actions, so one press acts once even though the down event
        // came first.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                SinkLog.i(TAG, "handleKeyEvent,press back");
                // Back closes the open web page first; a second Back, with no web page left,
                // closes the whole ad screen.
                if (mWebView != null) {
                    removeView(mWebView);
                    mWebView = null;
                } else {
                    finishActivity();
                }
                result = true;
            } else if (Utils.isCenterKey(event)) {
                onClickItem(mFocusIndex);
                result = true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // At the first or last page the move is skipped, but the key is still reported as
                // handled.
                if (checkPosition(mFocusIndex - 1)) {
                    mViewPager.setCurrentItem(mFocusIndex - 1, true);
                }
                result = true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (checkPosition(mFocusIndex + 1)) {
                    mViewPager.setCurrentItem(mFocusIndex + 1, true);
                }
                result = true;
            }
        }
        return result;
    }

    private void onClickItem(int position) {
        SinkLog.i(TAG, "onClickItem,position " + position);
        // Dispatch by skip_type: 2 opens h5_url in the embedded web view, 0 does nothing, and any
        // other value goes to openApp.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "onClickItem,no work");
        } else {
            PostADBean.ADBean dataBean = mDataList.get(position);
            if (dataBean.skip_type == 2) {
                if (TextUtils.isEmpty(dataBean.h5_url)) {
                    SinkLog.w(TAG, "onClickItem, value is invalid");
                    // A web page ad with no URL is reported as a failed click (code 330).
                    dataReport(position, 330, false);
                } else {
                    openWebView(position, dataBean.h5_url);
                }
            } else if (dataBean.skip_type != 0) {
                openApp(position, dataBean);
            }
        }
    }

    /**
     * 检测位置
     *
     * @param position
     * @return
     */
    private boolean checkPosition(int position) {
        boolean result = true;
        // Valid range is 0 to size-1; a null list, or one cleared by releaseData, makes every
        // position invalid.
        if (mDataList == null || position < 0 || position >= mDataList.size()) {
            SinkLog.w(TAG, "checkPosition,position is invalid");
            result = false;
        }
        return result;
    }

    private void openApp(int position, PostADBean.ADBean bean) {
        if (bean == null) {
            SinkLog.w(TAG, "openApp,value is invalid");
        } else {
            // Starts true; a type without a case, a null intent, or any exception while building
            // or sending sets it to false, and openAppByDefault then falls back to the package's
            // launch intent.
            boolean isOpenAppSuccess = true;
            SinkLog.i(TAG, "openApp,app open type : " + bean.app_open_type + " app open info: " + bean.app_open);
            try {
                Intent intent = null;
                int appOpenType = bean.app_open_type;
                String appOpen = bean.app_open;
                String param = bean.app_params;
                // Reset on each launch so a broadcast or service type from an earlier click cannot
                // change how this one is sent.
                mStartType = 0;
                switch (appOpenType) {
                    case APP_OPEN_TYPE_ACTIVITY:
                        //activity方式，包名加activity类名
                        ComponentName componentName = new ComponentName(bean.app_pkg, appOpen);
                        intent = new Intent();
                        intent.setComponent(componentName);
                        break;

                    case APP_OPEN_TYPE_ACTION:
                        //action方式
                        intent = new Intent(appOpen);
                        break;
                    case APP_OPEN_TYPE_SERVICE:
                        //service方式，包名加action
                        mStartType = APP_OPEN_TYPE_SERVICE;
                        intent = new Intent(appOpen);
                        intent.setPackage(bean.app_pkg);
                        break;
                    case APP_OPEN_TYPE_BROADCAST:
                        //sendBroadcast发送动作进行指定广播。
                        mStartType = APP_OPEN_TYPE_BROADCAST;
                        intent = new Intent(appOpen);
                        break;

                    case APP_OPEN_TYPE_URI:
                        //uri方式，action可由app_ext指定
                        String action = Intent.ACTION_VIEW;
                        // A non-empty app_ext may replace the default ACTION_VIEW with its
                        // "action" field; a malformed app_ext is only logged and the default
                        // stays.
                        if (!TextUtils.isEmpty(bean.app_ext)) {
                            try {
                                LeboJSONObject extObject = new LeboJSONObject(bean.app_ext);
                                String newAction = extObject.optString("action");
                                if (!TextUtils.isEmpty(newAction)) {
                                    action = newAction;
                                }
                            } catch (Exception e) {
                                SinkLog.w(TAG, e);
                            }

                        }

                        intent = new Intent(action);
                        // Throws a NullPointerException if app_open is null; the outer catch then
                        // turns this into a failed launch and the fallback.
                        if (appOpen.startsWith("tenvideo2://")) {
                            intent.setPackage(bean.app_pkg);
                            intent.setAction("com.tencent.qqlivetv.open");
                        }
                        // The whole app_open string becomes the intent's data URI.
                        intent.setData(Uri.parse(appOpen));
                        break;

                    default:
                        isOpenAppSuccess = false;
                        break;
                }
                if (intent != null) {
                    // If app_params is non-empty and not a JSON object, this throws. The catch
                    // below then marks the launch failed, so openAppByDefault tries the package's
                    // launch intent instead.
                    JSONObject jsonObject = TextUtils.isEmpty(param) ? null : new JSONObject(param);
                    //app_params参数不为空
                    if (!TextUtils.isEmpty(param) && jsonObject != null) {
                        SinkLog.i(TAG, "param json: " + jsonObject.toString());
                        Iterator<String> iterator = jsonObject.keys();
                        boolean isContainBundle = false;
                        if (iterator != null) {
                            Bundle bundle = new Bundle();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                // Each value is cast to String, so a non-string value such as
                                // {"id":5} throws ClassCastException, the outer catch marks the
                                // launch failed and the launch-intent fallback runs.
                                if (!TextUtils.isEmpty(bean.app_pkg) && bean.app_pkg.equals("com.huanwang.activityapi")) {
                                    bundle.putCharSequence(key, (String) jsonObject.get(key));
                                    isContainBundle = true;
                                } else {
                                    //额外参数设置
                                    intent.putExtra(key, (String) jsonObject.get(key));
                                }

                            }
                            // For that one package the parameters travel together as one Bundle;
                            // for every other package each key is added as its own string extra.
                            if (isContainBundle) {
                                intent.putExtras(bundle);
                            }
                        }
                    }
                    // Needed because the start may happen from a non-Activity context, which
                    // requires a new task for startActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Only the broadcast and service types change how the intent is sent; every
                    // other value starts an activity. mStartType is reset for each launch and set
                    // only by those two cases.
                    switch (mStartType) {
                        case APP_OPEN_TYPE_BROADCAST:
                            // Lets the broadcast also reach apps that are in the stopped state.
                            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                            mContext.sendBroadcast(intent);
                            break;
                        case APP_OPEN_TYPE_SERVICE:
                            // From API 26 background apps cannot call startService freely, so
                            // startForegroundService is used there.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                                mContext.startForegroundService(intent);
                            } else {
                                mContext.startService(intent);
                            }
                            break;
                        default:
                            mContext.startActivity(intent);
                            break;
                    }
                } else {
                    isOpenAppSuccess = false;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                isOpenAppSuccess = false;
            }
            // Always called once per openApp with a non-null bean; it either reports the success
            // or tries the fallback.
            openAppByDefault(position, bean.app_pkg, isOpenAppSuccess);
        }
    }

    private void openAppByDefault(int position, String packageName, boolean isOpenAppSuccess) {
        SinkLog.i(TAG, "openAppByDefault,packageName: " + packageName + " isOpenAppSuccess:" + isOpenAppSuccess);
        // The fallback only runs when the first launch failed; a successful launch goes straight
        // to the success reports below.
        if (!isOpenAppSuccess) {
            if (TextUtils.isEmpty(packageName)) {
                SinkLog.w(TAG, "openAppByDefault,value is invalid");
                // No package name means no fallback, so the click is reported as failed.
                dataReport(position, 330, false);
                return;
            }
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            // When the package has no launch intent, a toast is shown and the method returns
            // without any data report.
            if (intent == null) {
                SinkLog.w(TAG, "openAppByDefault,get app fail");
                Toast.makeText(mContext, Resource.getString("KEY_open_app_fail_tip"), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // setFlags replaces any flags the launch intent already had with just
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                dataReport(position, 330, false);
                Toast.makeText(mContext, Resource.getString("KEY_open_app_fail_tip"), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Reached after a successful first launch or a successful fallback, so each successful
        // click reports once here.
        dataReport(position, 330, true);
        // Duration since the current page started showing, for example a start at 10,000 ms and a
        // click at 13,500 ms give 3,500 ms.
        monitorReport(position, MONITOR_TYPE_CLICK, System.currentTimeMillis() - mADStartShowTime);
        // The ad screen closes 2,000 ms after a successful launch, via postDelayed on this
        // controller.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                SinkLog.i(TAG, "close video post ad,after open app");
                finishActivity();
            }
        }, 2000);
    }

    private void setPressOkTextTip(int position) {
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "setPressOkTextTip,value is invalid");
        } else {
            // skip_type 0 means the page has no target, so the hint is hidden; 1 uses the app text
            // and any other value the web page text, and a non-empty btn_text overrides either
            // default.
            if (mDataList.get(position).skip_type == 0) {
                mPressKeyTxt.setVisibility(View.GONE);
            } else {
                mPressKeyTxt.setVisibility(View.VISIBLE);
                String btnTex = mDataList.get(position).btn_text;
                if (mDataList.get(position).skip_type == 1) {
                    mPressKeyTxt.setText(TextUtils.isEmpty(btnTex) ? Resource.getString("KEY_press_ok_to_app") : btnTex);
                } else {
                    mPressKeyTxt.setText(TextUtils.isEmpty(btnTex) ? Resource.getString("KEY_press_ok_to_h5") : btnTex);
                }
            }
        }

    }

    private void setAdTextTip(int position) {
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "setAdTextTip,value is invalid");
        } else {
            // wm_sw 0 hides the ad mark; any other value shows the "ad" resource string.
            if (mDataList.get(position).wm_sw == 0) {
                mAdTxt.setVisibility(View.GONE);
            } else {
                mAdTxt.setText(Resource.getString("ad"));
                mAdTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    private void openWebView(final int position, String url) {
        SinkLog.i(TAG, "openWebView,url " + url);
        try {
            // The web view replaces any earlier mWebView reference and covers the whole controller
            // until Back removes it.
            mWebView = new CommonWebView(mContext);
            mWebView.setOnLoadListener(new CommonWebView.LoadListener() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {

                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The click counts as successful only once the page has finished loading, not
                    // when it was requested.
                    if (!isRelease) {
                        dataReport(position, 330, true);
                        monitorReport(position, MONITOR_TYPE_CLICK, System.currentTimeMillis() - mADStartShowTime);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {

                }


                @Override
                public void onReceivedError() {
                    if (!isRelease) {
                        // Load errors report a failed click but leave the web view open.
                        dataReport(position, 330, false);
                    }
                }
            });
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView(mWebView, layoutParams);
            mWebView.loadUrl(url);
            // Takes focus so that key events go to the page.
            mWebView.requestFocus();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            // A web view that cannot be built or loaded is reported as a failed click.
            dataReport(position, 330, false);
        }
    }


    @Override
    public void release() {
        // super.release runs on every call; only the code inside the isRelease guard is limited to
        // one run.
        super.release();
        SinkLog.i(TAG, "release " + isRelease);
        if (!isRelease) {
            isRelease = true;
            try {
                // These reports must come before releaseData, which clears mDataList and would
                // make checkPosition reject the position.
                dataReport(mFocusIndex, 320, true);
                monitorEndReport(mFocusIndex);
                releaseData();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    private void finishActivity() {
        // When a UI entry exists, closing is delegated to its finallyFinish; otherwise this
        // controller releases itself and finishes the context, if it is an Activity.
        if (UILife.getInstance().getUIEntry() != null) {
            UILife.getInstance().getUIEntry().finallyFinish();
        } else {
            release();
            if (mContext != null) {
                // A context that is not an Activity makes the cast throw; the exception is only
                // logged.
                try {
                    ((Activity) mContext).finish();
                    SinkLog.i(TAG, "finishActivity,force close activity");
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
    }

    private void releaseData() {
        SinkLog.i(TAG, "releaseData " + isRelease);
        if (mHandler != null) {
            // Drops pending start, end and custom monitor messages so no report fires after
            // release.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mViewPager != null) {
            // The listener is removed before the adapter is cleared, so later page changes no
            // longer run setBottomTip on emptied data.
            mViewPager.clearOnPageChangeListeners();
            mViewPager.setAdapter(null);
        }
        if (mDataList != null) {
            // Clearing the caller's list makes every later checkPosition fail, which silences late
            // image and web view callbacks.
            mDataList.clear();
        }
        if (mBottomViews != null) {
            mBottomViews.clear();
        }
        if (mViewpagerViews != null) {
            mViewpagerViews.clear();
        }
        if (mWebView != null) {
            // Only the reference is dropped; the web view itself is not removed from the layout
            // here.
            mWebView = null;
        }
    }
    /******************************************数据上报*******************************************************/

    private void dataReport(int position, int errorCode, boolean isSuccess) {
        // Validates the position, then forwards the page's bean, the code and the result to the
        // shared report service; the codes used here are 310 when a page is shown or its first
        // image loads, 320 when a page is left, and 330 for a click result.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "dataReport,position is invalid");
        } else {
            SinkDataReport.getInstance().onVideoPostADReport(mOutParameters, mDataList.get(position), errorCode, isSuccess);
        }
    }

    /**
     * Serves the ImageViews made in drawViewpager rather than building new ones, and loads each
     * page's image when it is instantiated.
     */
    private class VideoPostViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = null;
            // Each time a page is instantiated again after destroyItem, its image is loaded again,
            // so page 0 can send its 310 report more than once.
            if (mViewpagerViews != null && mDataList != null && checkPosition(position)) {
                imageView = mViewpagerViews.get(position);
                container.addView(imageView);
                final ImageView finalImageView = imageView;
                ImageProxy.with(mContext)
                        .load(mDataList.get(position).src_url)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (!isRelease && position == 0) {
                                    SinkLog.i(TAG, "first ad load ok");
                                    dataReport(position, 310, true);
                                }
                            }

                            @Override
                            public void onError() {
                                // The first failure is retried once through loadImageAgain, with
                                // the same URL and the same view.
                                if (!isRelease) {
                                    SinkLog.i(TAG, "first load ad error, position " + position);
                                    //重试一次
                                    loadImageAgain(mDataList.get(position).src_url, finalImageView, position);
                                }
                            }
                        });
            } else {
                SinkLog.w(TAG, "instantiateItem,value is invalid");
            }

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in mViewpagerViews for reuse.
            container.removeView((View) object);
        }
    }

    /**
     * Shrinks only the height of pages away from the center; widths are never changed.
     */
    private class ScalePageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.9f;

        @Override
        public void transformPage(View view, float position) {
            // scaleY is max(0.9, 1 - |position|): the centered page (0) gets 1.0, a page 0.05 away
            // gets 0.95, and anything 0.1 or more away, including off-screen pages, stays at 0.9.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            if (position < -1) {
                view.setScaleY(MIN_SCALE);
            } else if (position <= 0) {
                view.setScaleY(scale);
            } else if (position <= 1) {
                view.setScaleY(scale);
            } else {
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    /**
     * 监播信息上报 start
     ********************************************************************************************/

    private void startMonitorCustom(int position) {
        // After release no new timers are scheduled, since releaseData has already removed all
        // handler messages.
        if (!isRelease) {
            SinkLog.i(TAG, "startMonitorCustom,position " + position);
            if (!checkPosition(position)) {
                SinkLog.w(TAG, "startMonitorCustom,position is invalid");
            } else {
                if (mDataList.get(position).cust_mtors != null && mDataList.get(position).cust_mtors.size() > 0) {
                    for (int i = 0, length = mDataList.get(position).cust_mtors.size(); i < length; i++) {
                        // Only entries with mtor_type 1 are scheduled; other entries are never
                        // reported.
                        if (mDataList.get(position).cust_mtors.get(i).mtor_type == 1) {
                            Message message = Message.obtain();
                            message.what = WHAT_CUSTOM_AD;
                            message.arg1 = position;
                            message.arg2 = i;
                            // mtor_time is in seconds, so a value of 5 fires the report 5,000 ms
                            // after this page started; monitorEndReport removes timers that have
                            // not fired yet when the page is left.
                            mHandler.sendMessageDelayed(message, mDataList.get(position).cust_mtors.get(i).mtor_time * 1000);
                        }
                    }

                }
            }
        }
    }

    private void exeMonitorCustomReport(int position, int customAdIndex) {
        SinkLog.i(TAG, "exeMonitorCustomReport,position " + position + " customIndex:" + customAdIndex);
        // arg2 from the message picks the cust_mtors entry whose URL list is sent, with the time
        // elapsed since the page started.
        monitorReport(position, MONITOR_TYPE_CUSTOM_AD, System.currentTimeMillis() - mADStartShowTime, customAdIndex);
    }


    private void monitorStartReport(int position) {
        SinkLog.i(TAG, "monitorStartReport,position " + position);
        if (mHandler != null) {
            //开始播放上报
            monitorReport(position, MONITOR_TYPE_START_AD, 0);
            // Queued, not run at once, so mADStartShowTime is set when the main loop handles it;
            // the start report above therefore always sends 0 as its duration.
            mHandler.sendEmptyMessage(WHAT_START_AD);
            //开始自定义ad计时
            startMonitorCustom(position);
        }
    }

    private void monitorEndReport(int position) {
        SinkLog.i(TAG, "monitorEndReport,position " + position);
        if (mHandler != null) {
            //播放完成上报
            monitorReport(position, MONITOR_TYPE_END_AD, System.currentTimeMillis() - mADStartShowTime);
            // Also queued; when setBottomTip calls end then start, the end message zeroes the time
            // before the start message sets the new one.
            mHandler.sendEmptyMessage(WHAT_END_AD);
            //移除自定义ad
            mHandler.removeMessages(WHAT_CUSTOM_AD);
        }
    }

    private void monitorReport(int position, int type, long adShowTime) {
        // Non-custom types pass custom index 0, which those types ignore.
        monitorReport(position, type, adShowTime, 0);
    }

    private void monitorReport(int position, int type, long adShowTime, int customIndex) {
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "monitorReport,position is invalid");
        } else {
            // Only in once-only mode (monitorShowType 2) are repeats suppressed; in the default
            // mode every call sends its URL list again.
            if (!isMonitorReportPer && isMonitored(position, type, customIndex)) {
                SinkLog.i(TAG, "monitorReport, has monitored");
            } else {
                SinkLog.i(TAG, "monitorReport,position:" + position + " monitorType:" + type + " adPlayTime:" + adShowTime + " custIndex:" + customIndex);
                List<String> monitorList = null;
                switch (type) {
                    case MONITOR_TYPE_END_AD:
                        monitorList = mDataList.get(position).show_en_mtors;
                        if (monitorList != null && monitorList.size() > 0) {
                            // Flags are set only when the list has URLs, so an ad with no URLs for
                            // a type is never marked as reported; the flags live on the ADBean
                            // objects, not in this controller.
                            mDataList.get(position).isMonitorEnd = true;
                        }
                        break;
                    case MONITOR_TYPE_CUSTOM_AD:
                        // An out-of-range custom index leaves monitorList null, which is still
                        // passed on to VideoPostADMonitor.
                        if (mDataList.get(position).cust_mtors != null && customIndex >= 0 && customIndex < mDataList.get(position).cust_mtors.size()) {
                            monitorList = mDataList.get(position).cust_mtors.get(customIndex).mtors;
                            if (monitorList != null && monitorList.size() > 0) {
                                mDataList.get(position).cust_mtors.get(customIndex).isMonitorCustom = true;
                            }
                        }
                        break;
                    case MONITOR_TYPE_START_AD:
                        monitorList = mDataList.get(position).show_st_mtors;
                        if (monitorList != null && monitorList.size() > 0) {
                            mDataList.get(position).isMonitorStart = true;
                        }
                        break;
                    case MONITOR_TYPE_CLICK:
                        monitorList = mDataList.get(position).click_mtors;
                        if (monitorList != null && monitorList.size() > 0) {
                            mDataList.get(position).isMonitorClick = true;
                        }
                        break;
                    default:
                        break;
                }
                String userAgent = null;
                PostADBean.ADBean bean = mDataList.get(position);
                // The user agent from mOutParameters is sent only when the bean's mtor_ua_sw is 1;
                // otherwise null is passed.
                if (bean != null && bean.mtor_ua_sw == 1) {
                    userAgent = mOutParameters.userAgent;
                }
                VideoPostADMonitor.monitorReport(monitorList, adShowTime, userAgent);
            }
        }

    }

    private boolean isMonitored(int position, int type, int customIndex) {
        boolean isMonitor = false;
        // An invalid position or unknown type counts as not yet reported.
        if (!checkPosition(position)) {
            SinkLog.w(TAG, "isMonitored,position is invalid");
        } else {
            switch (type) {
                case MONITOR_TYPE_END_AD:
                    isMonitor = mDataList.get(position).isMonitorEnd;
                    break;
                case MONITOR_TYPE_CUSTOM_AD:
                    if (mDataList.get(position).cust_mtors != null && customIndex >= 0 && customIndex < mDataList.get(position).cust_mtors.size()) {
                        isMonitor = mDataList.get(position).cust_mtors.get(customIndex).isMonitorCustom;
                    }
                    break;
                case MONITOR_TYPE_START_AD:
                    isMonitor = mDataList.get(position).isMonitorStart;
                    break;
                case MONITOR_TYPE_CLICK:
                    isMonitor = mDataList.get(position).isMonitorClick;
                    break;
                default:
                    break;
            }
        }
        return isMonitor;
    }
/******************************************监播信息上报 end**********************************************************/

}
