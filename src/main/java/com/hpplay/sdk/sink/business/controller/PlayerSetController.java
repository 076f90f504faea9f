/*
 * Builds and runs a side settings menu for the player. A vertical panel of menu cells is built
 * from the mirror or URL menu list, and each cell opens a detail layout: an option list, a harass
 * setting view, or a feedback web view. setSettingType must run before show or dismiss, because it
 * creates the panel, the title and the shadow. One Handler orders the delayed work: hiding the
 * outgoing view after its slide, restoring focus to the last cell, and closing the menu through
 * the listener after eight seconds with no key or focus activity. mLastShowView tracks the view in
 * front, so Back returns from a detail view to the panel, or closes the menu from the panel.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.view.FeedbackLayout;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.SetHarassLayout;
import com.hpplay.sdk.sink.business.view.SetMenuView;
import com.hpplay.sdk.sink.business.view.SetOptionLayout;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.business.view.bean.SetOptionBean;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerSetController extends AbsMenuController {
    private final String TAG = "PlayerSetController";
    /**
     * Message codes handled by mHandler: hide the outgoing view, refocus the last cell, and
     * auto-close the menu.
     */
    private final int WHAT_HIDE_MENU = 1;
    private final int WHAT_CHECK_FOCUS = 2;
    private final int WHAT_DELAY_DISMISS = 3;
    /**
     * Auto-close delay in milliseconds. delayDismissMenu restarts it on every key event and on
     * focus changes in cells and detail views.
     */
    private final int DELAY_DISMISS = 8 * 1000;

    /**
     * Vertical padding above the first cell and below the last one. The panel background is 2 *
     * PADDING taller than the stacked cells.
     */
    private final int PADDING = Utils.getRelativeWidth(0.48f);

    /**
     * Kept so it can be passed to the feedback web view when it opens.
     */
    private int mSettingType;
    /**
     * List order gives the cell order, top to bottom. initData clears and refills it.
     */
    private List<MenuBean> mMenuBeanList = new ArrayList<MenuBean>();
    /**
     * Detail layouts keyed by menuType. They are created up front but only attached to the tree
     * when first opened. A repeated menuType keeps only the last layout.
     */
    private Map<Integer, RelativeLayout> mMenuDetailMap = new HashMap<Integer, RelativeLayout>();
    /**
     * Option beans keyed by menuType. Only types that have a tip at the same index get an entry.
     */
    private Map<Integer, SetOptionBean> mOptionBeanMap = new HashMap<Integer, SetOptionBean>();
    private View mShadowView;
    private TextView mTitleView;
    private RelativeLayout mPanelLayout;
    private ViewGroup mRootView;
    private Context mContext;
    private PlayerSetFragment.OnChangeMenuListener mChangeListener;
    private FeedbackLayout mFeedbackLayout;
    /**
     * The view currently in front, either the panel or a detail layout. It stays null until
     * initView, so dismiss does nothing before setSettingType.
     */
    private View mLastShowView;
    /**
     * The cell that last had focus. Back and the delayed focus check return focus to it.
     */
    private View mLastFocusMenuView;
    private boolean isShown = false;
    /**
     * Set when a hide is scheduled and cleared when hideMenu runs. While it is set and the menu is
     * shown, non-Back keys are swallowed.
     */
    private boolean isAnimating = false;
    private Handler mHandler;
    private GradientDrawable mFocusDrawable;
    /**
     * Both feature flags are read once, when the object is created.
     */
    private boolean mIsClickInTouchScreen = Feature.isClickInTouchScreen();
    private boolean isSupportAnimation = Feature.isSupportMenuAnimation();

    public PlayerSetController(Context context, ViewGroup rootView) {
        super(context);
        mContext = context;
        mRootView = rootView;
        // A single focus background shared by all cells and applied in mFocusChangeListener.
        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), FOCUS_COLOR);

        // The Handler uses the looper of the thread that constructs this controller, so all
        // delayed callbacks run on that thread.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                SinkLog.i(TAG, "handleMessage");
                switch (msg.what) {
                    case WHAT_HIDE_MENU:
                        // msg.obj is the view given to calculateAnimation. It may be null, and
                        // then hideMenu only clears isAnimating.
                        hideMenu((View) msg.obj);
                        break;
                    case WHAT_CHECK_FOCUS:
                        makeFocus();
                        break;
                    // Reached only when no key or focus event restarted the timer within
                    // DELAY_DISMISS.
                    case WHAT_DELAY_DISMISS:
                        SinkLog.i(TAG, "handleMessage WHAT_DELAY_DISMISS");
                        if (mChangeListener != null) {
                            mChangeListener.onCloseMenu();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The panel is reused, so it is only set to GONE. Detail views are detached from their parent,
     * which is why inDetailView and outDetailView re-add a view whose parent is null.
     */
    private void hideMenu(View view) {
        isAnimating = false;
        if (view != null) {
            if (view == mPanelLayout) {
                mPanelLayout.clearAnimation();
                mPanelLayout.setVisibility(View.GONE);
                SinkLog.i(TAG, "hideMenu visibility:" + mPanelLayout.getVisibility());
            } else if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Builds the shadow, the title, the panel background, the dividers, one cell per MenuBean, and
     * a detail layout for each known menu type.
     */
    private void initView(int settingType) {
        initData(settingType);
        mShadowView = new View(mContext);

        // The shadow starts just off the left edge. show slides it to x 0 and dismiss slides it
        // back.
        mShadowView.setX(0 - SHADOW_WIDTH);
        addView(mShadowView, new RelativeLayout.LayoutParams(SHADOW_WIDTH, Utils.SCREEN_HEIGHT));
        // The gradient runs from opaque black on the left to transparent on the right.
        GradientDrawable bg = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.parseColor("#000000"), Color.parseColor("#00000000")});

        Utils.setBackgroundDrawable(mShadowView, bg);

        mTitleView = new TextView(mContext);
        mTitleView.setId(Utils.generateViewId());
        mTitleView.setText(Resource.getString("player_menu_txt"));
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(44));
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Utils.getRelativeWidth(90);
        titleParams.leftMargin = Utils.getRelativeWidth(84);
        addView(mTitleView, titleParams);

        mPanelLayout = new RelativeLayout(mContext);
        mPanelLayout.setId(Utils.generateViewId());
        // The panel starts at the hidden x, and show slides it to mPanelShowX.
        mPanelLayout.setX(mPanelHideX);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(454), RelativeLayout.LayoutParams.WRAP_CONTENT);
        panelParams.topMargin = Utils.getRelativeWidth(200);
        addView(mPanelLayout, panelParams);

        View bgView = new View(mContext);
        bgView.setBackgroundColor(Color.parseColor("#1affffff"));
        // For example, with 4 cells the height is 4 * CELL_HEIGHT + 2 * PADDING, so the background
        // covers the padded column of cells.
        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT * mMenuBeanList.size() + PADDING * 2);
        bgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mPanelLayout.addView(bgView, bgParams);
        // divider lines between menu cells
        for (int i = 1; i < mMenuBeanList.size(); i++) {
            View lineView = new View(mContext);
            lineView.setBackgroundColor(Color.BLACK);
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(CELL_WIDTH, 1);
            // Line i sits on the top edge of cell i. For i = 1 that is CELL_HEIGHT + PADDING, the
            // boundary between the first and second cells.
            lineParams.topMargin = CELL_HEIGHT * i + PADDING;
            lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mPanelLayout.addView(lineView, lineParams);
        }

        // All ids are made before the loop body uses them, so each cell can be placed BELOW the id
        // of the cell before it.
        final int[] menuIds = new int[mMenuBeanList.size()];

        for (int i = 0; i < mMenuBeanList.size(); i++) {
            menuIds[i] = Utils.generateViewId();
            final MenuBean menuBean = mMenuBeanList.get(i);

            SetMenuView menu = new SetMenuView(mContext);
            menu.setId(menuIds[i]);
            // Pointing left and right focus at the cell itself keeps D-pad focus inside the
            // column. Left and right are instead handled by the key listener below.
            menu.setNextFocusLeftId(menuIds[i]);
            menu.setNextFocusRightId(menuIds[i]);
            menu.setFocusable(true);
            menu.setFocusableInTouchMode(true);
            menu.setClickable(true);
            menu.setOnFocusChangeListener(mFocusChangeListener);
            menu.setMenuBean(menuBean);
            RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(CELL_WIDTH, CELL_HEIGHT);
            menuParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if (i > 0) {
                menuParams.addRule(RelativeLayout.BELOW, menuIds[i - 1]);
            } else {
                // The first cell takes initial focus only in key mode. In touch-click mode,
                // focusing a cell would click it and open its detail view.
                if (!mIsClickInTouchScreen) {
                    menu.requestFocus();
                    mLastFocusMenuView = menu;
                }
                menuParams.topMargin = PADDING;
            }
            // The last cell gets bottom padding, and DOWN focus points to itself, so pressing down
            // at the bottom stays put.
            if (i == mMenuBeanList.size() - 1) {
                menuParams.bottomMargin = PADDING;
                menu.setNextFocusDownId(menuIds[i]);
            }
            mPanelLayout.addView(menu, menuParams);
            menu.setOnClickListener(mMenuClickListener);
            // Right clicks the cell, which opens its detail view, and Left closes the menu. Both
            // act on key up, but both the down and up events are consumed so default focus
            // movement never runs.
            menu.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            v.performClick();
                        }
                        handled = true;
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (mChangeListener != null) {
                                mChangeListener.onCloseMenu();
                            }
                        }
                        handled = true;
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                    }
                    return handled;
                }
            });

            // Menu types not listed here get no detail layout, so clicking them logs a warning and
            // returns. The option and harass layouts start at the hidden x and are slid in. The
            // feedback layout is never slid.
            switch (menuBean.menuType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 100:
                case 101:
                case 102:
                case 103:
                    SetOptionLayout optionView = new SetOptionLayout(mContext);
                    optionView.setOnSubMenuFocusChangeListener(mSubMenuFocusChangeListener);
                    // This can be null when the tips list is shorter than the icons list.
                    optionView.setOptionBean(mOptionBeanMap.get(menuBean.menuType));
                    optionView.setX(mPanelHideX);
                    RelativeLayout.LayoutParams optionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Places the option list below the title area.
                    optionParams.topMargin = Utils.getRelativeWidth(284);
                    optionView.setLayoutParams(optionParams);
                    mMenuDetailMap.put(menuBean.menuType, optionView);
                    break;
                case 200:
                case 201:
                    final SetHarassLayout harassView = new SetHarassLayout(mContext);
                    harassView.setOnMenuFocusChangeListener(mSubMenuFocusChangeListener);
                    harassView.setMenuType(menuBean.menuType);
                    harassView.setX(mPanelHideX);
                    RelativeLayout.LayoutParams harassParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    harassView.setLayoutParams(harassParams);
                    mMenuDetailMap.put(menuBean.menuType, harassView);
                    break;
                case 202:
                    FeedbackLayout commonWebView = new FeedbackLayout(mContext);
                    RelativeLayout.LayoutParams feedbackParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    commonWebView.setLayoutParams(feedbackParams);
                    mMenuDetailMap.put(menuBean.menuType, commonWebView);
                    break;
            }
        }

        // The panel is the first view in front.
        mLastShowView = mPanelLayout;
    }

    /**
     * Custom fills four parallel lists for the setting type, which are then copied into arrays.
     * For any other type the arrays stay null and the menu lists stay empty, so the panel has no
     * cells.
     */
    private void initData(int settingType) {
        mMenuBeanList.clear();
        mOptionBeanMap.clear();

        List<Integer> menuTypes = new ArrayList<Integer>();
        List<String> icons = new ArrayList<String>();
        List<String> titles = new ArrayList<String>();
        List<String> tips = new ArrayList<String>();
        Integer[] types = null;
        String[] menuIcons = null, menuTitles = null, menuTips = null;

        switch (settingType) {
            case SETTING_MIRROR:
                Custom.initMirrorPlayerMenu(mContext, menuTypes, icons, titles, tips);
                types = new Integer[menuTypes.size()];
                menuTypes.toArray(types);
                menuIcons = new String[icons.size()];
                icons.toArray(menuIcons);
                menuTitles = new String[titles.size()];
                titles.toArray(menuTitles);
                menuTips = new String[tips.size()];
                tips.toArray(menuTips);
                break;
            case SETTING_URL:
                Custom.initVideoPlayerMenu(menuTypes, icons, titles, tips);
                types = new Integer[menuTypes.size()];
                menuTypes.toArray(types);
                menuTips = new String[tips.size()];
                tips.toArray(menuTips);
                menuIcons = new String[icons.size()];
                icons.toArray(menuIcons);
                menuTitles = new String[titles.size()];
                titles.toArray(menuTitles);
                break;
        }
        // Only icons and titles are checked here. The icons array sets how many cells are made.
        if (menuIcons == null || menuTitles == null) {
            return;
        }
        // Precondition: types and titles hold at least as many entries as icons. Otherwise
        // indexing them throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < menuIcons.length; i++) {
            MenuBean menuBean = new MenuBean();
            menuBean.menuType = types[i];
            menuBean.icon = Resource.getImagePath(menuIcons[i]);
            menuBean.title = Resource.getString(menuTitles[i]);
            mMenuBeanList.add(menuBean);

            // For example, 5 icons and 3 tips give beans for only the first three menu types.
            if (i < menuTips.length) {
                SetOptionBean optionBean = new SetOptionBean();
                optionBean.title = menuBean.title;
                optionBean.menuType = menuBean.menuType;
                optionBean.tip = menuTips[i];
                mOptionBeanMap.put(optionBean.menuType, optionBean);
            }
        }
    }

    /**
     * Moves from the panel (dismiss) to a detail view. The outgoing view shrinks to scale 0, and
     * the incoming view fades in and slides to mPanelShowX, except feedback, which is not slid.
     * The outgoing view is then hidden after the animation.
     */
    private void inDetailView(MenuBean menuBean, RelativeLayout view, View dismiss) {
        SinkLog.i(TAG, "inDetailView " + view + " / " + dismiss);
        if (view == null) {
            SinkLog.w(TAG, "inDetailView,value is invalid");
            return;
        }
        // The feedback view keeps the title that the click listener already set.
        if (!isFeedbackView(view) && mTitleView != null) {
            mTitleView.setText(menuBean.title);
        }
        if (view.getParent() == null) {
            addView(view);
        }

        // Without animation support this scale is skipped, and handleCalculateAnimation hides the
        // outgoing view at once.
        handleScaleView(dismiss, 0, 0);

        view.setVisibility(View.VISIBLE);
        handleAlphaView(view, 1);
        if (!isFeedbackView(view)) {
            handleTransView(view, mPanelShowX);
        }

        mLastShowView = view;
        handleCalculateAnimation(dismiss);
    }

    /**
     * The reverse of inDetailView: the detail view (dismiss) slides off to the left and the panel
     * is shown again at full scale. The title returns to the given text.
     */
    private void outDetailView(String title, RelativeLayout view, View dismiss) {
        SinkLog.i(TAG, "outDetailView " + view + " / " + dismiss);
        if (view == null || dismiss == null) {
            SinkLog.w(TAG, "outDetailView,value is invalid");
            return;
        }
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
        if (view.getParent() == null) {
            SinkLog.i(TAG, "outDetailView add view");
            addView(view);
        }
        if (!isFeedbackView(dismiss)) {
            // The target x comes from the panel's geometry. For example, with width 454 and x 100
            // the detail view slides to -554, fully off screen.
            handleTransView(dismiss, 0 - mPanelLayout.getWidth() - mPanelLayout.getX());
        }
        view.setVisibility(View.VISIBLE);
        SinkLog.i(TAG, "outDetailView " + view.getChildCount());
        // Restores the scale that inDetailView shrank to 0.
        handleScaleView(view, 1, 1);

        mLastShowView = view;
        handleCalculateAnimation(dismiss);
    }

    @Override
    public void show() {
        SinkLog.i(TAG, "show");
        isShown = true;
        handleTransView(mPanelLayout, mPanelShowX);
        handleTransView(mShadowView, 0, getAnimateDuration(300), new LinearInterpolator());
        mTitleView.setVisibility(View.VISIBLE);
        handleAlphaView(mTitleView, 1f);
        handleCalculateAnimation(null);
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
            // 300 ms later, focus returns to the last focused cell if it was lost while the views
            // were being shown.
            if (!mIsClickInTouchScreen)
                mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_CHECK_FOCUS), 300);
        }
    }

    /**
     * Detail layouts call this when their focus changes, which keeps the menu open while the user
     * moves within them.
     */
    private onSubMenuFocusChangeListener mSubMenuFocusChangeListener = new onSubMenuFocusChangeListener() {

        @Override
        public void onSubMenuFocusChange() {
            delayDismissMenu();
        }
    };

    @Override
    public void dismiss() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CHECK_FOCUS);
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
        }
        if (mLastShowView == null) {
            SinkLog.i(TAG, "dismiss ignore");
            return;
        }
        SinkLog.i(TAG, "dismiss " + mPanelLayout.getX());
        isShown = false;
        if (!isFeedbackView(mLastShowView)) {
            handleTransView(mLastShowView, 0 - mPanelLayout.getWidth() - mPanelLayout.getX());
        }
        handleTransView(mShadowView, 0 - SHADOW_WIDTH, getAnimateDuration(300), new LinearInterpolator());
        handleAlphaView(mTitleView, 0f);
        // Without animation the alpha fade is skipped, so the title has to be hidden directly.
        if (!isSupportAnimation)
            mTitleView.setVisibility(View.GONE);
    }

    private boolean isFeedbackView(View view) {
        return view != null && view instanceof FeedbackLayout;
    }

    /**
     * For example, 400 becomes 0 when menu animation is off, which makes the slide instant.
     */
    private int getAnimateDuration(int duration) {
        return !isSupportAnimation ? 0 : duration;
    }

    /**
     * Skipped entirely without animation support. No instant alpha is set in its place.
     */
    private void handleAlphaView(View view, float alpha) {
        if (!isSupportAnimation) {
            return;
        }
        alphaView(view, alpha);
    }

    /**
     * Skipped entirely without animation support. No instant scale is set in its place.
     */
    private void handleScaleView(View view, float x, float y) {
        if (!isSupportAnimation) {
            return;
        }
        scaleView(view, x, y);
    }

    /**
     * The default slide uses an overshoot of 0.8 over 400 ms, or 0 ms without animation.
     */
    private void handleTransView(View view, float x) {
        handleTransView(view, x, new OvershootInterpolator(0.8f));
    }

    private void handleTransView(View view, float x, Interpolator interpolator) {
        handleTransView(view, x, getAnimateDuration(400), interpolator);
    }

    private void handleTransView(View view, float x, int duration, Interpolator interpolator) {
        transView(view, x, duration, interpolator);
    }

    @Override
    public boolean isShown() {
        return isShown;
    }

    /**
     * Only one hide is pending at a time, because a new call replaces any earlier one. The 400 ms
     * delay matches the default slide duration.
     */
    private void calculateAnimation(View hideView) {
        SinkLog.i(TAG, "calculateAnimation");
        isAnimating = true;
        if (mHandler != null) {
            if (mHandler.hasMessages(WHAT_HIDE_MENU)) {
                mHandler.removeMessages(WHAT_HIDE_MENU);
            }
            mHandler.sendMessageDelayed(mHandler.obtainMessage(WHAT_HIDE_MENU, hideView), 400);
        }
    }

    /**
     * Without animation the view is hidden at once. With animation it is hidden after the slide.
     */
    private void handleCalculateAnimation(View dismiss) {
        if (!isSupportAnimation) {
            hideMenu(dismiss);
        } else {
            calculateAnimation(dismiss);
        }
    }

    @Override
    public void setSettingType(int type) {
        mSettingType = type;
        initView(type);
    }

    @Override
    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
    }

    /**
     * Only requests focus if the remembered cell has lost it, so an existing focus is not
     * disturbed.
     */
    private void makeFocus() {
        if (mLastFocusMenuView != null && !mLastFocusMenuView.hasFocus()) {
            mLastFocusMenuView.requestFocus();
        }
    }

    @Override
    public boolean dispatchKeyBack(KeyEvent event) {
        boolean handle = false;
        if (isShown()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (mLastShowView != null && mLastShowView != mPanelLayout) {
                    // outDetailView schedules the same hide again, and that replaces this message.
                    handleCalculateAnimation(mLastShowView);
                    outDetailView(Resource.getString("player_menu_txt"), mPanelLayout, mLastShowView);

                    if (mLastFocusMenuView != null) {
                        mLastFocusMenuView.requestFocus();
                    }
                } else if (mChangeListener != null) {
                    mChangeListener.onCloseMenu();
                }
            }
            handle = true;
        }
        return handle;
    }

    /**
     * Restarts the eight-second auto-close from now.
     */
    private void delayDismissMenu() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
            mHandler.sendEmptyMessageDelayed(WHAT_DELAY_DISMISS, DELAY_DISMISS);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mFeedbackLayout != null && mFeedbackLayout.dispatchKeyEvent(event)) {
            return true;
        }
        delayDismissMenu();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (dispatchKeyBack(event)) {
                    // After Back the feedback view no longer receives keys first.
                    if (mFeedbackLayout != null) {
                        mFeedbackLayout = null;
                    }
                    return true;
                }
                break;
            default:
                // Keys other than Back are dropped while a slide is in progress, so focus cannot
                // move mid-animation.
                if (isShown() && isAnimating) {
                    return true;
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void release() {
        SinkLog.w(TAG, "release");

        removeHandleMsg();

        if (mFeedbackLayout != null) {
            mFeedbackLayout = null;
        }
    }

    private void removeHandleMsg() {
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_CHECK_FOCUS);
            mHandler.removeMessages(WHAT_DELAY_DISMISS);
        }
    }

    private View.OnFocusChangeListener mFocusChangeListener = new View.OnFocusChangeListener() {
        // A focused cell gets the focus background, is remembered, and is marked selected. In
        // touch-click mode, focus also clicks the cell. With animation on, it scales to 1.05, and
        // back to 1 on blur.
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Utils.setBackgroundDrawable(v, mFocusDrawable);
                mLastFocusMenuView = v;
                ((SetMenuView) v).select(true);
                if (mIsClickInTouchScreen)
                    v.performClick();
                delayDismissMenu();
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                ((SetMenuView) v).select(false);
            }
            if (isSupportAnimation) {
                float target = hasFocus ? 1.05f : 1f;
                v.animate().scaleX(target).scaleY(target)
                        .setInterpolator(new OvershootInterpolator()).start();
            }
        }
    };

    private View.OnClickListener mMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            SetMenuView menu = (SetMenuView) v;
            MenuBean menuBean = menu.getMenuBean();
            SinkLog.i(TAG, "onClick");
            if (menuBean != null) {
                SinkLog.i(TAG, "onClick  menuBean.menuType: " + menuBean.menuType);
                mTitleView.setText(menuBean.title);
                RelativeLayout view = mMenuDetailMap.get(menuBean.menuType);
                if (view == null) {
                    SinkLog.w(TAG, "mMenuClickListener,value is invalid");
                    return;
                }
                switch (menuBean.menuType) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 100:
                    case 101:
                    case 102:
                    case 103:
                        SetOptionLayout optionView = (SetOptionLayout) view;
                        // Option and harass layouts get the change listener and this controller
                        // each time they open.
                        optionView.setOnChangeListener(mChangeListener);
                        optionView.setMenuController(PlayerSetController.this);
                        optionView.show();
                        break;
                    case 200:
                    case 201:
                        final SetHarassLayout harassView = (SetHarassLayout) view;
                        harassView.setOnChangeListener(mChangeListener);
                        harassView.setMenuController(PlayerSetController.this);
                        harassView.show();
                        break;
                    case 202:
                        // While the feedback page is open, the auto-close and focus check are
                        // cancelled, so the menu stays until Back.
                        removeHandleMsg();
                        mFeedbackLayout = (FeedbackLayout) view;
                        // A failure to load is only logged. The feedback view is still brought to
                        // the front.
                        try {
                            mFeedbackLayout.showWebView(CloudAPI.sPlayerFeedbackUrl, mSettingType);
                        } catch (Exception e) {
                            SinkLog.w(TAG, e);
                        }

                        break;
                }
                inDetailView(menuBean, view, mPanelLayout);
            }
        }
    };

    /**
     * Implemented here by mSubMenuFocusChangeListener, which the detail layouts call on focus
     * changes.
     */
    public interface onSubMenuFocusChangeListener {
        void onSubMenuFocusChange();
    }
}
