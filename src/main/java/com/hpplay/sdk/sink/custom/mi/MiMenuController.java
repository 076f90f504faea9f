/*
 * Builds and drives a slide-in settings menu operated by remote-control keys. setSettingType must
 * run first: it fills the item list from Custom.initVideoPlayerMenu, then creates the main panel,
 * its item views and the detail layouts stored in mMenuDetailMap by menu type. A click or
 * DPAD-right on an item slides the matching detail layout in and pushes the previous layer out.
 * BACK walks back one layer at a time and, on the main panel, asks the external listener to close.
 * mLastShowView tracks the front layer, and one Handler schedules the idle close, a focus recheck
 * and the delayed hiding of the outgoing layer, which also clears isAnimating.
 */
package com.hpplay.sdk.sink.custom.mi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.SetMenuLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.business.view.bean.SetOptionBean;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiMenuController extends AbsMenuController {
    private final String TAG = "MI_MenuController";

    /**
     * Message codes for mHandler: WHAT_HIDE_MENU carries the outgoing view in obj,
     * WHAT_CHECK_FOCUS re-requests focus, and WHAT_DELAY_DISMISS closes the menu through the
     * external listener.
     */
    private final int WHAT_HIDE_MENU = 1;
    private final int WHAT_CHECK_FOCUS = 2;
    private final int WHAT_DELAY_DISMISS = 3;
    /**
     * Idle timeout in ms. show() and every key passing through dispatchKeyEvent restart it, so the
     * menu closes 8000 ms after the last key.
     */
    private final int DELAY_DISMISS = 8000;

    private Context mContext;
    private Handler mHandler;
    private GradientDrawable mFocusDrawable;

    private List<MenuBean> mMenuBeanList = new ArrayList<>();
    protected PlayerSetFragment.OnChangeMenuListener mExternalChangeListener;

    private RelativeLayout mPanelLayout;
    /**
     * Detail layouts keyed by menu type (300, 301 and 302, all built in initView). They are added
     * to this view only when first shown.
     */
    private Map<Integer, RelativeLayout> mMenuDetailMap = new HashMap<>();
    /**
     * Menu item that last held focus, focused again when BACK returns to the panel and by the
     * delayed focus check.
     */
    private View mLastFocusMenuView;
    private boolean isShown = false;
    private final int SHADOW_WIDTH = Utils.getRelativeWidth(610);
    private View mShadowView;
    /**
     * Equals minus the panel width, so the panel and the detail layouts start just beyond the left
     * edge until they are moved to mPanelShowX.
     */
    private int mPanelHideX = 0 - Utils.getRelativeWidth(454);
    private int mPanelShowX = Utils.getRelativeWidth(63);
    /**
     * Set by each calculateAnimation call until its WHAT_HIDE_MENU message runs 400 ms later.
     * While it is set and the menu is shown, dispatchKeyEvent swallows keys.
     */
    private boolean isAnimating = false;
    /**
     * Layer currently in front: mPanelLayout, or a detail layout after inDetailView or
     * outDetailView.
     */
    private RelativeLayout mLastShowView;
    private TextView mTitleView;

    public MiMenuController(Context context) {
        super(context);
        mContext = context;
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), FOCUS_COLOR);

        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                SinkLog.i(TAG, "handleMessage");
                switch (msg.what) {
                    case WHAT_CHECK_FOCUS:
                        makeFocus();
                        break;

                    case WHAT_DELAY_DISMISS:
                        SinkLog.i(TAG, "handleMessage WHAT_DELAY_DISMISS");
                        if (mExternalChangeListener != null) {
                            mExternalChangeListener.onCloseMenu();
                        }
                        break;

                    case WHAT_HIDE_MENU:
                        // Any hide message ends the animation window, including the one with a
                        // null obj that show() sends.
                        isAnimating = false;
                        if (msg.obj != null && msg.obj instanceof View) {
                            View view = (View) msg.obj;
                            // The main panel is only hidden so BACK can show it again. Detail
                            // layouts are detached, and inDetailView or outDetailView re-adds them
                            // when they are needed next.
                            if (view == mPanelLayout) {
                                mPanelLayout.setVisibility(GONE);
                            } else {
                                if (view.getParent() != null) {
                                    ((ViewGroup) view.getParent()).removeView(view);
                                }
                            }
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Internal listener handed to the detail layouts. Type 302 is handled here by stacking its
     * option layout over the current front layer; every other event is forwarded to the external
     * listener when one is set.
     */
    private PlayerSetFragment.OnChangeMenuListener mChangeListener = new PlayerSetFragment.OnChangeMenuListener() {
        @Override
        public void onClickMenu(int menuType) {
            if (menuType == 302) {
                SetOptionLayout optionLayout = (SetOptionLayout) mMenuDetailMap.get(302);
                optionLayout.setOnChangeListener(mChangeListener);
                optionLayout.setMenuController(MiMenuController.this);
                optionLayout.show();
                inDetailView(Resource.getString("mi_show_progress"), optionLayout, mLastShowView);
                return;
            }

            if (mExternalChangeListener != null) {
                mExternalChangeListener.onClickMenu(menuType);
            }
        }

        @Override
        public void onCloseMenu() {
            if (mExternalChangeListener != null) {
                mExternalChangeListener.onCloseMenu();
            }
        }

        @Override
        public void onChangedMenu(int menuType, String menuName, String menuValue) {
            if (mExternalChangeListener != null) {
                mExternalChangeListener.onChangedMenu(menuType, menuName, menuValue);
            }
        }
    };

    private OnClickListener mMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only SetMenuView items get this listener, so the cast holds.
            SetMenuView menuView = (SetMenuView) v;
            MenuBean menuBean = menuView.getMenuBean();
            SinkLog.i(TAG, "onClick");
            if (menuBean == null) {
                return;
            }

            SinkLog.i(TAG, "onClick  menuBean.menuType: " + menuBean.menuType);
            // Null for types with no entry in mMenuDetailMap, such as 303.
            RelativeLayout relativeLayout = mMenuDetailMap.get(menuBean.menuType);
            switch (menuBean.menuType) {
                case 300:
                    if (relativeLayout != null) {
                        SetOptionLayout optionLayout = (SetOptionLayout) relativeLayout;
                        optionLayout.setOnChangeListener(mChangeListener);
                        optionLayout.setMenuController(MiMenuController.this);
                        optionLayout.show();
                    } else {
                        return;
                    }
                    break;

                case 301:
                    SetMenuLayout menuLayout = (SetMenuLayout) relativeLayout;
                    menuLayout.setOnChangeListener(mChangeListener);
                    menuLayout.setMenuController(MiMenuController.this);
                    menuLayout.show();
                    break;

                case 303:
                    if (mChangeListener != null) {
                        mChangeListener.onClickMenu(303);
                    }
                    break;
            }
            // Reached for every type that did not return above. With a null layout, inDetailView
            // only changes the title.
            inDetailView(menuBean.title, relativeLayout, mPanelLayout);
        }
    };

    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The focused item gets the rounded focus background and is remembered; an item losing
            // focus returns to a transparent background.
            if (hasFocus) {
                Utils.setBackgroundDrawable(v, mFocusDrawable);
                mLastFocusMenuView = v;
                ((SetMenuView) v).select(true);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                ((SetMenuView) v).select(false);
            }

            // The focused item grows to 105 % with an overshoot, and an item losing focus animates
            // back to 100 %.
            float scale = hasFocus ? 1.05f : 1.0f;
            v.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();
        }
    };

    /**
     * Builds the view tree. initData must fill mMenuBeanList first, because the background height,
     * the separators and the item views all derive from it.
     */
    private void initView(int settingType) {
        initData(settingType);

        //左侧阴影部分
        mShadowView = new View(mContext);
        // Starts fully off-screen to the left. show() and dismiss() move it between 0 and
        // -SHADOW_WIDTH over 300 ms.
        mShadowView.setX(0 - SHADOW_WIDTH);
        addView(mShadowView, new RelativeLayout.LayoutParams(SHADOW_WIDTH, Utils.SCREEN_HEIGHT));
        // Fades from opaque black at the left to transparent at the right, darkening the side
        // behind the menu.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#000000"), Color.parseColor("#00000000")});
        Utils.setBackgroundDrawable(mShadowView, gd);

        //左上角标题
        mTitleView = new TextView(mContext);
        mTitleView.setId(Utils.generateViewId());
        mTitleView.setText(Resource.getString("player_menu_txt"));
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(46));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Utils.getRelativeWidth(91);
        titleParams.leftMargin = Utils.getRelativeWidth(86);
        addView(mTitleView, titleParams);

        //菜单容器
        mPanelLayout = new RelativeLayout(mContext);
        mPanelLayout.setId(Utils.generateViewId());
        // Kept off the left edge until show() moves it to mPanelShowX.
        mPanelLayout.setX(mPanelHideX);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(454), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = Utils.getRelativeWidth(354);
        addView(mPanelLayout, params);

        //菜单背景色
        View bgView = new View(mContext);
        bgView.setBackgroundColor(Color.parseColor("#1affffff"));
        // Adds one pixel per item for the separators; for example, 3 items give a height of
        // 3*CELL_HEIGHT+3.
        params = new RelativeLayout.LayoutParams(CELL_WIDTH, ((CELL_HEIGHT + 1) * mMenuBeanList.size()));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPanelLayout.addView(bgView, params);

        //分割线
        for (int i = 1; i < mMenuBeanList.size(); i++) {
            View spaceBar = new View(mContext);
            spaceBar.setBackgroundColor(Color.BLACK);
            params = new RelativeLayout.LayoutParams(CELL_WIDTH, 1);
            params.topMargin = CELL_HEIGHT * i + Utils.getRelativeWidth(25);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mPanelLayout.addView(spaceBar, params);
        }

        //主菜单
        int[] itemIds = new int[mMenuBeanList.size()];
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            itemIds[i] = Utils.generateViewId();
            MenuBean menuBean = mMenuBeanList.get(i);
            SetMenuView allMenuBt = new SetMenuView(mContext);
            allMenuBt.setId(itemIds[i]);
            // Left and right focus targets point to the item itself, so DPAD left or right never
            // moves focus out; the key listener below gives those keys their meaning.
            allMenuBt.setNextFocusLeftId(itemIds[i]);
            allMenuBt.setNextFocusRightId(itemIds[i]);
            allMenuBt.setFocusable(true);
            allMenuBt.setFocusableInTouchMode(true);
            allMenuBt.setClickable(true);
            allMenuBt.setOnFocusChangeListener(mFocusChangeListener);
            allMenuBt.setMenuBean(menuBean);
            params = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (i > 0) {
                params.addRule(RelativeLayout.BELOW, itemIds[i - 1]);
                // The last item also points down to itself, so focus stops at the bottom.
                if (i == mMenuBeanList.size() - 1) {
                    params.bottomMargin = Utils.getRelativeWidth(25);
                    allMenuBt.setNextFocusDownId(itemIds[i]);
                    allMenuBt.disableArrow();
                }
            } else {
                // The first item takes the initial focus and is remembered for makeFocus.
                allMenuBt.requestFocus();
                mLastFocusMenuView = allMenuBt;
                params.topMargin = Utils.getRelativeWidth(25);
            }
            mPanelLayout.addView(allMenuBt, params);

            allMenuBt.setOnClickListener(mMenuClickListener);
            allMenuBt.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Both down and up events are consumed so default focus handling never sees
                    // them. The click fires only on key up, once per press.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            v.performClick();
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                        return true;
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        // DPAD-left on an item closes the whole menu rather than going back one
                        // layer.
                        if (event.getAction() == KeyEvent.ACTION_UP && mExternalChangeListener != null) {
                            mExternalChangeListener.onCloseMenu();
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                        return true;
                    }
                    return false;
                }
            });

            //初始化可显示的视图
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = Utils.getRelativeWidth(354);
            switch (menuBean.menuType) {
                case 300:
                    SetOptionBean optionBean = new SetOptionBean();
                    optionBean.menuType = menuBean.menuType;
                    optionBean.title = menuBean.title;
                    SetOptionLayout optionLayout = new SetOptionLayout(mContext, optionBean);
                    optionLayout.setX(mPanelHideX);
                    optionLayout.setLayoutParams(params);
                    mMenuDetailMap.put(menuBean.menuType, optionLayout);
                    break;

                case 301:
                    // Type 301 gets a one-entry sub-menu of type 302. The option layout for 302 is
                    // built here too, because onClickMenu(302) looks it up in mMenuDetailMap.
                    List<MenuBean> menuBeanList = new ArrayList<>();
                    MenuBean bean = new MenuBean();
                    bean.menuType = 302;
                    bean.title = Resource.getString("mi_show_progress");
                    bean.icon = Resource.getImagePath("mi_menu_progress_normal");
                    menuBeanList.add(bean);
                    SetMenuLayout menuLayout = new SetMenuLayout(mContext, menuBeanList);
                    menuLayout.setX(mPanelHideX);
                    menuLayout.setLayoutParams(params);
                    mMenuDetailMap.put(menuBean.menuType, menuLayout);

                    optionBean = new SetOptionBean();
                    optionBean.menuType = bean.menuType;
                    optionBean.title = bean.title;
                    optionLayout = new SetOptionLayout(mContext, optionBean);
                    RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    optionParams.topMargin = params.topMargin;
                    optionLayout.setLayoutParams(optionParams);
                    optionLayout.setX(mPanelHideX);
                    mMenuDetailMap.put(bean.menuType, optionLayout);
                    break;

                default:
                    break;
            }
        }

        // The panel stays the front layer until a detail layout is shown.
        mLastShowView = mPanelLayout;
    }

    /**
     * Only SETTING_URL fills the list. For any other type mMenuBeanList stays empty, and initView
     * then builds a panel with no items and a zero-height background.
     */
    private void initData(int settingType) {
        mMenuBeanList.clear();
        List<Integer> typeList = new ArrayList<>();
        List<String> iconList = new ArrayList<>();
        List<String> nameList = new ArrayList<>();

        switch (settingType) {
            case SETTING_URL:
                Custom.initVideoPlayerMenu(typeList, iconList, nameList, null);
                Integer[] typeArray = new Integer[typeList.size()];
                typeList.toArray(typeArray);
                String[] iconArray = new String[iconList.size()];
                iconList.toArray(iconArray);
                String[] nameArray = new String[nameList.size()];
                nameList.toArray(nameArray);

                // The three lists are read at the same index, bounded by the icon count, so the
                // type and name lists must be at least as long as the icon list.
                for (int i = 0; i < iconArray.length; i++) {
                    MenuBean bean = new MenuBean();
                    bean.menuType = typeArray[i];
                    bean.icon = Resource.getImagePath(iconArray[i]);
                    bean.title = nameArray[i];
                    mMenuBeanList.add(bean);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Brings the layer in to the front and retires out: out is scaled to 0, and in is attached if
     * needed, made visible and opaque, and moved to mPanelShowX. WHAT_HIDE_MENU then hides or
     * detaches out 400 ms later.
     */
    private void inDetailView(String title, RelativeLayout in, View out) {
        SinkLog.i(TAG, "showDetailView " + in + " / " + out);

        if (mTitleView != null) {
            mTitleView.setText(title);
        }

        if (in != null) {
            // A layout removed by an earlier WHAT_HIDE_MENU has no parent and must be re-added
            // before it can be shown.
            if (in.getParent() == null) {
                addView(in);
            }

            scaleView(out, 0.0f, 0.0f);
            in.setVisibility(VISIBLE);
            in.setAlpha(1);

            transView(in, mPanelShowX);
            mLastShowView = in;
            calculateAnimation(out);
        }
    }

    /**
     * Reverse step used by BACK: out is the layer returning to the front and in is the one
     * leaving. in slides off to the left, out is scaled back to 1, and in is detached 400 ms
     * later.
     */
    private void outDetailView(String title, RelativeLayout out, View in) {
        SinkLog.i(TAG, "showDetailView " + out + " / " + in);

        if (mTitleView != null) {
            mTitleView.setText(title);
        }

        if (out != null) {
            if (out.getParent() == null) {
                SinkLog.i(TAG, "showDetailView add view");
                addView(out);
            }
            // The target x is minus the panel width minus its current x; for example, a panel 454
            // wide at x 63 gives -517.
            transView(in, 0 - mPanelLayout.getWidth() - mPanelLayout.getX());
            out.setVisibility(VISIBLE);
            SinkLog.i(TAG, "showDetailView " + out.getChildCount());
            scaleView(out, 1.0f, 1.0f);
            mLastShowView = out;
            calculateAnimation(in);
        }
    }

    @Override
    public void show() {
        SinkLog.i(TAG, "show");
        isShown = true;
        transView(mPanelLayout, mPanelShowX);
        transView(mShadowView, 0, 300, new LinearInterpolator());
        alphaView(mTitleView, 1);
        // Passing null only opens the 400 ms animation window, because the hide message then
        // removes nothing.
        calculateAnimation(null);

        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            // Restarts the idle close timer and rechecks focus after 300 ms, the duration of the
            // shadow slide.
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_CHECK_FOCUS), 300);
        }
    }

    @Override
    public void dismiss() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CHECK_FOCUS);
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
        }
        // mLastShowView is set only by initView and the layer switches, so before setSettingType
        // runs, dismiss stops after cancelling the messages.
        if (mLastShowView == null) {
            SinkLog.i(TAG, "dismiss ignore");
            return;
        }

        SinkLog.i(TAG, "dismiss " + mPanelLayout.getX());
        isShown = false;
        // Whatever layer is in front is sent off the left edge, using the panel's width and
        // position as the distance.
        transView(mLastShowView, 0 - mPanelLayout.getWidth() - mPanelLayout.getX());
        transView(mShadowView, 0 - SHADOW_WIDTH, 300, new LinearInterpolator());
        alphaView(mTitleView, 0);
    }

    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * A new call replaces any pending hide message, so only the latest outgoing view is processed
     * when the 400 ms delay ends.
     */
    private void calculateAnimation(View out) {
        SinkLog.i(TAG, "calculateAnimation");
        isAnimating = true;
        if (mHandler != null) {
            if (mHandler.hasMessages(WHAT_HIDE_MENU)) {
                mHandler.removeMessages(WHAT_HIDE_MENU);
            }
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_HIDE_MENU, out), 400L);
        }
    }

    @Override
    public void setSettingType(int type) {
        initView(type);
    }

    @Override
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mExternalChangeListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key restarts the 8000 ms idle timer.
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
        }

        switch (event.getKeyCode()) {
            // When dispatchKeyBack does not consume BACK, because the menu is not shown, control
            // falls through to the default check.
            case KeyEvent.KEYCODE_BACK:
                if (dispatchKeyBack(event)) {
                    return true;
                }
            default:
                // Keys are swallowed while a transition runs, until WHAT_HIDE_MENU clears
                // isAnimating.
                if (isShown() && isAnimating) {
                    return true;
                }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyBack(KeyEvent event) {
        // While the menu is shown, BACK is consumed on both down and up but acts only on up, once
        // per press.
        if (isShown()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // From the type 302 option layout, BACK returns to the type 301 sub-menu instead
                // of the main panel.
                if (mLastShowView instanceof SetOptionLayout) {
                    SetOptionLayout optionLayout = (SetOptionLayout) mLastShowView;
                    SetOptionBean bean = optionLayout.getOptionBean();
                    if (bean != null) {
                        switch (bean.menuType) {
                            case 302:
                                SetMenuLayout menuLayout = (SetMenuLayout) mMenuDetailMap.get(301);
                                menuLayout.show();
                                outDetailView(Resource.getString("mi_player_set"), menuLayout, mLastShowView);
                                return true;
                        }
                    }
                }

                // From any other detail layer, BACK brings back the main panel, sends the detail
                // layer toward mPanelHideX, detaches it after 400 ms and focuses the last menu
                // item again. On the panel itself, BACK closes the menu.
                if (mLastShowView != null && mLastShowView != mPanelLayout) {
                    mTitleView.setText(Resource.getString("player_menu_txt"));
                    mPanelLayout.setVisibility(VISIBLE);
                    mPanelLayout.setAlpha(0);
                    scaleView(mPanelLayout, 1.0f, 1.0f);
                    transView(mLastShowView, mPanelHideX);
                    alphaView(mLastShowView, 1);
                    calculateAnimation(mLastShowView);
                    mLastShowView = mPanelLayout;

                    if (mLastFocusMenuView != null) {
                        mLastFocusMenuView.requestFocus();
                    }
                } else if (mExternalChangeListener != null) {
                    mExternalChangeListener.onCloseMenu();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs 300 ms after show() and gives focus back to the remembered item if it no longer has it.
     */
    private void makeFocus() {
        if (mLastFocusMenuView != null && !mLastFocusMenuView.hasFocus()) {
            mLastFocusMenuView.requestFocus();
        }
    }

    @Override
    public void release() {
        SinkLog.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CHECK_FOCUS);
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
        }
    }
}
