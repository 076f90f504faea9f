/*
 * Builds and shows a bottom-anchored player settings menu whose items depend on the setting type,
 * one set for URL playback and one for mirroring. setSettingType and updateMenu first rebuild the
 * item list in initData and then rebuild the view tree in initView, which reads that list and the
 * chosen start position, so the order matters. Showing the menu arms an eight-second timer on the
 * main looper, and each key event restarts it. When the timer fires, the change listener is asked
 * to close the menu. A feedback page can be layered over the menu, and release cancels any pending
 * timer.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.FeedbackLayout;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.MenuUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlayerMenuController extends AbsMenuController {
    private static final String TAG = "PlayerMenuController";
    /**
     * Solid fallback background, used only below Jelly Bean, where the gradient branch in initView
     * is skipped.
     */
    private static final int COLOR_BACKGROUND = Color.parseColor("#a9000000");
    /**
     * The gradient runs from fully transparent at the top of the panel to this opaque dark colour
     * at the bottom.
     */
    private static final int COLOR_BACKGROUND_START = Color.parseColor("#00000000");
    private static final int COLOR_BACKGROUND_END = Color.parseColor("#FF1F2226");

    private final int WHAT_HIDE_MENU = 1;
    /**
     * Milliseconds without a key press before the listener is asked to close the menu.
     */
    private final int DELAY_DISMISS = 8000;
    /**
     * Panel height, which is also the distance the show animation slides the panel up from.
     */
    private final int MENU_HEIGHT = Utils.getRelativeWidth(600);
    private final int ANIM_DURATION = 300;
    /**
     * Index of the item the list view selects first; initData sets it, and 0 also serves as "not
     * chosen yet".
     */
    private int mFirstSelectPos = 0;
    private Context mContext;
    private RelativeLayout mRoot;
    private MenuListView mListView;
    private FeedbackLayout mFeedbackLayout;
    private PlayerSetFragment.OnChangeMenuListener mChangeListener;
    private List<MenuBean> mMenuBeanList = new ArrayList<>();
    private int mSettingType;
    private boolean isSupportAnimation;
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_HIDE_MENU:
                    // Closing is delegated to the listener, so if no listener is set the timeout
                    // does nothing.
                    if (mChangeListener != null) {
                        mChangeListener.onCloseMenu();
                    }
                    break;
            }
            return false;
        }
    });

    public PlayerMenuController(@NonNull Context context) {
        super(context);
        mContext = context;
        isSupportAnimation = Feature.isSupportMenuAnimation();
    }

    @Override
    public void setSettingType(int type) {
        // The type must be stored before initData, which switches on it; initView then builds
        // views from the fresh list.
        mSettingType = type;
        initData();
        initView();
    }

    @Override
    public void show() {
        showMenu();
    }

    @Override
    public void dismiss() {
        hideMenu();
    }

    @Override
    public boolean dispatchKeyBack(KeyEvent event) {
        // Returning false leaves back-key handling to the caller.
        return false;
    }

    @Override
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
        // The listener may be set before or after the view exists, because initView also passes
        // mChangeListener to each new list view.
        if (mListView != null) {
            mListView.setOnChangeListener(listener);
        }
    }

    private void showMenu() {
        // With animation the panel slides from MENU_HEIGHT below its place up to 0; without it, or
        // before initView has run, it just appears.
        if (isSupportAnimation && mRoot != null) {
            setVisibility(View.VISIBLE);
            AnimationBuilder.newInstance().with(mRoot).transY(MENU_HEIGHT, 0).setDuration(ANIM_DURATION).start();
        } else {
            setVisibility(View.VISIBLE);
        }
        if (mHandler != null) {
            // Removing first restarts the timer instead of queueing a second close message.
            mHandler.removeMessages(WHAT_HIDE_MENU);
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE_MENU, DELAY_DISMISS);
        }
    }

    private void hideMenu() {
        // Cancelling here stops a stale message from calling onCloseMenu after the menu is already
        // hidden.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_HIDE_MENU);
        }
        setVisibility(View.GONE);
    }

    public void showFeedback() {
        SinkLog.i(TAG, "MENU_PLAYER_FEEDBACK showFeedback");
        // Created once and added full size over the menu. Later calls reuse it, add it again if a
        // rebuild removed it, and reload the page.
        if (mFeedbackLayout == null) {
            mFeedbackLayout = new FeedbackLayout(mContext);
        }
        if (mFeedbackLayout.getParent() == null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            addView(mFeedbackLayout, layoutParams);
        }
        mFeedbackLayout.showWebView(CloudAPI.sPlayerFeedbackUrl, mSettingType);
    }

    private void initData() {
        // Resetting both values keeps a rebuild from appending duplicate items or keeping an old
        // selection.
        mMenuBeanList.clear();
        mFirstSelectPos = 0;
        Integer[] typeArray = null;
        String[] iconArray = null;
        String[] titleArray = null;
        String[] tipArray = null;
        List<Integer> typeList = new ArrayList<>();
        List<String> iconList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        List<String> tipList = new ArrayList<>();
        // An unknown type returns early with an empty list, so initView then builds an empty menu.
        switch (mSettingType) {
            case SETTING_URL:
                Custom.initNewVideoPlayerMenu(mContext, typeList, iconList, titleList, tipList);
                typeArray = new Integer[typeList.size()];
                typeList.toArray(typeArray);
                tipArray = new String[tipList.size()];
                tipList.toArray(tipArray);
                iconArray = new String[iconList.size()];
                iconList.toArray(iconArray);
                titleArray = new String[titleList.size()];
                titleList.toArray(titleArray);
                break;
            case SETTING_MIRROR:
                Custom.initMirrorPlayerMenu(mContext, typeList, iconList, titleList, tipList);
                typeArray = new Integer[typeList.size()];
                typeList.toArray(typeArray);
                iconArray = new String[iconList.size()];
                iconList.toArray(iconArray);
                titleArray = new String[titleList.size()];
                titleList.toArray(titleArray);
                tipArray = new String[tipList.size()];
                tipList.toArray(tipArray);
                break;
            default:
                return;
        }
        // Titles drive the loop, so the type and icon arrays must be at least as long; tips are
        // optional and checked by length.
        for (int i = 0; i < titleArray.length; i++) {
            MenuBean menuBean = new MenuBean();
            menuBean.menuType = typeArray[i];
            menuBean.icon = Resource.getImagePath(iconArray[i]);
            menuBean.title = Resource.getString(titleArray[i]);
            if (tipArray != null && tipArray.length > i) {
                menuBean.tip = tipArray[i];
            }
            List<String> showList = new ArrayList<>();
            List<String> valueList;
            // Type 104 is built from the current player's drama list instead of MenuUtils, and it
            // is left out entirely when there are no urls.
            if (menuBean.menuType == 104) {
                List<DramaInfo.UrlBean[]> urlList = new ArrayList<>();
                OutParameters playInfo = UILife.getInstance().getCurrentPlayerInfo();
                SinkLog.i(TAG, "initData playerInfo urls:" + Arrays.toString(playInfo != null ? playInfo.urls : null));
                if (playInfo != null && playInfo.urls != null && playInfo.urls.length != 0) {
                    DramaInfo[] infoArray = playInfo.urls;
                    for (DramaInfo info : infoArray) {
                        // Skipping null entries keeps showList and urlList aligned index by index.
                        if (info == null) {
                            SinkLog.w(TAG, "initData ignore null dramaInfo");
                            continue;
                        }
                        showList.add(info.getName());
                        urlList.add(info.urls);
                    }
                    menuBean.mUrlArr = urlList;
                    menuBean.mShowArr = showList;
                    // This item takes the initial selection even if a type-105 item was found
                    // earlier.
                    mFirstSelectPos = mMenuBeanList.size();
                    mMenuBeanList.add(menuBean);
                    // Any resolution item is appended directly after the drama item.
                    getVideoResolution(infoArray);
                } else {
                    SinkLog.i(TAG, "initData ignore playerInfo urls");
                }
            } else {
                // Only the first type-105 item can claim the selection, and only while the
                // position is still 0.
                if (mFirstSelectPos == 0 && menuBean.menuType == 105) {
                    mFirstSelectPos = mMenuBeanList.size();
                }
                valueList = new ArrayList<>();
                // MenuUtils fills the display labels and matching values for this type.
                MenuUtils.getSubMenu(menuBean.menuType, showList, valueList);
                menuBean.mValueArr = valueList;
                menuBean.mShowArr = showList;
                mMenuBeanList.add(menuBean);
            }
        }
    }

    // Adds a resolution menu for categories offered by every drama, if more than one is available
    private void getVideoResolution(DramaInfo[] dramaInfos) {
        int std = 0;
        int high = 0;
        int sp = 0;
        // Null dramas are counted here so they are left out of the total that each category must
        // reach.
        int skipped = 0;
        for (DramaInfo drama : dramaInfos) {
            DramaInfo.UrlBean[] bean = drama == null ? null : drama.urls;
            if (bean == null) {
                if (drama == null) {
                    skipped++;
                    continue;
                }
                // A non-null drama without urls stops the scan, but it still counts toward
                // listCount, so the categories normally fall short of the total.
                break;
            }
            for (DramaInfo.UrlBean urlBean : bean) {
                // Counts are per url, so a category matches listCount only on the assumption that
                // each drama lists it at most once.
                if ("std".equals(urlBean.category)) {
                    std++;
                } else if ("high".equals(urlBean.category)) {
                    high++;
                } else if ("super".equals(urlBean.category)) {
                    sp++;
                }
            }
        }
        List<String> showList = new ArrayList<>();
        List<String> valueList = new ArrayList<>();
        // Example: dramas [A(std, high), null, B(std, high, super)] give skipped=1 and
        // listCount=2, with std=2, high=2 and super=1, so only std and high are offered.
        int listCount = dramaInfos.length - skipped;
        if (std == listCount) {
            showList.add("标清");
            valueList.add("std");
            SinkLog.i(TAG, "getVideoResolution 标清");
        }
        if (high == listCount) {
            showList.add("高清");
            valueList.add("high");
            SinkLog.i(TAG, "getVideoResolution 高清");
        }
        if (sp == listCount) {
            showList.add("超清");
            valueList.add("super");
            SinkLog.i(TAG, "getVideoResolution 超清");
        }
        // If every drama is null, listCount is 0 and all three counts equal it, so the listCount
        // check stops an empty menu; a single option is not worth a menu.
        if (listCount > 0 && showList.size() > 1) {
            MenuBean menuBean = new MenuBean();
            menuBean.menuType = 106;
            menuBean.title = Resource.getString("KEY_video_player_resolution");
            menuBean.mShowArr = showList;
            menuBean.mValueArr = valueList;
            mMenuBeanList.add(menuBean);
        }
    }

    private void initView() {
        // Clearing the views also detaches the feedback layout, which showFeedback adds back when
        // it finds no parent.
        removeAllViews();
        mRoot = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, MENU_HEIGHT);
        // GradientDrawable orientation and colour setup and View.setBackground need API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
            gradientDrawable.setColors(new int[]{COLOR_BACKGROUND_START, COLOR_BACKGROUND_END});
            gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            mRoot.setBackground(gradientDrawable);
        } else {
            mRoot.setBackgroundColor(COLOR_BACKGROUND);
        }
        // Pinning the panel to the bottom makes the translateY animation rise from the bottom
        // edge.
        rootParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(mRoot, rootParams);

        MenuListView listView = new MenuListView(mContext);
        listView.setMenuBeanList(mMenuBeanList);
        SinkLog.i(TAG, "mFirstSelectPos:" + mFirstSelectPos);
        listView.setSelection(mFirstSelectPos);
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, Utils.getRelativeWidth(350));
        listParams.bottomMargin = Utils.getRelativeWidth(40);
        listParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRoot.addView(listView, listParams);
        mListView = listView;
        // The new list view needs the current listener because the previous list view was
        // discarded.
        mListView.setOnChangeListener(mChangeListener);
    }

    /**
     * Rebuilds items and views for the stored type, for example after the player's url list
     * changes.
     */
    public void updateMenu() {
        initData();
        initView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key restarts the auto-close timer before the event is dispatched normally.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_HIDE_MENU);
            mHandler.sendEmptyMessageDelayed(WHAT_HIDE_MENU, DELAY_DISMISS);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void release() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_HIDE_MENU);
        }
        // Only the reference is dropped, so the next showFeedback creates a new layout.
        mFeedbackLayout = null;
    }
}
