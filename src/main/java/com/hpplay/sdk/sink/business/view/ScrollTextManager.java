/*
 * Builds a single-line scrolling text banner from a ScrollTextSetting and controls when it is
 * visible. init() must run before the show/hide methods do anything. It resolves the setting from
 * stored JSON first, or else from the session or built-in defaults, and adds a full-size layout
 * holding the banner to the given root only when there is content text. The show type then decides
 * visibility: hidden, always shown, or shown until a delayed handler message hides it again.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.feature.ScrollTextSetting;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.util.Utils;

public class ScrollTextManager {
    private static final String TAG = "ScrollTextManager";
    private Context mContext;
    private ViewGroup mRootView;
    private AutoScrollTextView mScrollTextView;
    private ScrollTextSetting mScrollTextSetting;
    private RelativeLayout mScrollViewLayout;

    private WindowManager windowManager;
    private final int WHAT_HIDE_VIEW = 1;

    /**
     * The handler is bound to the looper of the thread that builds the manager, so the delayed
     * hide runs on that thread; WHAT_HIDE_VIEW is the only message it acts on.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_VIEW:
                    hideScrollView();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public ScrollTextManager(Context context, WindowManager windowManager) {
        this.mContext = context;
        this.windowManager = windowManager;
    }

    public void init(ViewGroup rootViewGroup) {
        this.mRootView = rootViewGroup;
        // The setting is resolved once and reused by later init() calls. With empty contentText no
        // view is created, mScrollTextView stays null and the show/hide methods do nothing.
        if (mScrollTextSetting == null) {
            mScrollTextSetting = initDefultScrollTextSetting();
        }
        if (mScrollTextSetting != null && !TextUtils.isEmpty(mScrollTextSetting.contentText)) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            mRootView.addView(createView(), rlp);
        }
    }

    public RelativeLayout createView() {
        mScrollViewLayout = new RelativeLayout(mContext);
        mScrollTextView = new AutoScrollTextView(mContext);
        mScrollTextView.setText(mScrollTextSetting.contentText);
        mScrollTextView.setColor(mScrollTextSetting.textColor);
        // The size is applied as raw pixels, so the default of 24 means 24 px.
        mScrollTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrollTextSetting.textSize);
        mScrollTextView.setBackgroundColor(mScrollTextSetting.bgColor);
        mScrollTextView.setRollingSpeed(Float.valueOf(mScrollTextSetting.rollingSpeed));
        mScrollTextView.setSingleLine(true);
        //1: top, other: bottom
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (mScrollTextSetting.showPosition == 1) {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        mScrollTextView.setPadding(20, 20, 20, 20);
        mScrollViewLayout.setPadding(20, 20, 20, 20);
        mScrollTextView.setMinWidth(Utils.getRelativeWidth(130));
        mScrollTextView.init(windowManager);
        mScrollViewLayout.addView(mScrollTextView, rlp);
        // The stored visibility mode is applied at once, so a banner whose showType is 0 is
        // created but left invisible.
        setPinCodeShowType(mScrollTextSetting.showType, mScrollTextSetting.showTime);
        return mScrollViewLayout;
    }


    // 0: hide, 1: show for a given time, 2: always show
    public void setPinCodeShowType(int type, long time) {
        switch (type) {
            case 2:
                mScrollTextSetting.showType = 2;
                showScrollView();
                break;
            case 0:
                mScrollTextSetting.showType = 0;
                hideScrollView();
                break;
            case 1:
                // Type 1 stores the duration and starts it; for example, a time of 10000 hides the
                // banner 10 s after this call.
                setScrollViewShowTime(time);
                break;
            default:
                break;
        }
    }

    public void setScrollViewShowTime(long time) {
        mScrollTextSetting.showType = 1;
        mScrollTextSetting.showTime = time;
        showScrollView();
    }

    public void showScrollView() {
        if (mScrollTextView != null) {
            mScrollTextView.setVisibility(View.VISIBLE);
            // Cancelling any pending hide first makes each show restart the timer instead of being
            // cut short by an earlier one; types 0 and 2 schedule no new hide.
            mHandler.removeMessages(WHAT_HIDE_VIEW);
            if (mScrollTextSetting.showType == 1) {
                mHandler.sendEmptyMessageDelayed(WHAT_HIDE_VIEW, mScrollTextSetting.showTime);
            }
        }
    }

    public void hideScrollView() {
        if (mScrollTextView != null) {
            // INVISIBLE rather than GONE keeps the banner's space reserved in the layout.
            mScrollTextView.setVisibility(View.INVISIBLE);
        }
    }


    private ScrollTextSetting initDefultScrollTextSetting() {
        ScrollTextSetting st = Session.getInstance().getScrollTextSetting();
        if (st == null) {
            st = new ScrollTextSetting();
        }
        // Stored JSON takes precedence and replaces the session setting entirely. Without it, the
        // defaults below overwrite colour, size, speed, position and show type on whichever object
        // st holds, which can be the session's own instance. The defaults set no contentText, so
        // the session's text decides whether a banner appears.
        String jsonstr = BuPreference.getScrollTextObjjJson();
        if (!TextUtils.isEmpty(jsonstr)) {
            st = ScrollTextSetting.formJson(jsonstr);
            mScrollTextSetting = st;
        } else {
            st.textColor = Color.parseColor("#ffffff");
            st.textSize = 24;
            st.bgColor = Color.parseColor("#4a999999");
            st.rollingSpeed = 3;
            st.showPosition = 1;
            st.showType = 0;
            st.showTime = 10 * 1000;
        }
        return st;

    }

}
