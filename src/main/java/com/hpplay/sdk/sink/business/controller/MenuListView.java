/*
 * A vertical, remote-driven settings menu: each MenuBean in the list becomes one row with a title
 * and a horizontal strip of SubMenuView options. setMenuBeanList rebuilds the rows, and
 * setSelection marks one row as selected, expanding its option strip with an animation while
 * collapsing every other row. D-pad up and down releases move the selection between rows. Clicking
 * an option either starts new playback through DramaUtil, toggles a preempt value in place, or
 * forwards the choice to the OnChangeMenuListener. mSelectItem is shared between the outer view
 * and every row, and a running expand animation checks it to stop once another row becomes
 * selected.
 */
package com.hpplay.sdk.sink.business.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.business.view.SubMenuView;
import com.hpplay.sdk.sink.business.view.bean.MenuBean;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.util.DramaUtil;
import com.hpplay.sdk.sink.util.MenuUtils;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuListView extends ScrollView {
    private static final String TAG = "MenuListView";
    private Context mContext;
    private LinearLayout mRootView;
    /**
     * Holds the caller's list reference as given; handlePreemptChange later writes updated entries
     * back into beans from this list.
     */
    private List<MenuBean> mMenuBeanList = new ArrayList<>();
    private PlayerSetFragment.OnChangeMenuListener mChangeListener;
    private static final int COLOR_MENU_TITLE_FOCUS = Color.parseColor("#FFFFFF");
    private static final int COLOR_MENU_TITLE_LOST_FOCUS = Color.parseColor("#B8C2CC");
    /**
     * Index of the selected row. dispatchKeyEvent uses it to find the neighbouring row, and each
     * row's animation compares it with its own index.
     */
    private int mSelectItem = 0;

    public MenuListView(Context context) {
        super(context);
        this.mContext = context;

        // Stretches the row container to the viewport height when the rows are shorter than the
        // screen.
        setFillViewport(true);

        // The scroll view and the rows are not focusable, so focus lands on the option views
        // inside the rows.
        setFocusable(false);
        setVerticalScrollBarEnabled(false);

        mRootView = new LinearLayout(context);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The list must not be null, because initView reads its size straight away.
     */
    public void setMenuBeanList(List<MenuBean> menuBeanList) {
        mMenuBeanList = menuBeanList;
        initView();
    }

    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener changeMenuListener) {
        mChangeListener = changeMenuListener;
    }

    /**
     * Discards all existing rows and builds one row per bean, in list order. The row ids are
     * generated up front, so each row can point its up-focus at the row before it.
     */
    public void initView() {
        mRootView.removeAllViews();
        int[] ids = new int[mMenuBeanList.size()];
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            ids[i] = Utils.generateViewId();
        }
        for (int i = 0; i < mMenuBeanList.size(); i++) {
            final MenuBean menuBean = mMenuBeanList.get(i);

            ViewHolder viewHolder = new ViewHolder(mContext, menuBean);
            viewHolder.setId(ids[i]);
            viewHolder.setFocusable(false);
            final int finalI = i;
            viewHolder.setIndex(finalI);
            mRootView.addView(viewHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The first row has no row above it, so it keeps the default upward focus search.
            if (finalI != 0) {
                viewHolder.setNextFocusUpId(ids[i - 1]);
            }
        }
    }

    public void setSelection(int i) {
        setSelection(i, false);
    }

    /**
     * Rows other than i collapse at once. The selected row is expanded in a runnable posted 5 ms
     * later, so its position is read and its focus is requested after this loop has collapsed the
     * others. An i that matches no row collapses every row but is still stored in mSelectItem.
     */
    public void setSelection(int i, boolean isFormTop) {
        mSelectItem = i;
        for (int k = 0; k < mRootView.getChildCount(); k++) {
            final ViewHolder viewHolder = (ViewHolder) mRootView.getChildAt(k);
            if (i == k) {
                viewHolder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.setSelect(true, isFormTop);
                    }
                }, 5);

            } else {
                viewHolder.setSelect(false, isFormTop);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Up and down are consumed on both press and release, but the selection only moves on
        // release. All other keys, such as left and right inside an option strip, go to the normal
        // dispatch.
        boolean isResult = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Clamped at the first row: with mSelectItem 0, max(0, -1) keeps the selection
                    // at 0.
                    setSelection(Math.max(0, mSelectItem - 1), true);
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Clamped at the last row: with 3 beans and mSelectItem 2, min(2, 3) stays at
                    // 2. With an empty list the result is -1, which matches no row.
                    setSelection(Math.min(mMenuBeanList.size() - 1, mSelectItem + 1), false);
                }
                break;

            default:
                isResult = super.dispatchKeyEvent(event);
                break;
        }
        return isResult;
    }

    /**
     * One menu row: a title on top and a horizontal scroller of option views below it. setSelect
     * sets the scroller to height 0 when the row is not selected and animates it open when it is.
     */
    class ViewHolder extends LinearLayout {
        public TextView tvMenuTitle;
        public HorizontalScrollView scrollView;
        private MenuBean mMenuBean;
        private Context mContext;
        private int mIndex;
        /**
         * Focus target for when the row is selected: the first option, unless a later option is
         * reported as checked, in which case the last checked option.
         */
        private View mDefaultFocusView;

        public ViewHolder(final Context context, final MenuBean menuBean) {
            super(context);
            mContext = context;
            mMenuBean = menuBean;
            setPadding(Utils.getRelativeWidth(120), Utils.getRelativeWidth(32), Utils.getRelativeWidth(120), 0);
            setOrientation(LinearLayout.VERTICAL);

            tvMenuTitle = new TextView(mContext);
            tvMenuTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            tvMenuTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            tvMenuTitle.setId(Utils.generateViewId());
            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(tvMenuTitle, layoutParams);

            tvMenuTitle.setClickable(true);
            // Tapping the title selects this row, which relies on setIndex having been called, as
            // initView does.
            tvMenuTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelection(mIndex);
                }
            });

            scrollView = new HorizontalScrollView(mContext);
            scrollView.setFocusable(false);
            scrollView.setHorizontalScrollBarEnabled(false);
            // Starts at full height; setSelect overwrites this height to collapse or expand the
            // strip.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView(scrollView, params);

            final LinearLayout itemLinerLayout = new LinearLayout(mContext);
            itemLinerLayout.setOrientation(HORIZONTAL);
            FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            itemLinerLayout.setPadding(0, Utils.getRelativeWidth(32), 0, 0);
            scrollView.addView(itemLinerLayout, llParams);

            List<String> showArr = menuBean.mShowArr;
            List<String> valueArr = menuBean.mValueArr;
            List<DramaInfo.UrlBean[]> urlArr = menuBean.mUrlArr;
            itemLinerLayout.removeAllViews();
            // Ids are generated before any option view exists, so each option can name its
            // right-hand neighbour as a focus target.
            int[] ids = new int[showArr.size()];
            for (int j = 0; j < showArr.size(); j++) {
                ids[j] = Utils.generateViewId();
            }

            for (int i = 0; i < showArr.size(); i++) {
                final SubMenuView menuItem = new SubMenuView(mContext);
                menuItem.setId(ids[i]);
                menuItem.setFocusable(true);
                menuItem.setFocusableInTouchMode(true);
                // The neighbours are clamped so the end options point at themselves. With 3
                // options, option 0 gets left 0 and right 1, and option 2 gets left 1 and right 2,
                // so horizontal focus never leaves the strip.
                int left = i - 1;
                int right = i + 1;
                if (left < 0) {
                    left = 0;
                }
                if (right > showArr.size() - 1) {
                    right = showArr.size() - 1;
                }
                menuItem.setNextFocusLeftId(ids[left]);
                menuItem.setNextFocusRightId(ids[right]);

                if (i == 0) {
                    mDefaultFocusView = menuItem;
                }

                // The value comes from mValueArr when present, and otherwise from the option index
                // when URL data exists.
                String value = getSubMenuValue(i, valueArr, urlArr);
                boolean isMenuChecked = isMenuChecked(menuBean, showArr.get(i), value, i);
                if (isMenuChecked) {
                    mDefaultFocusView = menuItem;
                }
                menuItem.init(menuBean.menuType, showArr.get(i), value, isMenuChecked);

                menuItem.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        menuItem.setFocusBg(hasFocus);
                    }
                });
                menuItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v instanceof SubMenuView) {
                            SubMenuView item = (SubMenuView) v;
                            // Clicking the option that is already checked does nothing.
                            if (item.isChecked()) {
                                return;
                            }
                            SinkLog.i(TAG, "onClick " + item.getMenuType());
                            switch (item.getMenuType()) {
                                // Resolution options build new play parameters from the option's
                                // value string and start playback with them.
                                case 106:
                                    OutParameters playInfo = DramaUtil.getNewResolutionPlayInfo(item.getValueStr());
                                    DramaUtil.play(playInfo);
                                    break;

                                // Episode options use the value string, normally the index from
                                // getSubMenuValue, to build the play parameters for that episode.
                                case 104:
                                    OutParameters newPlayInfo = DramaUtil.getNewPlayInfoByIndex(item.getValueStr());
                                    DramaUtil.play(newPlayInfo);
                                    break;

                                case 200:
                                case 201:
                                    // handlePreemptChange writes the flipped label and value into
                                    // entry 0 of the bean, and this line then shows that new text
                                    // on the clicked option.
                                    handlePreemptChange(item, mIndex);
                                    menuItem.changeText(mMenuBean.mShowArr.get(0), mMenuBean.mValueArr.get(0));
                                    break;
                                case 202:
                                    // Feedback is forwarded as a click only for the option whose
                                    // value is "0"; other options of this type do nothing.
                                    if ("0".equals(item.getValueStr())) {
                                        SinkLog.i(TAG, "MENU_PLAYER_FEEDBACK click");
                                        if (mChangeListener != null) {
                                            mChangeListener.onClickMenu(item.getMenuType());
                                        }
                                    }
                                    break;
                                default:
                                    // Any other menu type reports its type, label and value to the
                                    // listener.
                                    if (mChangeListener != null) {
                                        mChangeListener.onChangedMenu(item.getMenuType(), item.getShowStr(), item.getValueStr());
                                    }
                                    break;
                            }
                        }
                    }
                });

                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, Utils.getRelativeWidth(80));
                layoutParams1.rightMargin = Utils.getRelativeWidth(40);
                itemLinerLayout.addView(menuItem, layoutParams1);
            }
        }

        public void setIndex(int index) {
            mIndex = index;
        }

        public int getIndex() {
            return mIndex;
        }

        /**
         * Shows the bean's tip after the title only while the row is selected. It then collapses
         * the option strip, or animates it to the height of one item.
         */
        public void setSelect(boolean isSelect, boolean isFormTop) {
            String menuTitle = mMenuBean.title;
            if (isSelect && !TextUtils.isEmpty(mMenuBean.tip)) {
                menuTitle = menuTitle + "  (" + mMenuBean.tip + ")";
            }
            tvMenuTitle.setText(menuTitle);
            int itemViewHeight = Utils.getRelativeWidth(112);
            boolean isReachTopOrBottom = false;
            // A row counts as near an edge when it starts less than one item height (112 relative
            // units) from the top of the content, or ends less than that from the bottom. For
            // example, a row at y 50 is near the top.
            if (getY() < itemViewHeight || MenuListView.this.getChildAt(0).getHeight() - getY() - getHeight() < itemViewHeight) {
                isReachTopOrBottom = true;
            }
            final boolean tempScroll = isReachTopOrBottom;

            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            if (isSelect) {


                // Animates from the current strip height to one item height over 400 ms.
                int height = scrollView.getHeight();
                final int target = itemViewHeight;
                final ValueAnimator animator = ValueAnimator.ofInt(height, target).setDuration(400);

                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Once another row is selected, this animation stops and drops its
                        // listener, so it no longer resizes a row that setSelection has already
                        // collapsed.
                        if (mSelectItem != getIndex()) {
                            animator.cancel();
                            animator.removeAllUpdateListeners();
                        } else {
                            params.height = (int) animation.getAnimatedValue();
                            scrollView.setLayoutParams(params);
                            if (tempScroll) {
                                // For rows near an edge, each frame scrolls so the strip's top
                                // sits at mid-viewport. ScrollView clamps the offset to its
                                // scrollable range.
                                MenuListView.this.scrollTo(0, (int) (getY() + scrollView.getY() - MenuListView.this.getHeight() / 2));
                            }
                        }
                    }
                });
                animator.start();
            } else {
                // Unselected rows collapse without animation.
                params.height = 0;
                scrollView.setLayoutParams(params);
            }

            tvMenuTitle.setTextColor(isSelect ? COLOR_MENU_TITLE_FOCUS : COLOR_MENU_TITLE_LOST_FOCUS);
            if (isSelect) {
                // Moves focus into the option strip, so left and right act on the options of the
                // selected row.
                mDefaultFocusView.requestFocus();
            }
        }

        /**
         * mValueArr takes priority. Without it but with URL data, the index itself is the value,
         * so index 3 gives "3". With neither list the value is an empty string.
         */
        private String getSubMenuValue(int i, List<String> valueArr, List<DramaInfo.UrlBean[]> urlArr) {
            if (valueArr != null) {
                return valueArr.get(i);
            }
            if (urlArr != null) {
                return String.valueOf(i);
            }
            return "";
        }

        /**
         * A "preempt_dev" value is forwarded as a click. Any other value toggles: "0" becomes "2",
         * and anything else becomes "0". The new value is reported with an empty label and stored
         * in entry 0 of the row's bean, with its label from MenuUtils, so the next click toggles
         * from the stored value. Exceptions are logged and swallowed.
         */
        private void handlePreemptChange(SubMenuView item, int position) {
            if ("preempt_dev".equals(item.getValueStr())) {
                if (mChangeListener != null) {
                    mChangeListener.onClickMenu(item.getMenuType());
                }
            } else {
                try {
                    String value = item.getValueStr();
                    if (String.valueOf(0).equals(value)) {
                        value = String.valueOf(2);
                    } else {
                        value = String.valueOf(0);
                    }
                    if (mChangeListener != null) {
                        mChangeListener.onChangedMenu(item.getMenuType(), "", value);
                    }
                    MenuBean menuBean = mMenuBeanList.get(position);
                    menuBean.mShowArr.set(0, MenuUtils.getPreemptShow(value));
                    menuBean.mValueArr.set(0, value);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }

        /**
         * Preempt and feedback types are never checked. Episode options are checked when any URL
         * id in the current episode slot at this position equals the current drama id. Audio
         * tracks are compared with the player's selected track. All other types compare this label
         * with the label that MenuUtils reports as checked.
         */
        private boolean isMenuChecked(MenuBean menuBean, String show, String value, int position) {
            if (menuBean.menuType == 200 || menuBean.menuType == 201
                    || menuBean.menuType == 202) {
                return false;
            }
            if (menuBean.menuType == 104) {
                OutParameters currentPlayerInfo = UILife.getInstance().getCurrentPlayerInfo();
                if (currentPlayerInfo == null) {
                    return false;
                }
                try {
                    for (DramaInfo.UrlBean urlBean : currentPlayerInfo.urls[position].urls) {
                        if (currentPlayerInfo.dramaID.equals(urlBean.id)) {
                            return true;
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }

                return false;

            } else if (menuBean.menuType == 107) {
                PlayController playController = UILife.getInstance().getPlayController();
                if (playController != null) {
                    int selectedAudioTrack = playController.getSelectedAudioTrack();
                    // The value must be numeric text here, because the parse is not guarded.
                    return Integer.parseInt(value) == selectedAudioTrack;
                }
                return false;
            } else {
                String[] showArr = new String[menuBean.mShowArr.size()];
                menuBean.mShowArr.toArray(showArr);
                String[] valueArr = new String[menuBean.mValueArr.size()];
                menuBean.mValueArr.toArray(valueArr);
                String checkedStr = MenuUtils.getMenuCheckedStr(mContext, menuBean.menuType, showArr, valueArr);
                // TextUtils.equals also treats two null strings as equal.
                return TextUtils.equals(checkedStr, show);
            }
        }
    }
}
