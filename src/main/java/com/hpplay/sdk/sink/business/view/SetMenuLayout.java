/*
 * Builds a vertical, remote-control menu from a list of MenuBean entries, with one SetMenuView row
 * per entry laid over a translucent rounded panel. setBeans copies the list and init rebuilds
 * every child view, so the list can be swapped at any time. The shared focus listener highlights
 * the focused row with a rounded drawable, shows its arrow and scales it up slightly. On each row,
 * the Right key (on release) or a click reports code 302 to the change listener, while the Left
 * key on release is handed to the menu controller. show() moves focus back to the first row.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class SetMenuLayout extends RelativeLayout {
    private final String TAG = "SetMenuLayout";
    private Context mContext;
    private RelativeLayout mChooseRL;
    private PlayerSetFragment.OnChangeMenuListener mChangeListener;
    private List<MenuBean> mMenuBeanList;
    private GradientDrawable mFocusDrawable;
    /**
     * Both sizes go through Utils.getRelativeWidth. The panel is CELL_HEIGHT times the item count
     * tall, so three items give a panel three cells high.
     */
    private static final int CELL_WIDTH = Utils.getRelativeWidth(422);
    private static final int CELL_HEIGHT = Utils.getRelativeWidth(96);
    private View mFirstMenuView;
    private AbsMenuController mMenuController;

    /**
     * One listener is shared by every row. It casts v to SetMenuView, so it must only be attached
     * to those rows.
     */
    private OnFocusChangeListener mFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Utils.setBackgroundDrawable(v, mFocusDrawable);
                ((SetMenuView) v).select(true);
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
                ((SetMenuView) v).select(false);
            }
            // The row grows to 1.05 on focus and returns to 1.0 on loss, and the overshoot
            // interpolator makes it bounce slightly past the target.
            final float scale = hasFocus ? 1.05F : 1.0F;
            v.animate().scaleX(scale).scaleY(scale).setInterpolator(new OvershootInterpolator()).start();
        }
    };

    /**
     * Every row reports the same code 302, so this call alone does not tell the listener which row
     * was clicked.
     */
    private OnClickListener mMenuClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mChangeListener != null) {
                mChangeListener.onClickMenu(302);
            }
        }
    };

    public SetMenuLayout(Context context, List<MenuBean> menuBeanList) {
        super(context);
        mContext = context;
        setBeans(menuBeanList);
    }

    /**
     * The caller's entries are copied into a list this class owns, and null is treated as empty.
     * Later edits to the caller's list show only after setBeans is called again, because init
     * rebuilds the views from the copy.
     */
    public void setBeans(List<MenuBean> menuBeanList) {
        if (mMenuBeanList == null) {
            mMenuBeanList = new ArrayList<>();
        }
        mMenuBeanList.clear();
        if (menuBeanList != null) {
            mMenuBeanList.addAll(menuBeanList);
        }
        init();
    }

    private void init() {
        if (mMenuBeanList == null) {
            return;
        }

        mFocusDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), AbsMenuController.FOCUS_COLOR);

        // Clearing first keeps repeated setBeans calls from stacking duplicate panels and rows.
        removeAllViews();

        // mChooseRL is only the background panel. The rows are added to this layout, not into the
        // panel, and sit over it because the first row uses the same padding margins and every row
        // uses the panel's cell size.
        mChooseRL = new RelativeLayout(mContext);
        mChooseRL.setId(Utils.generateViewId());
        GradientDrawable bgDrawable = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6),
                Color.parseColor("#33ffffff"));
        Utils.setBackgroundDrawable(mChooseRL, bgDrawable);
        LayoutParams chooseParams = new LayoutParams(CELL_WIDTH, CELL_HEIGHT * mMenuBeanList.size());
        int padding = Utils.getRelativeWidth(25);
        chooseParams.setMargins(padding, padding, padding, padding);
        addView(mChooseRL, chooseParams);

        View line1 = new View(mContext);
        line1.setBackgroundColor(Color.parseColor("#80000000"));
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        // This offset equals CELL_HEIGHT, so the single divider line falls under the first row.
        lineParams.topMargin = Utils.getRelativeWidth(96);
        mChooseRL.addView(line1, lineParams);

        // All ids are generated as the loop goes, so each row can be placed BELOW the id of the
        // row before it.
        int[] menuIds = new int[mMenuBeanList.size()];
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            menuIds[i] = Utils.generateViewId();
            MenuBean menuBean = mMenuBeanList.get(i);
            SetMenuView menuView = new SetMenuView(mContext);
            menuView.setId(menuIds[i]);
            // Pointing left and right focus at the row itself keeps horizontal keys from moving
            // focus, and the key listener handles those keys instead.
            menuView.setNextFocusLeftId(menuIds[i]);
            menuView.setNextFocusRightId(menuIds[i]);
            menuView.setFocusable(true);
            menuView.setFocusableInTouchMode(true);
            menuView.setClickable(true);
            menuView.setOnFocusChangeListener(mFocusChangeListener);
            menuView.setMenuBean(menuBean);
            LayoutParams params = new LayoutParams(CELL_WIDTH, CELL_HEIGHT);
            // Row 0 takes the panel's top and left padding, and the last row gets a bottom margin
            // and keeps focus on Down. With only one entry, only the row 0 branch runs, so Down is
            // not blocked.
            if (i > 0) {
                params.addRule(BELOW, menuIds[i - 1]);
                if (i == mMenuBeanList.size() - 1) {
                    params.bottomMargin = Utils.getRelativeWidth(25);
                    menuView.setNextFocusDownId(menuIds[i]);
                }
            } else {
                menuView.requestFocus();
                params.topMargin = padding;
                params.leftMargin = padding;
                mFirstMenuView = menuView;
            }
            addView(menuView, params);
            menuView.setOnClickListener(mMenuClickListener);
            // Right is consumed on both down and up but only clicks on up, so a press gives one
            // click. Left on up lets the controller decide consumption, and Left on down is
            // consumed. Any other key returns false, so Up and Down still move focus normally.
            menuView.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Left and right keys are consumed; other keys pass through
                    boolean consumed = true;
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            v.performClick();
                        }
                        SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                        if (event.getAction() == KeyEvent.ACTION_UP && mMenuController != null) {
                            consumed = mMenuController.dispatchKeyBack(event);
                        } else {
                            SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                        }
                    } else {
                        consumed = false;
                    }
                    return consumed;
                }
            });
        }
    }

    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
    }

    public void setMenuController(AbsMenuController menuController) {
        mMenuController = menuController;
    }

    /**
     * If init never made a row, for example for an empty list, mFirstMenuView stays null and
     * nothing happens.
     */
    public void show() {
        if (mFirstMenuView != null) {
            mFirstMenuView.requestFocus();
        }
    }
}
