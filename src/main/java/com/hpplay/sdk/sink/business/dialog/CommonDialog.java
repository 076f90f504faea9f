/*
 * A full-screen translucent overlay that centers a rounded box holding an optional image, an
 * optional bold title, the tip text, an optional negative button and a positive button. Callers
 * set labels, colors and listeners on Builder, and build() copies them into the dialog and calls
 * init() once, so the view tree is fixed from then on. show() attaches the overlay to a
 * FrameLayout, and onAttachedToWindow() gives focus to the button chosen by the negative-focus
 * flag. While a button gains or loses focus, setFocusBtn() repaints it. autoSplitText() is a
 * separate helper that inserts manual line breaks into a TextView's text.
 */
package com.hpplay.sdk.sink.business.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hpplay.sdk.sink.util.DrawableUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

public class CommonDialog extends RelativeLayout {
    private static final String TAG = "CommonDialog";
    private static final int DEFAULT_FOCUS_TEXT_COLOR = Color.parseColor("#FFFFFF"); // 默认按钮获得焦点时文字颜色：白色
    private static final int DEFAULT_LOST_FOCUS_TEXT_COLOR = Color.parseColor("#FFFFFF");// 默认按钮失去焦点时文字颜色：白色
    private static final int DEFAULT_FOCUS_BTN_BG_COLOR = Color.parseColor("#FF3397FE");// 默认按钮获得焦点时背景颜色：天蓝色
    private static final int DEFAULT_LOST_FOCUS_BTN_BG_COLOR = Color.parseColor("#FF939599");// 默认按钮失去焦点时背景颜色：灰色
    private static final int DEFAULT_TIP_TEXT_COLOR = Color.parseColor("#FFFFFF");// 默认提示文字颜色：白色
    private static final int DEFAULT_DIALOG_BG_COLOR = Color.parseColor("#FF494B4D"); // 默认弹窗背景颜色：深灰色
    private static final int DEFAULT_DIALOG_BOARDER_COLOR = Color.parseColor("#FF939599"); // 默认弹窗边框颜色：灰色
    private static final int DEFAULT_DIALOG_BOARDER_WIDTH = 2; // 默认弹窗边框宽度：2
    private static final int DEFAULT_DIALOG_BG_RADIUS = 24; // 默认弹窗背景圆角半径：24

    /**
     * Fills the whole overlay behind the centered box, so content under the dialog stays visible
     * but dimmed.
     */
    private final int COLOR_BACKGROUND = Color.parseColor("#9A000000"); // 背景颜色：透明度60%的黑色
    /**
     * These style values are written only by Builder.build() and read in init() and setFocusBtn(),
     * so changing them later has no effect.
     */
    private int mTipTextColor;
    private int mFocusTextColor;
    private int mLostFocusTextColor;
    private int mFocusBtnBgColor;
    private int mLostFocusBtnBgColor;
    private int mDialogBgColor;
    private int mDialogBoarderColor;
    private int mDialogBoarderWidth;
    private int mDialogBgRadius;

    private Button mPositiveBtn;
    private Button mNegativeBtn;
    private String mNegativeStr;
    private String mPositiveStr;
    private String mTip;
    private String mTitle;
    /**
     * Chooses which button takes focus on attach; when false the positive button is focused.
     */
    private boolean mNegativeFocus = false;
    private String mTipImgResource;


    public CommonDialog(Context context) {
        super(context);
    }

    private ClickPostiveListener mClickPostiveListener;
    private ClickNegativeListener mClickNegativeListener;


    /**
     * Builds the whole view tree from the fields and must run after build() has filled them. Each
     * element is placed relative to the one above it, so the rules below depend on which optional
     * parts exist. Sizes all pass through Utils.getRelativeWidth.
     */
    private void init() {
        this.setBackgroundColor(COLOR_BACKGROUND);
        RelativeLayout containerView = new RelativeLayout(getContext());
        Utils.setBackgroundDrawable(containerView, DrawableUtils.getBgDrawable(mDialogBgRadius, mDialogBgColor, mDialogBoarderWidth, mDialogBoarderColor));
        LayoutParams containerViewParams = new LayoutParams(Utils.getRelativeWidth(838), ViewGroup.LayoutParams.WRAP_CONTENT);
        containerViewParams.addRule(CENTER_IN_PARENT);
        addView(containerView, containerViewParams);

        // The image view is always created, but it gets an id and is added only when a resource
        // name is set; later BELOW rules use its id only in that case.
        ImageView tipImage = new ImageView(getContext());// 提示图标
        if (!TextUtils.isEmpty(mTipImgResource)) {
            tipImage.setImageBitmap(Resource.getImageBitmap(mTipImgResource));
            tipImage.setId(Utils.generateViewId());
            LayoutParams imgParams = new LayoutParams(Utils.getRelativeWidth(200), Utils.getRelativeWidth(200));
            imgParams.topMargin = Utils.getRelativeWidth(40);
            imgParams.addRule(CENTER_HORIZONTAL);
            containerView.addView(tipImage, imgParams);
        }

        TextView titleTextView = new TextView(getContext());
        if (!TextUtils.isEmpty(mTitle)) {// 标题文本
            titleTextView.setText(mTitle);
            titleTextView.getPaint().setFakeBoldText(true);// 设置为粗体
            titleTextView.setTextColor(mTipTextColor);
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            titleTextView.setId(Utils.generateViewId());
            LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            titleParams.addRule(CENTER_HORIZONTAL);
            // With an image the title sits 20 below it; with no image there is nothing to anchor
            // to, so a 120 top margin pushes it down from the box's top edge.
            if (!TextUtils.isEmpty(mTipImgResource)) {
                titleParams.addRule(BELOW, tipImage.getId());
                titleParams.topMargin = Utils.getRelativeWidth(20);
            } else {
                titleParams.topMargin = Utils.getRelativeWidth(120);
            }
            titleParams.leftMargin = titleParams.rightMargin = Utils.getRelativeWidth(18);
            containerView.addView(titleTextView, titleParams);
        }

        TextView tipTextView = new TextView(getContext());// 提示文本
        tipTextView.setText(mTip);
        tipTextView.getPaint().setFakeBoldText(true);
        tipTextView.setTextColor(mTipTextColor);
        tipTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        tipTextView.setId(Utils.generateViewId());
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tipParams.addRule(CENTER_HORIZONTAL);
        tipParams.leftMargin = tipParams.rightMargin = Utils.getRelativeWidth(18);
        // The tip anchors to the nearest element above it: title (margin 8), else image (margin
        // 20), else the box top (margin 120). For example, with no title and no image the tip
        // starts 120 from the top.
        if (!TextUtils.isEmpty(mTitle)) {
            tipParams.addRule(BELOW, titleTextView.getId());
            tipParams.topMargin = Utils.getRelativeWidth(8);
        } else if (!TextUtils.isEmpty(mTipImgResource)) {
            tipParams.addRule(BELOW, tipImage.getId());
            tipParams.topMargin = Utils.getRelativeWidth(20);
        } else {
            tipParams.topMargin = Utils.getRelativeWidth(120);
        }
        containerView.addView(tipTextView, tipParams);

        // The test is for null, not empty, so an empty negative label still produces a button.
        if (mNegativeStr != null) { // 取消按钮
            mNegativeBtn = new Button(getContext());
            mNegativeBtn.setText(mNegativeStr);
            mNegativeBtn.setIncludeFontPadding(false);
            mNegativeBtn.setPadding(0, 0, 0, 0);
            mNegativeBtn.setId(Utils.generateViewId());
            mNegativeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
            // The initial colors match the initial focus, so the button is painted correctly
            // before any focus change fires.
            setFocusBtn(mNegativeBtn, mNegativeFocus);
            LayoutParams negativeButtonParams = new LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
            negativeButtonParams.addRule(BELOW, tipTextView.getId());
            negativeButtonParams.topMargin = Utils.getRelativeWidth(80);
            negativeButtonParams.leftMargin = Utils.getRelativeWidth(42);
            containerView.addView(mNegativeBtn, negativeButtonParams);
            // Clicking only forwards to the listener if one is set; the dialog does not remove
            // itself, so the listener must call dismiss() if needed.
            mNegativeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickNegativeListener != null)
                        mClickNegativeListener.click(v);
                }
            });

            mNegativeBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    setFocusBtn(mNegativeBtn, hasFocus);
                }
            });
        }

        mPositiveBtn = new Button(getContext());
        mPositiveBtn.setText(mPositiveStr);
        mPositiveBtn.setPadding(0, 0, 0, 0);
        mPositiveBtn.setIncludeFontPadding(false);
        mPositiveBtn.setId(Utils.generateViewId());
        mPositiveBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.getRelativeWidth(36));
        // The opposite of the negative flag, so exactly one button starts in the focused style
        // when both exist.
        setFocusBtn(mPositiveBtn, !mNegativeFocus);
        LayoutParams positiveButtonParams;
        // With two buttons each is 358 wide, the negative one pinned 42 from the left and this one
        // 42 from the right. With one button it is 522 wide and centered, with a smaller top
        // margin of 64.
        if (mNegativeStr != null) {
            positiveButtonParams = new LayoutParams(Utils.getRelativeWidth(358), Utils.getRelativeWidth(98));
            positiveButtonParams.topMargin = Utils.getRelativeWidth(80);
            positiveButtonParams.rightMargin = Utils.getRelativeWidth(42);
            positiveButtonParams.addRule(ALIGN_PARENT_RIGHT);
        } else {
            positiveButtonParams = new LayoutParams(Utils.getRelativeWidth(522), Utils.getRelativeWidth(98));
            positiveButtonParams.addRule(CENTER_HORIZONTAL);
            positiveButtonParams.topMargin = Utils.getRelativeWidth(64);
        }
        // Both layouts keep an 80 gap under the positive button; the empty view below it is what
        // gives that margin something to push against.
        positiveButtonParams.bottomMargin = Utils.getRelativeWidth(80);
        positiveButtonParams.addRule(BELOW, tipTextView.getId());
        containerView.addView(mPositiveBtn, positiveButtonParams);

        mPositiveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickPostiveListener != null)
                    mClickPostiveListener.click(v);
            }
        });
        mPositiveBtn.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                setFocusBtn(mPositiveBtn, hasFocus);
            }
        });
        //空的view为了撑足内部的高度
        View emptyView = new View(getContext());
        emptyView.setId(Utils.generateViewId());
        LayoutParams emptyParams = new LayoutParams(0, 0);
        emptyParams.addRule(BELOW, mPositiveBtn.getId());
        containerView.addView(emptyView, emptyParams);
    }

    /**
     * Any earlier placement is undone first, because a view cannot be added to a second parent.
     * dismiss() only removes a visible dialog, so the extra parent check also detaches one that is
     * attached but not shown. Returns this for chaining.
     */
    public CommonDialog show(FrameLayout container) {
        dismiss();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }

    public void dismiss() {
        // isShown() is false when this view or an ancestor is not visible or not attached, so in
        // those cases nothing is removed here. A failed removal is logged rather than thrown.
        if (isShown() && getParent() != null) {
            try {
                ((ViewGroup)getParent()).removeView(this);
            } catch (Exception e) {
                SinkLog.w(TAG, "dismiss : " + e);
            }
        }
    }

    /**
     * Focus is requested here and not in init(), because a view can only take focus once it is in
     * a window. If negative focus was asked for but no negative label was set, no button is
     * focused.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SinkLog.w(TAG, "onAttachedToWindow ： " + mNegativeFocus);
        if (mNegativeFocus) {
            if (mNegativeBtn != null)
                mNegativeBtn.requestFocus();
        } else {
            if (mPositiveBtn != null)
                mPositiveBtn.requestFocus();
        }
    }

    /**
     * The border is drawn 1 wide in the same color as the fill, so only the fill color shows, with
     * corner radius 16.
     */
    private void setFocusBtn(Button btn, boolean hasFocus) {
        if (hasFocus) {
            btn.setTextColor(mFocusTextColor);
            Utils.setBackgroundDrawable(btn, DrawableUtils.getBgDrawable(16, mFocusBtnBgColor, 1, mFocusBtnBgColor));
        } else {
            btn.setTextColor(mLostFocusTextColor);
            Utils.setBackgroundDrawable(btn, DrawableUtils.getBgDrawable(16, mLostFocusBtnBgColor, 1, mLostFocusBtnBgColor));
        }
    }

    /**
     * Rebuilds the text with explicit newlines so that each line fits the TextView's inner width,
     * measured with its own Paint. The width comes from getWidth(), so this must run after layout;
     * at width 0 every non-empty line breaks after each character.
     */
    public String autoSplitText(TextView tv) {
        final String rawText = tv.getText().toString(); // 原始文本
        final Paint tvPaint = tv.getPaint(); // paint，包含字体等信息
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); // 控件可用宽度
        // 将原始文本按行拆分
        String[] rawTextLines = rawText.replaceAll("\r", "").split("\n");
        StringBuilder sbNewText = new StringBuilder();
        for (String rawTextLine : rawTextLines) {
            if (tvPaint.measureText(rawTextLine) <= tvWidth) {
                // 如果整行宽度在控件可用宽度之内，就不处理了
                sbNewText.append(rawTextLine);
            } else {
                // 如果整行宽度超过控件可用宽度，则按字符测量，在超过可用宽度的前一个字符处手动换行
                float lineWidth = 0;
                // Example with inner width 100 and each char 30 wide: for "abcd" the running
                // widths are 30, 60 and 90, so a, b and c are kept. At 120 a newline is added, the
                // width is reset and cnt is stepped back, so d is measured again on the new line
                // and ends up as "abc\nd".
                for (int cnt = 0; cnt != rawTextLine.length(); ++cnt) {
                    char ch = rawTextLine.charAt(cnt);
                    float charWidth = tvPaint.measureText(String.valueOf(ch));
                    lineWidth += charWidth;
                    // 行首字符即使超宽也直接放入，避免反复换行
                    if (lineWidth <= tvWidth || lineWidth == charWidth) {
                        sbNewText.append(ch);
                    } else {
                        sbNewText.append("\n");
                        lineWidth = 0;
                        --cnt;
                    }
                }
            }
            // A newline is appended after every source line, including the last, and the check
            // below decides whether that final one stays.
            sbNewText.append("\n");
        }
        // 把最后一个换行符去掉
        if (!rawText.endsWith("\n")) {
            sbNewText.deleteCharAt(sbNewText.length() - 1);
        }
        return sbNewText.toString();
    }

    public interface ClickPostiveListener {
        public void click(View v);
    }

    public interface ClickNegativeListener {
        public void click(View v);
    }

    public static class Builder {
        /**
         * Integer.MAX_VALUE marks a value as unset, so build() substitutes the default. As a
         * result that exact value can never be chosen as a real color or size.
         */
        private int focusTextColor = Integer.MAX_VALUE;
        private int lostFocusTextColor = Integer.MAX_VALUE;
        private int focusBtnBgColor = Integer.MAX_VALUE;
        private int lostFocusBtnBgColor = Integer.MAX_VALUE;
        private int tipTextColor = Integer.MAX_VALUE;
        private int dialogBgColor = Integer.MAX_VALUE;
        private int dialogBoarderColor = Integer.MAX_VALUE;
        private int dialogBoarderWidth = Integer.MAX_VALUE;
        private int dialogBgRadius = Integer.MAX_VALUE;
        private String positiveStr;
        private String negativeStr;
        private String tip;
        private String title;
        private boolean negativeFocus = false;
        private String tipImgResource;
        private ClickPostiveListener clickPostiveListener;
        private ClickNegativeListener clickNegativeListener;

        /**
         * Tip and positive label are the two values every dialog uses, so they are taken up front.
         */
        public Builder(String tip, String positiveStr) {
            setTip(tip);
            setPositiveStr(positiveStr);
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTip(String tip) {
            this.tip = tip;
            return this;
        }

        public Builder setPositiveStr(String positiveStr) {
            this.positiveStr = positiveStr;
            return this;
        }

        public Builder setNegativeStr(String negativeStr) {
            this.negativeStr = negativeStr;
            return this;
        }

        public Builder setTipImgResource(String tipImgResource) {
            this.tipImgResource = tipImgResource;
            return this;
        }

        public Builder setFocusTextColor(int focusTextColor) {
            this.focusTextColor = focusTextColor;
            return this;
        }

        public Builder setLostFocusTextColor(int lostFocusTextColor) {
            this.lostFocusTextColor = lostFocusTextColor;
            return this;
        }

        public Builder setFocusBtnBgColor(int focusBtnBgColor) {
            this.focusBtnBgColor = focusBtnBgColor;
            return this;
        }

        public Builder setLostFocusBtnBgColor(int lostFocusBtnBgColor) {
            this.lostFocusBtnBgColor = lostFocusBtnBgColor;
            return this;
        }

        public Builder setTipTextColor(int tipTextColor) {
            this.tipTextColor = tipTextColor;
            return this;
        }

        public Builder setDialogBgColor(int dialogBgColor) {
            this.dialogBgColor = dialogBgColor;
            return this;
        }

        public Builder setDialogBoarderColor(int dialogBoarderColor) {
            this.dialogBoarderColor = dialogBoarderColor;
            return this;
        }

        public Builder setDialogBoarderWidth(int dialogBoarderWidth) {
            this.dialogBoarderWidth = dialogBoarderWidth;
            return this;
        }

        public Builder setDialogBgRadius(int dialogBgRadius) {
            this.dialogBgRadius = dialogBgRadius;
            return this;
        }

        /**
         * This can only turn negative focus on; a Builder has no way to set it back to false.
         */
        public Builder setNegativeFocus() {
            this.negativeFocus = true;
            return this;
        }

        public Builder setClickPostiveListener(ClickPostiveListener clickPostiveListener) {
            this.clickPostiveListener = clickPostiveListener;
            return this;
        }

        public Builder setClickNegativeListener(ClickNegativeListener clickNegativeListener) {
            this.clickNegativeListener = clickNegativeListener;
            return this;
        }

        /**
         * Creates the view and runs init(), so every setter must be called before this. Calling
         * build() again makes a new, independent dialog.
         */
        public CommonDialog build(Context context) {
            CommonDialog dialog = new CommonDialog(context);
            if (positiveStr != null) {
                dialog.mPositiveStr = positiveStr;
            } else {
                SinkLog.e(TAG, "dialog: positiveStr is null");
                positiveStr = "";
            }
            if (negativeStr != null) {
                dialog.mNegativeStr = negativeStr;
            }
            // A null tip or title becomes "", and the TextUtils.isEmpty checks in init() then skip
            // the title entirely.
            if (tip == null) {
                SinkLog.e(TAG, "dialog: tip is null");
                tip = "";
            }
            if (title == null) {
                SinkLog.e(TAG, "dialog: title is null");
                title = "";
            }
            dialog.mFocusTextColor = focusTextColor == Integer.MAX_VALUE ? DEFAULT_FOCUS_TEXT_COLOR : focusTextColor;
            dialog.mLostFocusTextColor = lostFocusTextColor == Integer.MAX_VALUE ? DEFAULT_LOST_FOCUS_TEXT_COLOR : lostFocusTextColor;
            dialog.mFocusBtnBgColor = focusBtnBgColor == Integer.MAX_VALUE ? DEFAULT_FOCUS_BTN_BG_COLOR : focusBtnBgColor;
            dialog.mLostFocusBtnBgColor = lostFocusBtnBgColor == Integer.MAX_VALUE ? DEFAULT_LOST_FOCUS_BTN_BG_COLOR : lostFocusBtnBgColor;
            dialog.mTipTextColor = tipTextColor == Integer.MAX_VALUE ? DEFAULT_TIP_TEXT_COLOR : tipTextColor;
            dialog.mDialogBgColor = dialogBgColor == Integer.MAX_VALUE ? DEFAULT_DIALOG_BG_COLOR : dialogBgColor;
            dialog.mDialogBoarderColor = dialogBoarderColor == Integer.MAX_VALUE ? DEFAULT_DIALOG_BOARDER_COLOR : dialogBoarderColor;
            dialog.mDialogBoarderWidth = dialogBoarderWidth == Integer.MAX_VALUE ? DEFAULT_DIALOG_BOARDER_WIDTH : dialogBoarderWidth;
            dialog.mDialogBgRadius = dialogBgRadius == Integer.MAX_VALUE ? DEFAULT_DIALOG_BG_RADIUS : dialogBgRadius;
            dialog.mTip = tip;
            dialog.mTitle = title;
            dialog.mClickPostiveListener = clickPostiveListener;
            dialog.mClickNegativeListener = clickNegativeListener;
            dialog.mNegativeFocus = negativeFocus;
            dialog.mTipImgResource = tipImgResource;
            dialog.init();
            return dialog;
        }
    }
}
