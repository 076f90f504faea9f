/*
 * Builds a full-screen panel that shows the stored device records of one network type in
 * side-by-side columns, and lets a remote-control user move a record between columns or delete it.
 * init reads the records from PreemptSaver and buckets them by listType. It then builds each
 * column as a bordered box holding a selector highlight, a ScrollView and a vertical list whose
 * first row is a title. Left to right the columns hold list types 1, 3 and 2, and the first column
 * is left out for the cloud type. Row key listeners turn left and right presses into moves:
 * removeMChild snapshots and fades the row, addMChild flies the snapshot to the target column and
 * grows a new row there, and the new list type is saved at once. A focus listener shared by every
 * row scrolls its column, slides the highlight and arrows, and tracks the focused row and the edit
 * mode, while isAnimating and isTranslating make the key handlers swallow presses during
 * animations.
 */
package com.hpplay.sdk.sink.business.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.preempt.PreemptManager;
import com.hpplay.sdk.sink.preempt.PreemptSaver;
import com.hpplay.sdk.sink.preempt.bean.CachedPreemptBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * A RelativeLayout, so the snapshot built by copyView can be added straight onto this view and
 * placed over the columns by x and y.
 */
public class PreemptDeviceManagerView extends RelativeLayout {
    private final String TAG = "PT_PreemptDeviceManagerView";
    /**
     * List type whose title row gets focus when the view is attached; defaults to 1 and is changed
     * by setType.
     */
    private int mUserType = 1;
    /**
     * currentRow is the focused row's index inside its list, where index 0 is the title row.
     */
    private int currentRow = 0, currentColumn = 0;//默认是第一个白名单，第一行编辑项
    /**
     * Recomputed by the focus handler each time: true when the focused row is the last child of
     * its list.
     */
    private boolean isLast = false;
    /**
     * Changed only by changeMode; the row click handler forces MODEL_NORMAL first, so a click
     * always ends in edit mode.
     */
    private int currentMode = MODEL_NORMAL;//0为普通状态，1为编辑状态
    /**
     * Set just before a row is detached, so the next focus handler runs 10 ms later instead of at
     * once; the handler clears it again.
     */
    private boolean isNeedDelayAnimation = false;

    private TextView titleView;
    /**
     * Inner lists of the columns for list types 1, 3 and 2 in that order, so listViewTwo holds
     * type 3 and listViewThree holds type 2, matching the on-screen order; listViewOne stays null
     * when the type 1 column is not built.
     */
    private LinearLayout listViewOne;
    private LinearLayout listViewTwo;
    private LinearLayout listViewThree;
    /**
     * arrowOne sits between the first and second column and exists only when the type 1 column is
     * shown; arrowTwo sits between the second and third column and is always created.
     */
    private ImageView arrowOne, arrowTwo;
    /**
     * Last row, title or entry, that gained focus; the arrow click handlers send synthetic key
     * events to it.
     */
    private View mLastFocusCell = null;
    public static final int MODEL_NORMAL = 0, MODEL_EDIT = 1;

    private Context mContext;
    private TextView tipView;
    /**
     * Records bucketed by init by listType; each column's entry rows are built from one of these
     * lists.
     */
    private List<CachedPreemptBean> mAllowList = new ArrayList<>();
    private List<CachedPreemptBean> mRejectList = new ArrayList<>();
    private List<CachedPreemptBean> mBlackList = new ArrayList<>();

    /**
     * Starts at a relative 430 but init may shrink it to fit the screen before any column is
     * built; every column box, row and highlight takes this width.
     */
    private int cellWidth = Utils.getRelativeWidth(430);
    private int cellHeight = Utils.getRelativeWidth(74);
    /**
     * Row whose delete and cancel buttons changeMode shows or hides; set at the end of each run of
     * the focus handler.
     */
    private View currentFocusView;
    /**
     * While true, title rows swallow every key; set for 200 ms by each focus change, during a row
     * deletion, and from the start of addMChild until its cleanup runnable.
     */
    private boolean isAnimating = false;
    /**
     * True while the snapshot flies to another column; entry rows swallow every key until
     * addMChild's cleanup runnable clears it.
     */
    private boolean isTranslating = false;
    /**
     * Snapshot ImageView shown during a move; at most one exists, because removeMChild and
     * addMChild's cleanup both remove the old one before going on.
     */
    private View mFloatView;
    /**
     * Flight time of the snapshot and delay before a newly inserted row is fully shown; the moved
     * row fades over this plus 20 ms.
     */
    private int animationTime = 400;

    //colors
    private final int COLOR_BACKGROUND = Color.parseColor("#fa000000");
    private final int COLOR_TITLE_LINE = Color.parseColor("#4cffffff");
    private final int COLOR_PANEL_BACKGROUND = Color.parseColor("#29ffffff");
    private final int COLOR_PANEL_BORDER = Color.parseColor("#3d3d3d");
    private final int COLOR_LIST_BACKGROUND = Color.parseColor("#4c000000");
    private final int COLOR_LIST_BORDER = Color.parseColor("#4cffffff");
    private final int COLOR_CELL_LINE = Color.parseColor("#33ffffff");
    private final int COLOR_SELECTOR_BACKGROUND = Color.parseColor("#3300bbff");
    private final int COLOR_SELECTOR_BORDER = Color.parseColor("#00bbff");

    /**
     * Network type given to init; the value Constants.PREEMPT_CLOUD hides the type 1 column.
     */
    private int mNetType;

    public PreemptDeviceManagerView(Context context) {
        this(context, null);
    }

    public PreemptDeviceManagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreemptDeviceManagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the whole view tree for one network type, dropping any earlier tree with
     * removeAllViews. If it runs after the view is attached, onAttachedToWindow finds no title and
     * no row receives the initial focus.
     */
    public void init(int netType) {
        mNetType = netType;
        SinkLog.i(TAG, "init " + netType);
        this.removeAllViews();
        mContext = getContext();
        PreemptSaver preemptSaver = PreemptSaver.getInstance(mContext);
        List<CachedPreemptBean> userBeanList = preemptSaver.getUserList(netType);

        // Null entries and records whose listType is not 1, 2 or 3 are dropped here and never
        // shown.
        for (CachedPreemptBean mirrorUserData : userBeanList) {
            if (mirrorUserData == null) {
                continue;
            }
            switch (mirrorUserData.listType) {
                case 1://白名单
                    mAllowList.add(mirrorUserData);
                    break;
                case 2://黑名单
                    mBlackList.add(mirrorUserData);
                    break;
                case 3://灰名单
                    mRejectList.add(mirrorUserData);
                    break;
            }
        }


        // The panel is centred in this layout and stacks the title, a divider, the tip line and
        // the horizontal row of columns.
        this.setBackgroundColor(COLOR_BACKGROUND);
        LinearLayout panelLL = new LinearLayout(mContext);
        panelLL.setGravity(Gravity.CENTER_HORIZONTAL);
        panelLL.setOrientation(LinearLayout.VERTICAL);
        Utils.setBackgroundDrawable(panelLL, DrawableUtils.getBgDrawable(24, COLOR_PANEL_BACKGROUND, 1, COLOR_PANEL_BORDER));
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panelParams.addRule(CENTER_IN_PARENT);
        this.addView(panelLL, panelParams);

        titleView = new TextView(mContext);
        // Every network type other than cloud gets the local title string.
        if (netType == Constants.PREEMPT_CLOUD) {
            titleView.setText(Resource.getString("cloud_device_manager"));
        } else {
            titleView.setText(Resource.getString("local_device_manager"));
        }
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(40));
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Utils.getRelativeWidth(29);
        panelLL.addView(titleView, titleParams);
        View line = new View(mContext);
        line.setBackgroundColor(COLOR_TITLE_LINE);
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.topMargin = Utils.getRelativeWidth(30);
        lineParams.leftMargin = lineParams.rightMargin = Utils.getRelativeWidth(50);
        panelLL.addView(line, lineParams);


        // The focus handler later switches this text between switch_list on a title row and
        // trans_list on an entry row.
        tipView = new TextView(mContext);
        tipView.setTextColor(Color.parseColor("#ffffff"));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        tipView.setText(Resource.getString("switch_list"));
        tipView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tipParams.leftMargin = Utils.getRelativeWidth(18);
        tipParams.topMargin = Utils.getRelativeWidth(40);

        panelLL.addView(tipView, tipParams);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParams.leftMargin = llParams.rightMargin = Utils.getRelativeWidth(25);
        panelLL.addView(linearLayout, llParams);


        // Caps the column width at a share of the screen width: 3.8 parts with three columns, 2.8
        // with two, leaving room for arrows and margins. Example: a cellWidth of 430 on a 1280
        // wide screen with three columns gives maxWidth (int)(1280 / 3.8) = 336, so cellWidth
        // becomes 336. A zero maxWidth leaves the width unchanged.
        int width = Utils.getScreenWidth(mContext);
        int computeWidth = cellWidth;
        int maxWidth;
        if (showWhiteList()) {//三个列表，每列约占1/4宽
            maxWidth = (int) (width / 3.8);//3.8考虑到有箭头和line的宽
        } else {//两个列表，每列约占1/3宽
            maxWidth = (int) (width / 2.8);
        }
        if (maxWidth > 0 && computeWidth > maxWidth) {
            computeWidth = maxWidth;
            cellWidth = computeWidth;
        }

        // Columns and arrows are added in screen order because the horizontal LinearLayout places
        // children left to right: type 1, arrowOne, type 3, arrowTwo, type 2.
        if (showWhiteList()) {
            initListView(1, linearLayout);
            //第一个箭头
            arrowOne = new ImageView(mContext);
            arrowOne.setColorFilter(Color.WHITE);
            arrowOne.setVisibility(View.INVISIBLE);
            // Arrows start invisible; setCurrentFocusVisible shows and turns them for the focused
            // column.
            ImageProxy.with(mContext).load(Resource.getImagePath("left_arrow")).into(arrowOne);
            LinearLayout.LayoutParams oneParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(20), Utils.getRelativeWidth(37));
            oneParams.leftMargin = oneParams.rightMargin = Utils.getRelativeWidth(15);
            linearLayout.addView(arrowOne, oneParams);
            // Turns a tap on the arrow into the same ACTION_UP key a remote would send to the
            // focused row: right from the type 1 column, left from the type 3 column. ACTION_UP is
            // the action the row listeners act on for left and right. If the focused row is a
            // title, the same event only moves focus to the neighbouring title; nothing happens
            // when the last focused row no longer has focus.
            arrowOne.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLastFocusCell != null && mLastFocusCell.hasFocus()) {
                        if (mLastFocusCell.getParent() == listViewOne) {
                            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                            mLastFocusCell.dispatchKeyEvent(keyEvent);
                        } else if (mLastFocusCell.getParent() == listViewTwo) {//左移
                            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                            mLastFocusCell.dispatchKeyEvent(keyEvent);
                        }
                    }
                }
            });
        }
        //灰名单
        initListView(3, linearLayout);
        //第二个箭头
        arrowTwo = new ImageView(mContext);
        arrowTwo.setColorFilter(Color.WHITE);
        arrowTwo.setVisibility(View.INVISIBLE);
        ImageProxy.with(mContext).load(Resource.getImagePath("left_arrow")).into(arrowTwo);
        LinearLayout.LayoutParams twoParams = new LinearLayout.LayoutParams(Utils.getRelativeWidth(20), Utils.getRelativeWidth(37));
        twoParams.leftMargin = twoParams.rightMargin = Utils.getRelativeWidth(15);
        linearLayout.addView(arrowTwo, twoParams);
        //黑名单
        initListView(2, linearLayout);
        // Same synthetic key events as arrowOne, here moving right out of the type 3 column or
        // left out of the type 2 column.
        arrowTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLastFocusCell != null && mLastFocusCell.hasFocus()) {
                    if (mLastFocusCell.getParent() == listViewTwo) {//灰名单右移
                        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT);
                        mLastFocusCell.dispatchKeyEvent(keyEvent);
                    } else if (mLastFocusCell.getParent() == listViewThree) {//黑名单左移
                        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT);
                        mLastFocusCell.dispatchKeyEvent(keyEvent);
                    }
                }
            }
        });
    }

    /**
     * True for every network type except the cloud type, which hides the type 1 column.
     */
    private boolean showWhiteList() {
        return mNetType != Constants.PREEMPT_CLOUD;
    }

    /**
     * Builds one column: a bordered box of relative height 368 for the rows, then a caption chosen
     * by list type below it; initDataList fills the box.
     */
    private void initListView(int userType, LinearLayout linearLayout) {
        LinearLayout listPanel = new LinearLayout(mContext);
        listPanel.setOrientation(LinearLayout.VERTICAL);
        listPanel.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        linearLayout.addView(listPanel, panelParams);

        RelativeLayout listView = new RelativeLayout(mContext);
        Utils.setBackgroundDrawable(listView, DrawableUtils.getBgDrawable(6, COLOR_LIST_BACKGROUND, 2, COLOR_LIST_BORDER));
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(cellWidth, Utils.getRelativeWidth(368));
        listParams.topMargin = Utils.getRelativeWidth(35);
        listPanel.addView(listView, listParams);

        //底部说明
        TextView desTxt = new TextView(mContext);
        desTxt.setTextColor(Color.parseColor("#99ffffff"));
        desTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(22));
        LinearLayout.LayoutParams desParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        desParams.topMargin = Utils.getRelativeWidth(24);
        desParams.bottomMargin = Utils.getRelativeWidth(48);
        listPanel.addView(desTxt, desParams);
        switch (userType) {
            case 1:
                desTxt.setText(Resource.getString("list_no_tip"));
                break;
            case 2:
                desTxt.setText(Resource.getString("list_reject"));
                break;
            case 3:
                desTxt.setText(Resource.getString("list_tip"));
                break;
        }
        initDataList(userType, listView);
    }


    /**
     * Child order in the box matters: the highlight is child 0 and the ScrollView child 1, and
     * addMChild and the focus handler find the highlight as child 0. The title row is child 0 of
     * the inner list, so entry rows start at index 1.
     */
    private void initDataList(final int userType, RelativeLayout listView) {
        //背景选中框
        View bgFocusView = new View(mContext);
        Utils.setBackgroundDrawable(bgFocusView, DrawableUtils.getBgDrawable(
                Utils.getRelativeWidth(4),
                COLOR_SELECTOR_BACKGROUND,
                2,
                COLOR_SELECTOR_BORDER));
        // Hidden until setCurrentFocusVisible picks this column; being added before the
        // ScrollView, it is drawn beneath the rows. Its tag is how setCurrentFocusVisible finds
        // it.
        bgFocusView.setVisibility(View.INVISIBLE);
        bgFocusView.setTag("bgfocus" + userType);

        RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(
                cellWidth,
                Utils.getRelativeWidth(74));
        listView.addView(bgFocusView, bgParams);

        // The ScrollView takes no focus so DPAD focus lands on rows; the focus handler scrolls it
        // with scrollTo.
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFocusable(false);
        scrollView.setFocusableInTouchMode(false);
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        listView.addView(scrollView, scrollParams);

        final LinearLayout listLL = new LinearLayout(mContext);
        listLL.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams llParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollView.addView(listLL, llParams);

        //第一行内容
        RelativeLayout titleRL = new RelativeLayout(mContext);
        // The tag lets onAttachedToWindow find this title, and the focus handler treats any row
        // whose tag contains "title" as a title row.
        titleRL.setTag("title" + userType);
        LinearLayout.LayoutParams titleRLParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
        listLL.addView(titleRL, titleRLParams);

        TextView tVew = new TextView(mContext);
        tVew.setTextColor(Color.WHITE);
        tVew.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(30));
        tVew.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        titleRL.addView(tVew, tParams);

        View line = new View(mContext);
        line.setBackgroundColor(COLOR_CELL_LINE);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleRL.addView(line, lineParams);
        switch (userType) {
            case 1:
                tVew.setText(Resource.getString("allow_devices"));
                break;
            case 2:
                tVew.setText(Resource.getString("reject_devices"));
                break;
            case 3:
                tVew.setText(Resource.getString("no_allow_devices"));
                break;
        }
        // Focusable in touch mode too, so the click handler's requestFocus works under touch.
        titleRL.setFocusable(true);
        titleRL.setFocusableInTouchMode(true);
        titleRL.setOnFocusChangeListener(onFocusChangeListener);
        titleRL.setOnClickListener(new OnClickListener() {//使控件获取焦点
            @Override
            public void onClick(View v) {
                v.requestFocus();
            }
        });
        // While isAnimating every key is swallowed. Up is swallowed; down on ACTION_DOWN focuses
        // the first entry if the list has one; left and right on ACTION_UP focus the neighbouring
        // column's title in screen order 1, 3, 2. Other keys return false and pass on.
        titleRL.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean iseaten = false;
                if (isAnimating) {
                    return true;
                }
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        iseaten = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        iseaten = true;
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (listLL.getChildCount() > 1) {
                                listLL.getChildAt(1).requestFocus();
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        iseaten = true;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            // Left from type 3 checks listViewOne for null because the type 1
                            // column may be absent; listViewTwo and listViewThree are always
                            // built.
                            if (userType == 3) {
                                if (listViewOne != null) {
                                    listViewOne.getChildAt(0).requestFocus();
                                }
                            } else if (userType == 2) {
                                listViewTwo.getChildAt(0).requestFocus();
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        iseaten = true;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (userType == 1) {
                                listViewTwo.getChildAt(0).requestFocus();
                            } else if (userType == 3) {
                                listViewThree.getChildAt(0).requestFocus();
                            }
                        }
                        break;
                }
                return iseaten;
            }
        });

        // Any other type gets an empty list, giving a column with only its title row.
        List<CachedPreemptBean> mirrorUserDataList = null;
        switch (userType) {
            case 1:
                mirrorUserDataList = mAllowList;
                break;
            case 2:
                mirrorUserDataList = mBlackList;
                break;
            case 3:
                mirrorUserDataList = mRejectList;
                break;
            default:
                mirrorUserDataList = new ArrayList<>();
                break;
        }

        // Records with no displayable name are skipped because getCellRL returns null for them.
        for (int i = 0; i < mirrorUserDataList.size(); i++) {
            RelativeLayout cellRL = getCellRL(mirrorUserDataList.get(i));
            if (cellRL != null) {
                listLL.addView(cellRL);
            }
        }

        // Stored after filling; row key listeners and the focus handler find a row's column by
        // comparing its parent with these fields.
        if (userType == 1) {
            listViewOne = listLL;
        } else if (userType == 3) {
            listViewTwo = listLL;
        } else if (userType == 2) {
            listViewThree = listLL;
        }
    }

    /**
     * The record is kept as the tag of child 2, the name TextView, so this depends on getCellRL's
     * child order: delete, cancel, name, line. Any exception, such as a failed cast on a title
     * row, is logged and null returned.
     */
    private CachedPreemptBean getCellData(RelativeLayout cellRL) {
        try {
            TextView textView = (TextView) cellRL.getChildAt(2);
            if (textView != null) {
                return (CachedPreemptBean) textView.getTag();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    private RelativeLayout getCellRL(final CachedPreemptBean mirrorUserData) {
        return getCellRL(mirrorUserData, cellHeight);
    }

    /**
     * Builds one entry row; the height parameter lets addMChild create a 1 px tall row and grow
     * it. Returns null when getValidName yields an empty string.
     */
    private RelativeLayout getCellRL(final CachedPreemptBean mirrorUserData, int cellHeight) {
        final String deviceKey = getValidName(mirrorUserData);
        if (TextUtils.isEmpty(deviceKey)) {
            SinkLog.w(TAG, "getCellRL,value is invalid");
            return null;
        }
        RelativeLayout cellRL = new RelativeLayout(mContext);
        final RelativeLayout layout = cellRL;
        cellRL.setFocusable(true);
        cellRL.setFocusableInTouchMode(true);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
        cellRL.setLayoutParams(cellParams);

        //删除按钮
        TextView deleteBtn = new TextView(mContext);
        deleteBtn.setText(Resource.getString("delete"));
        // Hidden until changeMode enters edit mode; with right margins of 28 and 120 and widths of
        // 80, cancel sits left of delete with a gap of 120 - 108 = 12 relative units.
        deleteBtn.setVisibility(View.INVISIBLE);
        deleteBtn.setTextColor(Color.WHITE);
        deleteBtn.setGravity(Gravity.CENTER);
        deleteBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        Utils.setBackgroundDrawable(deleteBtn, DrawableUtils.getRelativeBgDrawable(4, "#80ffffff"));
        RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(80), Utils.getRelativeWidth(36));
        deleteParams.addRule(ALIGN_PARENT_RIGHT);
        deleteParams.addRule(CENTER_VERTICAL);
        deleteParams.rightMargin = Utils.getRelativeWidth(28);
        cellRL.addView(deleteBtn, deleteParams);
        //取消按钮
        TextView cancelBtn = new TextView(mContext);
        cancelBtn.setText(Resource.getString("cancel"));
        cancelBtn.setVisibility(View.INVISIBLE);
        cancelBtn.setGravity(Gravity.CENTER);
        cancelBtn.setTextColor(Color.WHITE);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(24));
        cancelBtn.setIncludeFontPadding(false);
        Utils.setBackgroundDrawable(cancelBtn, DrawableUtils.getRelativeBgDrawable(4, "#80ffffff"));
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(Utils.getRelativeWidth(80), Utils.getRelativeWidth(36));
        cancelParams.addRule(ALIGN_PARENT_RIGHT);
        cancelParams.addRule(CENTER_VERTICAL);
        cancelParams.rightMargin = Utils.getRelativeWidth(120);
        cellRL.addView(cancelBtn, cancelParams);

        // Neither button can take focus at first, so DPAD focus never lands on a hidden button;
        // changeMode toggles this through makeBtnFocusable.
        cancelBtn.setFocusable(false);
        cancelBtn.setFocusableInTouchMode(false);
        deleteBtn.setFocusable(false);
        deleteBtn.setFocusableInTouchMode(false);
        TextView cellTxt = new TextView(mContext);
        cellTxt.setTextColor(Color.WHITE);
        cellTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(28));
        cellTxt.setGravity(Gravity.CENTER);
        // The record rides on the name view's tag so moves and deletions can read it back through
        // getCellData.
        cellTxt.setTag(mirrorUserData);
        cellTxt.setText(deviceKey);
        RelativeLayout.LayoutParams cellTxtParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellTxtParams.addRule(CENTER_IN_PARENT);
        cellRL.addView(cellTxt, cellTxtParams);

        View line = new View(mContext);
        line.setBackgroundColor(COLOR_CELL_LINE);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cellRL.addView(line, lineParams);

        cancelBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The background colour marks the focused cancel button.
                Utils.setBackgroundDrawable(v, DrawableUtils.getRelativeBgDrawable(4, hasFocus ? "#11B9F7" : "#80ffffff"));
            }
        });
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks on the hidden button are ignored; a visible cancel leaves edit mode.
                if (v.getVisibility() == VISIBLE) {
                    changeMode();
                }
            }
        });
        deleteBtn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Utils.setBackgroundDrawable(v, DrawableUtils.getRelativeBgDrawable(4, hasFocus ? "#FE475D" : "#80ffffff"));
            }
        });
        // The button is a direct child of the row, so its grandparent is the column's list. The
        // row collapses with animation, and its record is read while the row is still attached,
        // since removal is delayed, then deleted from PreemptSaver and cleared from
        // PreemptManager's connected user.
        deleteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getVisibility() == VISIBLE) {
                    LinearLayout listLL = (LinearLayout) v.getParent().getParent();
                    if (listLL != null) {
                        removeMChild(layout, listLL, true);
                        CachedPreemptBean bean = getCellData(layout);
                        if (bean != null) {
                            PreemptSaver.getInstance(mContext).deleteUserBean(bean);
                            PreemptManager.getInstance(mContext).clearConnectedUserBean(bean);
                        }
                    }
                }
            }
        });
        // Forcing MODEL_NORMAL before changeMode means a click always opens edit mode for the row,
        // even when edit mode was already on.
        cellRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.requestFocus();
                currentMode = MODEL_NORMAL;
                changeMode();
            }
        });
        cellRL.setOnFocusChangeListener(onFocusChangeListener);
        // Every key is swallowed while a snapshot is flying or once the row is detached. The
        // column is found by comparing the parent with the three list fields, defaulting to type
        // 1.
        cellRL.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, int keyCode, KeyEvent event) {
                boolean isEaten = false;
                final LinearLayout listLL = (LinearLayout) v.getParent();
                if (isTranslating || listLL == null) {
                    return true;
                }
                int userType = 1;
                if (((LinearLayout) v.getParent()) == listViewOne) {
                    userType = 1;
                } else if (((LinearLayout) v.getParent()) == listViewTwo) {
                    userType = 3;
                } else if (((LinearLayout) v.getParent()) == listViewThree) {
                    userType = 2;
                }

                // Up and down move focus on ACTION_DOWN within the column; up from the first entry
                // reaches the title at index 0, and down on the last row does nothing. Both
                // actions of the key are consumed either way.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            isEaten = true;
                            int currentIndex = ((LinearLayout) v.getParent()).indexOfChild(v);
                            currentIndex = Math.max(0, Math.min(currentIndex, listLL.getChildCount() - 1));
                            if (currentIndex > 0) {
                                listLL.getChildAt(currentIndex - 1).requestFocus();
                            }
                        }
                        isEaten = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            isEaten = true;
                            int currentIndex = ((LinearLayout) v.getParent()).indexOfChild(v);
                            currentIndex = Math.max(0, Math.min(currentIndex, listLL.getChildCount() - 1));
                            if (currentIndex < listLL.getChildCount() - 1) {
                                listLL.getChildAt(currentIndex + 1).requestFocus();
                            }
                        }
                        isEaten = true;
                        break;
                    // Left and right act on ACTION_UP and follow screen order: left moves type 3
                    // to type 1 (only when that column is shown) and type 2 to type 3; right moves
                    // type 1 to type 3 and type 3 to type 2. Any other case is consumed and does
                    // nothing.
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        isEaten = true;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (userType == 3) {//移到一级
                                if (!showWhiteList()) {
                                    break;
                                }
                                final CachedPreemptBean bean = getCellData((RelativeLayout) v);

                                if (bean != null) {
                                    // Both runnables are posted on the row and run in posting
                                    // order: removeMChild first builds the snapshot while the row
                                    // is still attached and visible, then addMChild flies it;
                                    // reversed, addMChild would find no snapshot to fly. The new
                                    // list type is saved right away, before the animations.
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeMChild(v, listLL, false);
                                        }
                                    });
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addMChild(bean, listViewOne);
                                        }
                                    });
                                    PreemptSaver.getInstance(mContext).updateListType(bean, 1);
                                }
                            } else if (userType == 2) {//移到二级
                                // Same posted remove-then-add sequence as above, moving the record
                                // into the type 3 column and saving type 3.
                                final CachedPreemptBean bean = getCellData((RelativeLayout) v);
                                if (bean != null) {
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeMChild(v, listLL, false);
                                        }
                                    });
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addMChild(bean, listViewTwo);
                                        }
                                    });
                                    PreemptSaver.getInstance(mContext).updateListType(bean, 3);
                                }
                            }
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        isEaten = true;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (userType == 1) {//移到二级
                                // Same sequence, moving the record into the type 3 column and
                                // saving type 3.
                                final CachedPreemptBean bean = getCellData((RelativeLayout) v);
                                if (bean != null) {
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeMChild(v, listLL, false);
                                        }
                                    });
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addMChild(bean, listViewTwo);
                                        }
                                    });
                                    PreemptSaver.getInstance(mContext).updateListType(bean, 3);
                                }
                            } else if (userType == 3) {//移到三级
                                // Same sequence, moving the record into the type 2 column and
                                // saving type 2.
                                final CachedPreemptBean bean = getCellData((RelativeLayout) v);
                                if (bean != null) {
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeMChild(v, listLL, false);
                                        }
                                    });
                                    v.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            addMChild(bean, listViewThree);
                                        }
                                    });
                                    PreemptSaver.getInstance(mContext).updateListType(bean, 2);
                                }
                            }
                        }
                        break;
                }
                return isEaten;
            }
        });
        return cellRL;
    }

    /**
     * Prefers name, then mac, then getUids(); a null record or one with all three empty gives an
     * empty string, which callers treat as skip. Example: an empty name and a non-empty mac show
     * the mac.
     */
    private String getValidName(CachedPreemptBean preemptBean) {
        String cellTxtStr = "";
        if (preemptBean == null) {
            cellTxtStr = "";
        } else if (!TextUtils.isEmpty(preemptBean.name)) {
            cellTxtStr = preemptBean.name;
        } else if (!TextUtils.isEmpty(preemptBean.mac)) {
            cellTxtStr = preemptBean.mac;
        } else if (!TextUtils.isEmpty(preemptBean.getUids())) {
            cellTxtStr = preemptBean.getUids();
        } else {
            SinkLog.i(TAG, "getValidName has no valid name:" + preemptBean);
            cellTxtStr = "";
        }
        return cellTxtStr;
    }

    /**
     * Any leftover snapshot is removed first. The move path, without animation, snapshots the row,
     * fades the original to alpha 0 and detaches it after 420 ms. The delete path collapses the
     * row's height to 1 px over 200 ms while isAnimating holds, then detaches it and focuses the
     * row now at the same index.
     */
    private void removeMChild(final View view, final ViewGroup parent, final boolean needAnimation) {
        if (mFloatView != null) {
            if (mFloatView.getParent() != null) {
                ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
            }
            mFloatView = null;
        }
        if (!needAnimation) {
            mFloatView = copyView(view);
            view.animate().alpha(0).setDuration(animationTime + 20).start();
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNeedDelayAnimation = true;
                    parent.indexOfChild(view);
                    parent.removeView(view);
                    // The detached row drops the shared focus listener so it no longer runs the
                    // focus handler.
                    view.setOnFocusChangeListener(null);
                }
            }, animationTime + 20);
        } else {
            // The height animates through the row's own layout params, so siblings below slide up
            // as it shrinks.
            final int animationDuration = 200;
            final ViewGroup.LayoutParams viewParams = view.getLayoutParams();
            ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getHeight(), 1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    viewParams.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(viewParams);
                }
            });
            valueAnimator.setDuration(animationDuration);
            valueAnimator.start();
            isAnimating = true;
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAnimating = false;
                }
            }, animationDuration);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isNeedDelayAnimation = true;
                    int currentIndex = parent.indexOfChild(view);
                    parent.removeView(view);
                    view.setOnFocusChangeListener(null);
                    // The title row always stays, so the clamped index is valid. Example: title
                    // plus three entries, deleting index 3 leaves 3 children and the index clamps
                    // to 2, the previous entry; deleting index 1 keeps index 1, the next entry.
                    currentIndex = Math.max(0, Math.min(currentIndex, parent.getChildCount() - 1));
                    parent.getChildAt(currentIndex).requestFocus();
                }
            }, animationDuration);
        }
    }

    /**
     * The immediate part sets isAnimating and, when a snapshot exists, flies it to the top of the
     * target column. The posted part builds a new 1 px row, inserts it under the title, focuses it
     * and grows it over 200 ms, then after animationTime restores alpha and clears the snapshot
     * and both flags. Being posted, that part runs after the immediate part.
     */
    private void addMChild(final CachedPreemptBean mirrorUserData, final ViewGroup parent) {
        parent.post(new Runnable() {
            @Override
            public void run() {
                final View view = getCellRL(mirrorUserData, 1);
                if (view == null) {
                    SinkLog.w(TAG, "addMChild,value is invalid");
                    return;
                }
                // The list's parent is the ScrollView and its parent the column box, whose child 0
                // is the highlight; it is hidden during the insert and shown again by the cleanup
                // runnable.
                final View bgFocusView = ((ViewGroup) parent.getParent().getParent()).getChildAt(0);
                if (bgFocusView != null) {
                    bgFocusView.setAlpha(0);
                }
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Index 1 puts the moved record directly under the title, at the top of its
                // column.
                parent.addView(view, 1);
                view.setAlpha(0);
                view.requestFocus();
                final ViewGroup.LayoutParams viewParams = view.getLayoutParams();
                ValueAnimator valueAnimator = ValueAnimator.ofInt(1, cellHeight);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        viewParams.height = (Integer) animation.getAnimatedValue();
                        view.setLayoutParams(viewParams);
                    }
                });
                valueAnimator.setDuration(200);
                valueAnimator.start();

                if (arrowOne != null) {
                    // Both arrows slide to y = cellHeight * 2 - (cellHeight - arrowHeight) / 2;
                    // with cellHeight 74 and arrow height 37 that is 148 - 18 = 130.
                    arrowOne.animate().y(cellHeight * 2 - (cellHeight - arrowOne.getHeight()) / 2).setDuration(200).start();
                }
                arrowTwo.animate().y(cellHeight * 2 - (cellHeight - arrowTwo.getHeight()) / 2).setDuration(200).start();
                // Cleanup after animationTime reveals the new row and highlight, drops the
                // snapshot and clears both flags, re-enabling key input.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.setBackgroundColor(Color.TRANSPARENT);
                            view.setAlpha(1);
                        }
                        if (bgFocusView != null) {
                            bgFocusView.setAlpha(1);
                        }
                        if (mFloatView != null) {
                            if (mFloatView.getParent() != null) {
                                ((ViewGroup) mFloatView.getParent()).removeView(mFloatView);
                            }
                            mFloatView = null;
                        }
                        isAnimating = false;
                        isTranslating = false;
                    }
                }, animationTime);
            }
        });
        isAnimating = true;
        if (mFloatView != null) {
            final int[] location = new int[2];
            parent.getLocationOnScreen(location);
            if (location.length >= 2) {
                // The snapshot flies to the target list's screen position plus one cellHeight, the
                // slot under the title, and isTranslating blocks row keys meanwhile.
                isTranslating = true;
                mFloatView.animate().x(location[0]).y(location[1] + cellHeight)
                        .setDuration(animationTime).setInterpolator(new AnticipateOvershootInterpolator(1f))
                        .start();
            }
        }
    }

    /**
     * Sets both focusable flags on every view in the array; changeMode uses it to keep the buttons
     * out of focus during its 200 ms slide.
     */
    private void makeBtnFocusable(View[] btns, boolean able) {
        for (int i = 0; i < btns.length; i++) {
            View button = btns[i];
            button.setFocusable(able);
            button.setFocusableInTouchMode(able);
        }
    }

    /**
     * Shared by every title and entry row. The work is posted, 10 ms late right after a removal,
     * and runs on focus loss as well as gain; the tip text and the edit-mode exit happen only on
     * gain.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
            if (hasFocus) {
                mLastFocusCell = v;
            }
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //滚动动画
                    final LinearLayout listLL = (LinearLayout) v.getParent();
                    if (listLL != null) {
                        // Parent chain: row, list, ScrollView, then the column box whose child 0
                        // is the highlight.
                        final ScrollView scrollView = (ScrollView) listLL.getParent();
                        final View bgFocusView = ((ViewGroup) scrollView.getParent()).getChildAt(0);
                        // Scroll target that would put the row's top at the middle of the
                        // viewport. Example: viewport 368 and a row at y 444 give 444 - 184 = 260;
                        // a row at y 148 gives 0.
                        int computeY = (int) Math.max(0, v.getY() - (scrollView.getHeight() / 2));

                        //没过半，滚动
                        ValueAnimator valueAnimator = ValueAnimator.ofInt(scrollView.getScrollY(), computeY);
                        valueAnimator.setDuration(200);
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                scrollView.scrollTo(0, (Integer) animation.getAnimatedValue());
                            }
                        });
                        valueAnimator.start();

                        //矩形框动画
                        float targetY = 0;
                        // When the list cannot scroll as far as computeY, the row is placed from
                        // the viewport bottom. Example: list 592, viewport 368, row y 444,
                        // computeY 260: 592 - 260 = 332 < 368, so targetY = 368 - (592 - 444) =
                        // 220, the same as 444 minus the largest scroll of 224.
                        if (listLL.getHeight() - computeY < scrollView.getHeight()) {//到最后面
                            targetY = scrollView.getHeight() - (listLL.getHeight() - v.getY());
                        } else {//没滚到最后
                            targetY = v.getY() - computeY;
                        }
                        if (arrowOne != null) {
                            // This aligns the arrows with the focused row's centre as seen in the
                            // scrolled list. The 35 offset matches the list's top margin inside
                            // its panel.
                            arrowOne.setY(targetY + Utils.getRelativeWidth(35) + (v.getHeight() / 2) - (arrowOne.getHeight() / 2));
                        }
                        arrowTwo.setY(targetY + Utils.getRelativeWidth(35) + (v.getHeight() / 2) - (arrowTwo.getHeight() / 2));
                        // An already visible highlight slides over 200 ms; a hidden one jumps so
                        // it is in place when shown.
                        if (bgFocusView.getVisibility() == View.VISIBLE) {
                            ValueAnimator valueAnimator1 = ValueAnimator.ofFloat(bgFocusView.getY(), targetY);
                            valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    float value = (float) animation.getAnimatedValue();
                                    bgFocusView.setY(value);
                                    if (hasFocus) {

                                    }
                                }
                            });
                            valueAnimator1.setDuration(200);
                            valueAnimator1.start();
                        } else {
                            bgFocusView.setY(targetY);
                        }
                        // Blocks title-row keys for the 200 ms of scrolling.
                        isAnimating = true;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isAnimating = false;
                            }
                        }, 200);
                        // Shows the highlight and arrows for the column that holds the row.
                        if (v.getParent() == listViewOne) {
                            setCurrentFocusVisible(1);
                        } else if (v.getParent() == listViewTwo) {
                            setCurrentFocusVisible(3);
                        } else if (v.getParent() == listViewThree) {
                            setCurrentFocusVisible(2);
                        }

                        if (hasFocus) {
                            if (v.getTag() != null && v.getTag().toString().contains("title")) {
                                tipView.setText(Resource.getString("switch_list"));
                            } else {
                                tipView.setText(Resource.getString("trans_list"));
                            }
                        }
                        // Row index and last-row flag are updated on focus loss as well.
                        currentRow = listLL.indexOfChild(v);
                        isLast = currentRow == (listLL.getChildCount() - 1);
                        // Returning focus to any row while in edit mode leaves edit mode; the
                        // cancel button that changeMode focuses has its own listener and does not
                        // trigger this.
                        if (currentMode == MODEL_EDIT && hasFocus) {
                            changeMode();
                        }
                        // Set on both gain and loss, so it holds the row whose handler ran last.
                        currentFocusView = v;
                        isNeedDelayAnimation = false;
                    }
                }
            }, isNeedDelayAnimation ? 10 : 0);

        }
    };

    /**
     * Chooses which column's title gets focus on attach and shows that column's highlight. init
     * must have run, since setCurrentFocusVisible uses the type 3 and type 2 highlights without a
     * null check.
     */
    public void setType(int type) {
        this.mUserType = type;
        setCurrentFocusVisible(type);
    }

    public int getCurrentRow() {
        return currentRow;
    }

    public boolean isLastRow() {
        return isLast;
    }

    public int getCurrentColumn() {
        return currentColumn;
    }

    public int getMode() {
        return currentMode;
    }

    /**
     * Switches edit mode on currentFocusView. Entering: the buttons become unfocusable, the name
     * slides left, and after 200 ms the buttons are shown (only if still in edit mode), made
     * focusable and cancel is focused. Leaving: the name is recentred, the buttons hidden and
     * focus returned to the row. The mode flips even when currentFocusView is null.
     */
    public void changeMode() {
        SinkLog.i(TAG, "changeMode = " + currentMode);
        //模式切换
        if (currentMode == MODEL_NORMAL) {
            if (currentFocusView != null && currentFocusView instanceof ViewGroup) {
                final View deleteBtn = ((ViewGroup) currentFocusView).getChildAt(0);
                final View cancelBtn = ((ViewGroup) currentFocusView).getChildAt(1);
                final TextView cellTxt = (TextView) ((ViewGroup) currentFocusView).getChildAt(2);
                makeBtnFocusable(new View[]{deleteBtn, cancelBtn}, false);
                // The name ends 30 units left of the cancel button; with cancel at x 200 and a
                // name 120 wide the target x is 200 - 120 - 30 = 50.
                cellTxt.animate().x(cancelBtn.getX() - cellTxt.getWidth() - Utils.getRelativeWidth(30)).setDuration(200).start();
                currentFocusView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentMode == MODEL_EDIT) {
                            deleteBtn.setVisibility(View.VISIBLE);
                            cancelBtn.setVisibility(View.VISIBLE);
                        }
                        makeBtnFocusable(new View[]{deleteBtn, cancelBtn}, true);
                        cancelBtn.requestFocus();//焦点优先给取消按钮
                    }
                }, 200);
                cancelBtn.requestFocus();
            }
            currentMode = MODEL_EDIT;
        } else if (currentMode == MODEL_EDIT) {
            if (currentFocusView != null && currentFocusView instanceof ViewGroup) {
                final View deleteBtn = ((ViewGroup) currentFocusView).getChildAt(0);
                final View cancelBtn = ((ViewGroup) currentFocusView).getChildAt(1);
                final TextView cellTxt = (TextView) ((ViewGroup) currentFocusView).getChildAt(2);
                makeBtnFocusable(new View[]{deleteBtn, cancelBtn}, false);
                // Recentres the name: row width 430 and name width 120 give x 215 - 60 = 155.
                cellTxt.animate().x((currentFocusView.getWidth() / 2) - (cellTxt.getWidth() / 2)).setDuration(200).start();
                deleteBtn.setVisibility(INVISIBLE);
                cancelBtn.setVisibility(INVISIBLE);
                currentFocusView.requestFocus();
            }
            currentMode = MODEL_NORMAL;
        }
    }

    /**
     * Exactly one highlight is shown; bgfocus1 is null-checked because the type 1 column may be
     * absent. Type 1 shows only arrowOne turned 180, type 2 only arrowTwo at 0, and type 3 both,
     * arrowOne at 0 and arrowTwo at 180, so they face opposite ways. Any other type hides all
     * highlights and leaves the arrows unchanged.
     */
    private void setCurrentFocusVisible(int type) {
        View view = findViewWithTag("bgfocus1");
        if (view != null) {
            view.setVisibility((type == 1) ? VISIBLE : INVISIBLE);
        }
        findViewWithTag("bgfocus3").setVisibility((type == 3) ? VISIBLE : INVISIBLE);
        findViewWithTag("bgfocus2").setVisibility((type == 2) ? VISIBLE : INVISIBLE);
        //焦点朝向和转变
        switch (type) {
            case 1:
                if (arrowOne != null) {
                    arrowOne.setVisibility(VISIBLE);
                    arrowOne.setRotation(180);
                }
                arrowTwo.setVisibility(INVISIBLE);
                break;
            case 2:
                if (arrowOne != null) {
                    arrowOne.setVisibility(INVISIBLE);
                }
                arrowTwo.setVisibility(VISIBLE);
                arrowTwo.setRotation(0);
                break;
            case 3:
                if (arrowOne != null) {
                    arrowOne.setVisibility(VISIBLE);
                    arrowOne.setRotation(0);
                }
                arrowTwo.setVisibility(VISIBLE);
                arrowTwo.setRotation(180);
                break;
        }
    }

    /**
     * Focuses the title of mUserType 100 ms after attach; nothing happens when that title does not
     * exist, as before init or for type 1 in cloud mode.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        final View focusTitle = this.findViewWithTag("title" + mUserType);
        if (focusTitle != null) {
            focusTitle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusTitle.requestFocus();
                }
            }, 100);
        }
    }


    /**
     * Captures the row from its drawing cache, enabled only around the capture, into an ImageView
     * of the same size. It is added as the last child of this layout so it draws above the
     * columns, placed at the row's screen coordinates with a translucent dark background;
     * removeMChild keeps it as mFloatView.
     */
    private View copyView(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap mFloatBitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        ImageView imageView = new ImageView(mContext);
        imageView.setImageBitmap(mFloatBitmap);
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(view.getWidth(), view.getHeight());
        imageView.setLayoutParams(params);
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        this.addView(imageView);
        if (location.length >= 2) {
            imageView.setX(location[0]);
            imageView.setY(location[1]);
        }
        imageView.setBackgroundColor(Color.parseColor("#66000000"));
        return imageView;
    }
}
