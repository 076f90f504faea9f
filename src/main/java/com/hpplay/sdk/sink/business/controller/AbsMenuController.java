/*
 * Base RelativeLayout for the player's menu panels. It holds the menu-type ids, shared sizes
 * scaled through Utils.getRelativeWidth, and the abstract show, dismiss, release and back-key
 * contract subclasses implement. Protected helpers run AnimationBuilder animations of scale, alpha
 * and horizontal position. Each one starts from the view's current value, with ANIMATION_TIME of
 * 400 ms as the default duration.
 */
package com.hpplay.sdk.sink.business.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.view.PlayerSetFragment;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.anim.AnimationBuilder;

/**
 * 菜单view的抽象类
 */
public abstract class AbsMenuController extends RelativeLayout {
    /***********视频连接地址**************/
    public static final int SETTING_URL = 1;
    /***********镜像设置模式  全屏或者保持竖竖比**************/
    public static final int SETTING_MIRROR = 2;

    /***********帧率设置**************/
    public static final int MENU_FRAME_RATE = 3;
    /***********分辨率设置**************/
    public static final int MENU_RESOLUTION = 2;
    /***********播放器比例设置- 填充/等比**************/
    public static final int MENU_MIRROR_MODEL = 1;
    /***********恢复默认设置**************/
    public static final int MENU_MIRROR_RESET = 4;
    /***********镜像中大头针**************/
    public static final int MENU_MIRROR_PIN = 5;

    /***********镜像中视频裁剪**************/
    public static final int MENU_MIRROR_VIDEO_CROP = 6;

    /***********镜像中全屏或者填充**************/
    public static final int MENU_MIRROR_DISPLAY_FULL_WRAP_CONTENT = 7;
    /***********选择播放器**************/
    public static final int MENU_PLAYER_CHOOSE = 100;

    /***********视频速度**************/
    public static final int MENU_PLAYER_RATE = 101;
    /***********解码器设置**************/
    public static final int MENU_PLAYER_DECODER = 102;
    /***********镜像设置**************/
    public static final int MENU_PLAYER_VIDEO_SURFACE = 103;
    /***********视频列表设置**************/
    public static final int MENU_PLAYER_VIDEO_LIST = 104;
    /***********其他播放器设置**************/
    public static final int MENU_VIDEO_PLAYER = 105;
    /***********网络视频分辨率设置**************/
    public static final int MENU_PLAYER_VIDEO_RESOLUTION = 106;
    /***********选择音轨**************/
    public static final int MENU_AUDIO_TRACK = 107;

    /**
     * Ids are unique only within their group. SETTING_URL and MENU_MIRROR_MODEL are both 1, and
     * SETTING_MIRROR and MENU_RESOLUTION are both 2, so one switch must not mix SETTING_ and MENU_
     * values.
     */
    public static final int MENU_MI_SCALE = 300;
    public static final int MENU_MI_SETTING = 301;
    public static final int MENU_MI_PROGRESS = 302; //请求拖动进度条
    public static final int MENU_MI_VERSION = 303;

    public static final int MENU_HARASS_CLOUD = 200; //云台控制
    public static final int MENU_HARASS_LOCAL = 201; //本地相重

    public static final int MENU_PLAYER_FEEDBACK = 202; //反馈
    /**
     * 聚焦颜色
     */
    public static final int FOCUS_COLOR = Color.parseColor("#0084FF");

    /**
     * cell的宽高
     */
    protected static final int CELL_WIDTH = Utils.getRelativeWidth(422);
    /**
     * Height is also scaled by width, so the 422:96 cell ratio holds on any screen.
     */
    protected static final int CELL_HEIGHT = Utils.getRelativeWidth(96);


    /**
     * 动画时间
     */
    protected final int ANIMATION_TIME = 400;
    /**
     * 主界面水平偏移
     */
    protected final int mPanelHideX = 0 - Utils.getRelativeWidth(454);
    /**
     * 主界面偏移回原位
     */
    protected final int mPanelShowX = Utils.getRelativeWidth(63);

    /**
     * Scaled by width like the panel offsets above it; mPanelHideX is negative, which places the
     * hidden panel left of its parent's left edge.
     */
    protected final int SHADOW_WIDTH = Utils.getRelativeWidth(610);

    abstract public void setOnChangeListener(PlayerSetFragment.OnChangeMenuListener onChangeMenuListener);


    abstract public void setSettingType(int type);

    abstract public void show();

    abstract public void dismiss();

    abstract public void release();

    abstract public boolean dispatchKeyBack(KeyEvent keyEvent);

    /**
     * The three constructors pass straight through to RelativeLayout, covering creation from code
     * and from XML inflation.
     */
    public AbsMenuController(Context context) {
        super(context);
    }

    public AbsMenuController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsMenuController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Animates scaleX, scaleY and alpha from their current values to the targets, so a call made
     * mid-animation continues from where the view is. The scale steps are linear, while the alpha
     * step sets no interpolator of its own.
     */
    protected void scaleView(View v, float scale, float alpha) {
        AnimationBuilder.newInstance()
                .with(v)
                .scaleX(v.getScaleX(), scale)
                .setDuration(ANIMATION_TIME)
                .setInterpolator(new LinearInterpolator())
                .scaleY(v.getScaleY(), scale)
                .setDuration(ANIMATION_TIME)
                .setInterpolator(new LinearInterpolator())
                .alpha(v.getAlpha(), alpha)
                .setDuration(ANIMATION_TIME)
                .start();
    }


    /**
     * Short forms default to an OvershootInterpolator with tension 0.8 and ANIMATION_TIME.
     */
    protected void transView(View v, float start) {
        transView(v, start, new OvershootInterpolator(0.8f));
    }

    protected void transView(View v, float start, Interpolator inter) {
        transView(v, start, ANIMATION_TIME, inter);
    }

    /**
     * Despite its name, start is the target X; motion runs from the current getX() to it. For
     * example, passing mPanelHideX slides the panel out to the left.
     */
    protected void transView(View v, float start, int duration, Interpolator inter) {
        AnimationBuilder.newInstance()
                .with(v)
                .transX(v.getX(), start)
                .setDuration(duration)
                .setInterpolator(inter)
                .start();
    }


    /**
     * Fades from the current alpha, so repeated calls toward the same target are harmless.
     */
    protected void alphaView(View v, float alpha) {
        AnimationBuilder.newInstance()
                .with(v)
                .alpha(v.getAlpha(), alpha)
                .setDuration(ANIMATION_TIME)
                .start();
    }


}
