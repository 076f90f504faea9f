/*
 * Displays a tip button near the bottom of the screen that names the device trying to connect, and
 * opens the preempt device list when the button is clicked. The layout starts hidden. show() puts
 * the button back, reads the connecting user from PreemptManager, builds the highlighted tip text
 * and makes the layout visible. A click replaces the button with a PreemptDeviceManagerView of
 * type 2, whose network comes from the stored bean. The host forwards keys to handleKeyEvent,
 * which consumes only the release of Back while the list is in mode 1.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.InputPreemptBean;
import com.hpplay.sdk.sink.preempt.bean.PreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

/**
 * 当前有设备连接中，其他设备推送时的屏幕
 */
public class PreemptBlackUserView extends RelativeLayout {
    private final String TAG = "PT_BlackUserLayout";
    private Context mContext;
    /**
     * Created once in init and added to the layout again on every show.
     */
    private Button mTipBtn;
    /**
     * Created fresh on each click of the tip; handleKeyEvent acts only while it is visible.
     */
    private PreemptDeviceManagerView mMirrorUserListsView;
    /**
     * Last bean given to setDeviceName; its netType chooses the network for the device list.
     */
    private InputPreemptBean mPreemptBean;

    public PreemptBlackUserView(Context context) {
        this(context, null);
    }

    public PreemptBlackUserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreemptBlackUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Text size and padding go through Utils.getRelativeWidth. The view stays GONE until show is
     * called.
     */
    private void init() {
        mContext = getContext();
        mTipBtn = new Button(mContext);
        mTipBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        mTipBtn.setTextColor(Color.WHITE);
        mTipBtn.setPadding(Utils.getRelativeWidth(41), Utils.getRelativeWidth(28), Utils.getRelativeWidth(41), Utils.getRelativeWidth(30));
        mTipBtn.setBackgroundColor(Color.TRANSPARENT);
        mTipBtn.setTextColor(Color.WHITE);
        mTipBtn.setGravity(Gravity.CENTER);
        setVisibility(GONE);
    }

    /**
     * A cached record from PreemptSaver, when found, replaces the incoming bean for display only;
     * mPreemptBean keeps the incoming one. The first non-empty value among name, mac, ip and uids
     * becomes the label.
     */
    public void setDeviceName(InputPreemptBean inputPreemptBean) {
        mPreemptBean = inputPreemptBean;
        CachedPreemptBean cachedPreemptBean = PreemptSaver.getInstance(mContext).findUserBean(inputPreemptBean);
        PreemptBean preemptBean = inputPreemptBean;
        if (cachedPreemptBean != null) {
            preemptBean = cachedPreemptBean;
        }
        if (preemptBean != null) {
            String name = preemptBean.name;
            if (TextUtils.isEmpty(name)) {
                name = preemptBean.mac;
            }
            if (TextUtils.isEmpty(name)) {
                name = preemptBean.ip;
            }
            if (TextUtils.isEmpty(name)) {
                name = preemptBean.uids;
            }
            setDeviceName(name);
        }
    }

    /**
     * The name is wrapped in parentheses unless it already starts with "(". Span offsets follow
     * the concatenation order hasDeviceText + name + tryConnectText + enterText + checkDetailText.
     * Example: hasDeviceText of length 4 and name "(TV)" give the highlighted range 4–8.
     */
    private void setDeviceName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (!name.startsWith("(")) {
                name = "(" + name + ")";
            }
            if (mTipBtn != null) {
                String hasDeviceText = Resource.getString("has_device");
                String tryConnectText = Resource.getString("black_try_connect");
                String enterText = Resource.getString("black_enter");
                String checkDetailText = Resource.getString("checkdetail");
                SpannableString spannableString = new SpannableString(hasDeviceText + name + tryConnectText + enterText + checkDetailText);
                // Both highlights use #f6a623: a vertically centred span covers the name and a
                // plain colour span covers enterText.
                spannableString.setSpan(new CustomVerticalCenterSpan(Utils.getRelativeWidth(20), Color.parseColor("#f6a623")), hasDeviceText.length(), hasDeviceText.length() + name.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#f6a623")), hasDeviceText.length() + name.length() + tryConnectText.length(),
                        hasDeviceText.length() + name.length() + tryConnectText.length() + enterText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mTipBtn.setText(spannableString);
            }
        }
    }

    /**
     * Returns false for every other key or state, including Back while the list is not in mode 1,
     * so the host handles those keys.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (mMirrorUserListsView != null && mMirrorUserListsView.getVisibility() == VISIBLE) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    if (event.getAction() == KeyEvent.ACTION_UP && mMirrorUserListsView.getMode() == 1) {
                        mMirrorUserListsView.changeMode();
                        return true;
                    }
                    break;
            }
        }
        return false;
    }

    public void show() {
        SinkLog.i(TAG, "show");
        // Clears any previous tip or device list, so repeated calls leave exactly one fresh
        // button.
        this.removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = Utils.getRelativeWidth(61);
        this.addView(mTipBtn, params);
        Utils.setBackgroundDrawable(mTipBtn, Resource.getImagePath("black_user_bg"));
        // Focusing the button lets a key press such as Enter trigger its click listener.
        mTipBtn.requestFocus();
        mTipBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeView(mTipBtn);
                mMirrorUserListsView = new PreemptDeviceManagerView(mContext);
                // Without a stored bean, the list falls back to the cloud network.
                if (mPreemptBean != null) {
                    mMirrorUserListsView.init(mPreemptBean.netType);
                } else {
                    mMirrorUserListsView.init(Constants.PREEMPT_CLOUD);
                }
                mMirrorUserListsView.setType(2);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                addView(mMirrorUserListsView, params);
            }
        });
        // The text is rebuilt from PreemptManager's connecting user on each show, which also
        // overwrites mPreemptBean.
        InputPreemptBean cachePreemptBean = PreemptManager.getInstance(mContext).getConnectingUserBean();
        setDeviceName(cachePreemptBean);
        setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        // Only hides the layout; the button or device list stays attached until the next show
        // clears it.
        setVisibility(GONE);
    }
}
