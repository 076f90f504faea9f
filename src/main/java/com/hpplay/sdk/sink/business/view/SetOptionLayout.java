/*
 * Builds one settings panel as a vertical list of selectable rows, with the row set chosen by the
 * bean's menuType and kept as parallel arrays of display labels and stored values. setOptionBean
 * rebuilds the rows through initView. show() reads the current setting from preferences, the
 * session or the live player, and highlights the row whose label equals it. Clicking a row selects
 * it and reports menuType, label and value to the change listener. The sub-menu focus listener is
 * read while rows are built, so it must be set before setOptionBean to reach them; the change
 * listener and menu controller are read only when events arrive.
 */
package com.hpplay.sdk.sink.business.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.view.bean.SetOptionBean;
import com.hpplay.sdk.sink.business.widget.PlayerMenu;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetOptionLayout extends RelativeLayout {
    private final String TAG = "SetOptionLayout";
    /**
     * Default four-digit mask for the mirror display-mode menu, one digit per entry of the
     * four-element arrays passed to getDisplayModeValueArr; every digit '1' keeps all four
     * entries.
     */
    private static final String MIRROR_VIDEO_DISPLAY_MODE_MENU = "1111";
    private Context mContext;
    /**
     * Index i of mValueArr is the stored value for the label at index i of mShowArr; each row
     * carries its label as text and its value as tag.
     */
    private String[] mValueArr;
    private String[] mShowArr;
    private RelativeLayout mChooseRL;
    private PlayerMenu[] mMenus;
    private AbsMenuController mMenuController;
    private SetOptionBean mOptionBean;
    private PlayerSetFragment.OnChangeMenuListener mChangeListener;
    private PlayerSetController.onSubMenuFocusChangeListener mSubMenuFocusChangeListener;
    /**
     * Label-to-value map rebuilt by each initView; its size, not the array length, sets how many
     * rows, dividers and box height are laid out.
     */
    private Map<String, String> mOptionTargetMap = new HashMap<String, String>();
    /**
     * Read once at construction, so a later change of the feature flag does not affect whether
     * show() requests focus.
     */
    private boolean mIsClickInTouchScreen = Feature.isClickInTouchScreen();

    public SetOptionLayout(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Builds the rows immediately, so any sub-menu focus listener must already be set for the rows
     * to receive it.
     */
    public SetOptionLayout(Context context, SetOptionBean bean) {
        super(context);
        mContext = context;
        setOptionBean(bean);
    }

    /**
     * Clears all children and rebuilds the list for the current bean; with a null bean nothing is
     * added except the warning log.
     */
    private void initView() {
        removeAllViews();
        SinkLog.i(TAG, "initView " + mOptionBean);
        if (mOptionBean != null) {
            SinkLog.i(TAG, "initView " + mOptionBean.menuType);
            // Every value array holds numeric strings except the resolution case, whose values
            // look like "1920*1080"; show() must map each stored setting back to one of these
            // labels.
            switch (mOptionBean.menuType) {
                case 1: //播放选项
                    mShowArr = new String[]{Resource.getString("surface_auto_adapt"),
                            Resource.getString("surface_surfaceview"),
                            Resource.getString("surface_glsurfaceview"),
                            Resource.getString("surface_softdecode"), //软解
                    };
                    // Value 3 is skipped, so the soft-decode label at index 3 stores "4"; show()
                    // relies on this by using index 3 when the stored surface type is 4.
                    mValueArr = new String[]{String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2),
                            String.valueOf(4)};
                    break;
                case 3: //设置镜像最大帧率(FPS)
                    mShowArr = new String[]{
                            Resource.getString("surface_auto_choose"),
                            "30FPS",
                            "60FPS"};
                    mValueArr = new String[]{"0", "30", "60"};
                    break;
                case 2: //镜像分辨率
                    mShowArr = new String[]{"1920X1080 高清", "1280X720 标清", "1280X1080 高清"};
                    mValueArr = new String[]{"1920*1080", "1280*720", "1280*1080"};
                    break;
                case 4: //镜像控制
                    mShowArr = new String[]{Resource.getString("surface_auto_adapt"),
                            Resource.getString("mirror_reset_open"),
                            Resource.getString("mirror_reset_close")};
                    mValueArr = new String[]{String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)};
                    break;
                case 5: //PIN码显示设置
                    mShowArr = new String[]{Resource.getString("mirror_pin_dismiss"),
                            Resource.getString("mirror_pin_auto_dismiss"),
                            Resource.getString("mirror_pin_shows"),};
                    mValueArr = new String[]{String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)};
                    break;
                case 6: //镜像显示比例
                    // Labels and values go through the same mask from the same preference, so the
                    // two filtered arrays stay the same length and aligned by index.
                    mShowArr = getDisplayModeValueArr(BuPreference.getDisplayModeMenu(), new String[]{Resource.getString("mi_auto_fit"),
                            Resource.getString("mirror_screen_top_align"),
                            Resource.getString("mirror_screen_center_align"),
                            Resource.getString("mirror_screen_bottom_align")});

                    mValueArr = getDisplayModeValueArr(BuPreference.getDisplayModeMenu(), new String[]{String.valueOf(0),
                            String.valueOf(2),
                            String.valueOf(3),
                            String.valueOf(4)});
                    break;
                case 302: //进度条显示开关
                    mShowArr = new String[]{Resource.getString("open"),
                            Resource.getString("close")};
                    mValueArr = new String[]{String.valueOf(1),
                            String.valueOf(0)};
                    break;
                case 100: //播放器类型
                    mShowArr = new String[]{Resource.getString("surface_auto_choose"),
                            Resource.getString("player_system"),
                            Resource.getString("player_lebo")};
                    mValueArr = new String[]{String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)};
                    break;
                case 103: //Surface类型
                    mShowArr = new String[]{Resource.getString("surface_auto_choose"),
                            Resource.getString("surface_surfaceview"),
                            Resource.getString("surface_glsurfaceview"),
                            Resource.getString("play_surface_texture"),};
                    mValueArr = new String[]{String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2),
                            String.valueOf(3),};
                    break;
                case 102: //解码方式
                    mShowArr = new String[]{Resource.getString("surface_auto_choose"),
                            Resource.getString("play_decode_hard"),
                            Resource.getString("play_decode_soft"),};
                    mValueArr = new String[]{String.valueOf(0),
                            String.valueOf(1),
                            String.valueOf(2)};
                    break;
                case 101: //播放速度
                    mShowArr = new String[]{"0.5X", "0.75X", "1.0X", "1.25X", "1.5X", "2.0X"};
                    mValueArr = new String[]{"0.5", "0.75", "1.0", "1.25", "1.5", "2.0"};
                    break;
                case 7://显示比例
                    mShowArr = new String[]{"原始比例", "全屏显示"};
                    mValueArr = new String[]{String.valueOf(0), String.valueOf(8)};
                    break;
                case 300: //自动适配/全屏
                    mShowArr = new String[]{Resource.getString("mi_auto_fit"), Resource.getString("mi_full_screen")};
                    mValueArr = new String[]{String.valueOf(0), String.valueOf(1)};
                    break;
                default:
                    break;
            }
            // If labels and values differ in length the map stays empty and no rows are built;
            // duplicate labels would collapse into one entry and shrink the row count.
            initOptionTargetMap(mShowArr, mValueArr);
            mChooseRL = new RelativeLayout(mContext);
            mChooseRL.setId(Utils.generateViewId());
            GradientDrawable temp = DrawableUtils.getBgDrawable(Utils.getRelativeWidth(6), Color.parseColor("#33ffffff"));
            Utils.setBackgroundDrawable(mChooseRL, temp);
            // Box height is 96 relative units per row, for example three rows give 288, with a
            // 25-unit margin on every side.
            LayoutParams chooseRLP = new LayoutParams(Utils.getRelativeWidth(422),
                    (Utils.getRelativeWidth(96) * mOptionTargetMap.size()));
            int margin = Utils.getRelativeWidth(25);
            chooseRLP.setMargins(margin, margin, margin, margin);
            addView(mChooseRL, chooseRLP);
            // Starts at 1 so n rows get n-1 dividers, each 96*i units from the top, for example at
            // 96 and 192 for three rows.
            for (int i = 1; i < mOptionTargetMap.size(); i++) {
                View lineView = new View(mContext);
                lineView.setBackgroundColor(Color.parseColor("#80000000"));
                LayoutParams lineRLP = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                lineRLP.topMargin = Utils.getRelativeWidth(96) * i;
                mChooseRL.addView(lineView, lineRLP);
            }
            // Ids are generated first so each row can be placed BELOW the previous row's id.
            int[] ids = new int[mOptionTargetMap.size()];
            mMenus = new PlayerMenu[mOptionTargetMap.size()];
            for (int i = 0; i < mOptionTargetMap.size(); i++) {
                ids[i] = Utils.generateViewId();
                PlayerMenu menu = new PlayerMenu(mContext);
                menu.setOnMenuFocusChangeListener(mSubMenuFocusChangeListener);
                menu.setId(ids[i]);
                setMenuFocusable(menu, true);
                // Left and right focus point back at the row itself, so the D-pad keys never move
                // focus sideways out of the list.
                menu.setNextFocusLeftId(menu.getId());
                menu.setNextFocusRightId(menu.getId());
                menu.setText(mShowArr[i]);
                menu.setTag(mValueArr[i]);
                LayoutParams menuRLP = new LayoutParams(Utils.getRelativeWidth(422),
                        Utils.getRelativeWidth(96));
                menuRLP.addRule(ALIGN_LEFT, mChooseRL.getId());
                if (i > 0) {
                    menuRLP.addRule(BELOW, ids[i - 1]);//每一项排在前一项下方
                    // The last row points down at itself, so focus cannot leave the list downward.
                    if (i == mOptionTargetMap.size() - 1) {
                        menu.setNextFocusDownId(menu.getId());
                    }
                } else {
                    menuRLP.addRule(ALIGN_TOP, mChooseRL.getId());
                }
                addView(menu, menuRLP);
                menu.setOnClickListener(mClickListener);
                // Up and down keys are not consumed here and fall through to normal focus movement
                // between rows.
                menu.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean isConsumed = false;
                        // Both the down and up events of RIGHT are consumed, but only the up event
                        // clicks, so one press gives one click.
                        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                v.performClick();
                            }
                            isConsumed = true;
                            SinkLog.i(TAG, "dispatch KEYCODE_DPAD_RIGHT event for menu");
                        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                            if (event.getAction() == KeyEvent.ACTION_UP && mMenuController != null) {
                                isConsumed = mMenuController.dispatchKeyBack(event);
                            } else {
                                isConsumed = true;
                                SinkLog.i(TAG, "dispatch KEYCODE_DPAD_LEFT event for menu");
                            }
                        }
                        return isConsumed;
                    }
                });
                mMenus[i] = menu;
            }
        }
        // This else branch runs both when there is no bean and when the bean has no tip text.
        if (mOptionBean != null && !TextUtils.isEmpty(mOptionBean.tip)) {
            TextView tipTxt = new TextView(mContext);
            tipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(32));
            tipTxt.setTextColor(Color.WHITE);
            tipTxt.setGravity(Gravity.LEFT);
            tipTxt.setText(mOptionBean.tip);
            tipTxt.setPadding(0, 0, 0, 0);
            tipTxt.setIncludeFontPadding(false);
            LayoutParams tipLP = new LayoutParams(Utils.getRelativeWidth(422),
                    LayoutParams.WRAP_CONTENT);
            tipLP.addRule(BELOW, mChooseRL.getId());
            // The tip sits 54 units below the option box and shares its 25-unit left margin and
            // 422-unit width.
            tipLP.topMargin = Utils.getRelativeWidth(54);
            tipLP.leftMargin = Utils.getRelativeWidth(25);
            addView(tipTxt, tipLP);
        } else {
            SinkLog.w(TAG, "initView,mOptionBean is invalid");
        }

    }

    /**
     * Focusable, touch-mode focusable and clickable are toggled together so key and touch input
     * stay consistent.
     */
    private void setMenuFocusable(View menu, boolean focusable) {
        menu.setFocusable(focusable);
        menu.setFocusableInTouchMode(focusable);
        menu.setClickable(focusable);
    }

    /**
     * Replacing the bean discards all earlier rows and rebuilds them from the new menuType.
     */
    public void setOptionBean(SetOptionBean bean) {
        mOptionBean = bean;
        initView();
    }

    public SetOptionBean getOptionBean() {
        return mOptionBean;
    }

    public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener listener) {
        mChangeListener = listener;
    }

    public void setOnSubMenuFocusChangeListener(PlayerSetController.onSubMenuFocusChangeListener focusChangeListener) {
        mSubMenuFocusChangeListener = focusChangeListener;
    }

    public void setMenuController(AbsMenuController controller) {
        mMenuController = controller;
    }

    //选中当前选中项
    public void show() {
        // Works out the label for the current setting, then marks only the row with exactly that
        // text as selected; if no row matches, every row is deselected.
        if (mOptionBean != null) {
            int type;
            String showStr = "";
            switch (mOptionBean.menuType) {
                // Stored surface types 0, 1 and 2 index labels directly, while 4 maps to index 3
                // because value 3 is absent from this menu.
                case 1:
                    type = BuPreference.getSurfaceType();
                    if (type == 4) {//软解码
                        showStr = mShowArr[type - 1];// 索引向前错一个
                    } else {
                        showStr = mShowArr[type];
                    }
                    break;
                case 3:
                    int maxFps = BuPreference.getMaxFps2();
                    if (maxFps == 0) {
                        showStr = Resource.getString("surface_auto_choose");
                    } else {
                        showStr = maxFps + "FPS";
                    }
                    break;
                // Only an exact 1920x1080 or 1280x720 pair gets its own label; any other
                // two-element result shows the 1280X1080 label, and a result of another length
                // leaves the label empty.
                case 2:
                    int[] resolution = BuPreference.getMirrorResolution(mContext);
                    String dfpx = "";
                    if (resolution.length == 2) {
                        if (resolution[0] == 1920 && resolution[1] == 1080) {
                            dfpx = "1920X1080 高清";
                        } else if (resolution[0] == 1280 && resolution[1] == 720) {
                            dfpx = "1280X720 标清";
                        } else {
                            dfpx = "1280X1080 高清";
                        }
                    }
                    showStr = dfpx;
                    break;
                // The stored value is used as an index into the three labels, so only 0, 1 or 2
                // land on a row.
                case 4:
                    type = BuPreference.resetMirrorPlayer();
                    showStr = mShowArr[type];
                    break;
                // A session setting wins over the preference: its showType of -1 falls back to
                // isShow, which picks index 2 (shown) or 0 (hidden); without a session setting a
                // preference of -1 becomes 1 (auto dismiss).
                case 5:
                    PinCodeSetting pinCodeSetting = Session.getInstance().getPinCodeSetting();
                    if (pinCodeSetting != null) {
                        type = pinCodeSetting.showType;
                        if (type == -1) {
                            if (pinCodeSetting.isShow) {
                                type = 2;
                            } else {
                                type = 0;
                            }
                        }
                    } else {
                        type = BuPreference.getMirrorPinShowType();
                        if (type == -1) {
                            type = 1;
                        }
                    }
                    showStr = mShowArr[type];
                    break;
                // The label is chosen from the mode, but if the mask removed that row no menu text
                // matches and nothing is selected; mode 1 maps to the full-screen label, which
                // this menu never lists.
                case 6:
                    type = BuPreference.getDisplayMode();
                    SinkLog.i(TAG, "show, MENU_MIRROR_VIDEO_CROP,cropMode " + type);
                    switch (type) {
                        case 0://自动适配
                            showStr = Resource.getString("mi_auto_fit");
                            break;
                        case 1://全屏显示
                            showStr = Resource.getString("mi_full_screen");
                            break;
                        case 2://原始分辨率 居上
                            showStr = Resource.getString("mirror_screen_top_align");
                            break;
                        case 3://原始分辨率 居中
                            showStr = Resource.getString("mirror_screen_center_align");
                            break;
                        case 4://原始分辨率 居底
                            showStr = Resource.getString("mirror_screen_bottom_align");
                            break;

                    }
                    break;
                // The stored player type is used directly as an index into the three labels.
                case 100:
                    type = BuPreference.getPlayerType();
                    showStr = mShowArr[type];
                    break;
                // The decoder from the current playback info indexes the labels, so 0 is auto, 1
                // hard and 2 soft; with no playback info the auto row is chosen.
                case 102:
                    OutParameters outParameters = getPlayInfo();
                    if (outParameters != null) {
                        showStr = mShowArr[outParameters.videoDecoder];
                    } else {
                        showStr = mShowArr[0];//默认为auto choose
                    }
                    break;
                // Defaults to the 1.0X label when there is no player, the speed is 0 or no value
                // matches.
                case 101:
                    showStr = "1.0X";
                    float speed = 0;
                    AbsPlayerView playerView = getPlayerView();
                    if (playerView != null) {
                        speed = playerView.getSpeed();
                    }
                    SinkLog.i(TAG, "show speed:" + speed);
                    // BigDecimal compareTo ignores scale, so "1.0" equals 1 and "2.0" equals 2; a
                    // float speed such as 0.75 converts exactly and matches index 1, giving
                    // "0.75X".
                    if (speed > 0) {
                        for (int i = 0; i < mValueArr.length; i++) {
                            boolean equals = new BigDecimal(mValueArr[i])
                                    .compareTo(BigDecimal.valueOf(speed)) == 0;
                            if (equals) {
                                showStr = mShowArr[i];
                                break;
                            }
                        }
                    }
                    break;
                // Only an index at or above the array length is checked; such a value falls back
                // to the auto row.
                case 103:
                    type = BuPreference.getVideoSurfaceType();
                    if (type < mShowArr.length) {
                        showStr = mShowArr[type];
                    } else {
                        showStr = mShowArr[0];//默认为auto choose
                    }
                    break;
                // Display mode 8 shows the second row, full screen; every other mode shows the
                // first row, original ratio.
                case 7://显示比例
                    type = BuPreference.getDisplayMode();
                    if (type == 8) {
                        showStr = mShowArr[1];
                    } else {
                        showStr = mShowArr[0];
                    }
                    break;
                // Mode 0 is auto fit and any other mode shows the full-screen label.
                case 300:
                    type = BuPreference.getDisplayMode();
                    if (type == 0) {
                        showStr = Resource.getString("mi_auto_fit");
                    } else {
                        showStr = Resource.getString("mi_full_screen");
                    }
                    break;
                case 302://进度条显示开关
                    // Only 1 counts as on; every other stored value shows the off label.
                    type = BuPreference.getShowProgress();
                    if (type == 1) {
                        showStr = Resource.getString("open");
                    } else {
                        showStr = Resource.getString("close");
                    }
                    break;
                default:
                    break;
            }
            // Matching is by visible text, so each label produced above must equal a row label
            // exactly, including the resolution strings with their suffixes.
            for (int i = 0; i < mMenus.length; i++) {
                PlayerMenu menu = mMenus[i];
                //只调一次requestFocus
                if (TextUtils.equals(menu.getText(), showStr)) {
                    menu.select(true);
                    if (!mIsClickInTouchScreen) {
                        menu.requestFocus();
                    }
                } else {
                    menu.select(false);
                }
            }
        }
    }

    /**
     * Returns null when there is no play controller; the speed case then keeps its default label.
     */
    private AbsPlayerView getPlayerView() {
        AbsPlayerView playerView = null;
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController != null) {
            playerView = playController.getVideoMediaPlayer();
        }
        return playerView;
    }

    private OutParameters getPlayInfo() {
        return UILife.getInstance().getCurrentPlayerInfo();
    }


    /**
     * One shared listener for all rows: it finds the clicked view by identity in mMenus to move
     * the selection mark, then reads the row's value from its tag.
     */
    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mMenus.length; i++) {
                if (mMenus[i] == v) {
                    mMenus[i].select(true);
                } else {
                    mMenus[i].select(false);
                }
            }
            // The selection mark changes even without a listener or bean; the value is reported
            // only when both are present.
            if (mChangeListener != null) {
                if (mOptionBean != null) {
                    //存值
                    String value = v.getTag().toString();
                    PlayerMenu menu = (PlayerMenu) v;
                    mChangeListener.onChangedMenu(mOptionBean.menuType, menu.getText(), value);
                }
            }
        }
    };

    /**
     * Cleared first so a rebuild never keeps entries from the previous menu type; on a length
     * mismatch the map is left empty.
     */
    private void initOptionTargetMap(String[] keys, String[] values) {
        mOptionTargetMap.clear();
        if (keys.length == values.length) {
            for (int i = 0; i < keys.length; i++) {
                mOptionTargetMap.put(keys[i], values[i]);
            }
        }
    }

    /**
     * Makes every current row focusable and clickable again; mMenus comes from the last rebuild,
     * so this needs a bean to have been set.
     */
    public void notifyRefreshVipAuthUI() {
        SinkLog.i(TAG, "notifyRefreshVipAuthUI");
        for (PlayerMenu menu : mMenus) {
            setMenuFocusable(menu, true);
        }
    }

    /**
     * Filters the four-element array by a four-digit mask from preferences and keeps the entries
     * whose digit is '1'; any other array length returns null.
     */
    public String[] getDisplayModeValueArr(String initMenuStr, String[] valueArr) {
        String[] showArr = null;
        // A missing mask, a mask of the wrong length or one with non-digits is replaced by the
        // all-ones default, which keeps every entry.
        if (valueArr != null && valueArr.length == MIRROR_VIDEO_DISPLAY_MODE_MENU.length()) {
            if (TextUtils.isEmpty(initMenuStr) || initMenuStr.trim().length() != MIRROR_VIDEO_DISPLAY_MODE_MENU.length()
                    || !TextUtils.isDigitsOnly(initMenuStr.trim())) {
                SinkLog.w(TAG, "getDisplayModeValueArr,value is invalid");
                initMenuStr = MIRROR_VIDEO_DISPLAY_MODE_MENU;
            }
            // The mask is reversed so that its last character controls the first entry; for
            // example "1101" becomes "1011" and keeps entries 0, 2 and 3: auto fit, centre and
            // bottom align.
            initMenuStr = new StringBuffer(initMenuStr).reverse().toString();
            // If the stored mode is full screen (1), or its own row would be masked out, the whole
            // mask falls back to all ones so the active mode always stays selectable.
            int initMode = BuPreference.getDisplayMode();
            //初始化状态错误，直接用默认值
            if (initMode == 1 || !isValidDisplayMode(initMode, initMenuStr)) {
                SinkLog.w(TAG, "getDisplayModeValueArr,initMode is invalid");
                initMenuStr = MIRROR_VIDEO_DISPLAY_MODE_MENU;
            }
            // Only the character '1' keeps an entry; any other digit drops it.
            char[] menuChars = initMenuStr.toCharArray();
            List<String> temp = new ArrayList<>();
            int sum = menuChars.length;
            for (int i = 0; i < sum; i++) {
                if (menuChars[i] == '1') {
                    //索引i正好对应
                    temp.add(valueArr[i]);
                }
            }
            showArr = new String[temp.size()];
            temp.toArray(showArr);
        } else {
            SinkLog.w(TAG, "fullValue is invalid");
        }
        return showArr;
    }

    /**
     * Checks the reversed mask: mode 0 needs position 0, and modes 2 to 4 need position mode-1,
     * matching their value indexes 1 to 3; mode 1, negative modes and modes above the mask length
     * are invalid. For example, mode 3 with "1011" reads position 2, '1', so it is valid.
     */
    public boolean isValidDisplayMode(int mode, String initMenuStr) {
        return (mode == 0 && initMenuStr.charAt(0) == '1') ||
                (mode > 1 && mode <= initMenuStr.length() && initMenuStr.charAt(mode - 1) == '1');
    }

}
