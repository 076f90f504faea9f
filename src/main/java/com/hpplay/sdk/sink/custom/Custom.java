/*
 * Custom collects static helpers that pick player UI parts and build menu entry lists, mostly by
 * comparing AbsControllerView.FEATURE_MEDIA_CONTROLLER with its MEDIA_CONTROLLER_MI and
 * MEDIA_CONTROLLER_SKYWORTH_DONGLE values. The three menu builders fill four caller-owned lists
 * (types, images, strings, tips) by appending entries. Outside the MEDIA_CONTROLLER_MI branch,
 * each entry adds one item to each list, so index i in every list describes the same menu item and
 * the order of appends is the display order. Which entries appear depends on Switch, BuPreference,
 * Feature, ConfigControl and the current player from UILife, read at call time.
 */
package com.hpplay.sdk.sink.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerMenuController;
import com.hpplay.sdk.sink.business.player.AbsControllerView;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.player.AbsSeekCalculator;
import com.hpplay.sdk.sink.business.player.MediaControllerView;
import com.hpplay.sdk.sink.business.player.SeekCalculator;
import com.hpplay.sdk.sink.business.widget.CircleProgress;
import com.hpplay.sdk.sink.business.widget.ShineProgress;
import com.hpplay.sdk.sink.cloud.Switch;
import com.hpplay.sdk.sink.custom.mi.MiCircleProgress;
import com.hpplay.sdk.sink.custom.mi.MiMediaControllerView;
import com.hpplay.sdk.sink.custom.mi.MiMenuController;
import com.hpplay.sdk.sink.custom.mi.MiSeekCalculator;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthDongleDialogManager;
import com.hpplay.sdk.sink.custom.skyworth.SkyworthDongleMediaControllerView;
import com.hpplay.sdk.sink.libload.LibLoader;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.Utils;

import java.util.List;

public class Custom {
    private final static String TAG = "Custom";

    /**
     * Only the default controller gets a transparent background; the two custom views keep
     * whatever background their constructors set.
     */
    public static AbsControllerView getMediaControllerView(Context context, OutParameters parameters) {
        AbsControllerView mediaController;
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI) {
            mediaController = new MiMediaControllerView(context, parameters);
        } else if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_SKYWORTH_DONGLE) {
            mediaController = new SkyworthDongleMediaControllerView(context, parameters);
        } else {
            mediaController = new MediaControllerView(context, parameters);
            mediaController.setBackgroundColor(Color.TRANSPARENT);
        }
        return mediaController;
    }

    /**
     * Only the MEDIA_CONTROLLER_MI setting changes the seek calculator; the dongle controller uses
     * the default one.
     */
    public static AbsSeekCalculator getSeekCalculator() {
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI) {
            return new MiSeekCalculator();
        }
        return new SeekCalculator();
    }

    /**
     * Under MEDIA_CONTROLLER_MI the type argument is ignored and the circle width is 8 relative
     * units.
     */
    public static View getCircleProgress(Context context, int type) {
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI) {
            MiCircleProgress progress = new MiCircleProgress(context);
            progress.setCircleWidth(Utils.getRelativeWidth(8));
            return progress;
        }
        // Type 1 returns a ShineProgress; any other type falls through to a CircleProgress with a
        // relative width of 15.
        switch (type) {
            case 1:
                ShineProgress progress = new ShineProgress(context);
                progress.setBackgroundColor(Color.TRANSPARENT);
                return progress;
        }
        CircleProgress progress = new CircleProgress(context);
        progress.setCircleWidth(Utils.getRelativeWidth(15));
        return progress;
    }

    public static AbsMenuController getMenuController(Context context, ViewGroup contentView, int menuType) {
        // The custom menu controller is used only when both the feature matches and menuType is 1;
        // every other case gets PlayerMenuController.
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI
                && menuType == 1) {
            return new MiMenuController(context);
        }
        return new PlayerMenuController(context);
    }

    /**
     * Under MEDIA_CONTROLLER_MI three fixed entries are added and the method returns, so none of
     * the later entries are appended. In that branch the string list holds resolved text, while
     * elsewhere it holds resource keys such as "play_speed". For example, on a device that is not
     * a Hisi dongle, with speed off, a current player with two URLs, harass preference 0 and not
     * the LeBo app, the types are [100, 102, 103, 104].
     */
    public static void initVideoPlayerMenu(List<Integer> menuTypeList, List<String> menuImageList, List<String> menuStringList, List<String> menuTipList) {
        //小米定制菜单
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_MI) {
            menuTypeList.add(300);
            menuTypeList.add(301);
            menuTypeList.add(303);

            menuImageList.add("mi_menu_aspect_ratio_normal");
            menuImageList.add("mi_menu_setting_normal");
            menuImageList.add("mi_menu_version");

            menuStringList.add(Resource.getString("mi_screen_rate"));
            menuStringList.add(Resource.getString("mi_player_set"));
            // The version text comes from a resource string whose "__VERSION__" placeholder is
            // replaced by getVersionName().
            menuStringList.add(Resource.getString("version").replace("__VERSION__", getVersionName()));
            return;
        }
        // A Hisi dongle gets at most the speed entry here; other devices get player, decode and
        // stretch entries first, then speed.
        if (Feature.isHisiDongle()) {
            //如果开关打开则显示播放倍速
            if (Switch.getInstance().isMultipleSpeedEnable()) {
                menuTypeList.add(101);
                menuTipList.add("");
                menuImageList.add("set_speed");
                menuStringList.add("play_speed");
            }
        } else {
            //切换播放器
            menuTypeList.add(100);
            menuTipList.add(Resource.getString("player_change"));
            menuImageList.add("set_player");
            menuStringList.add("player_setting");
            //切换解码
            menuTypeList.add(102);
            menuTipList.add("");
            menuImageList.add("set_play_decode");
            menuStringList.add("play_player_decode");
            //视频拉伸
            menuTypeList.add(103);
            menuTipList.add("");
            menuImageList.add("set_play_surface");
            menuStringList.add("play_player_mode");
            //如果开关打开则显示播放倍速
            if (Switch.getInstance().isMultipleSpeedEnable()) {
                menuTypeList.add(101);
                menuTipList.add("");
                menuImageList.add("set_speed");
                menuStringList.add("play_speed");
            }
        }
        //播放列表
        OutParameters outParameters = UILife.getInstance().getCurrentPlayerInfo();
        // One URL is enough to add the list entry; a null player info or a null url array skips
        // it.
        if (outParameters != null && outParameters.urls != null && outParameters.urls.length >= 1) {
            menuTypeList.add(104);
            menuTipList.add("");
            menuImageList.add("set_play_surface");
            menuStringList.add("player_video_list");
        }
        //抢占菜单
        if (BuPreference.isShowHarassMenu() == 1) {
            menuTypeList.add(200);
            menuTypeList.add(201);
            menuTipList.add("");
            menuTipList.add("");
            menuImageList.add("set_harass_global");
            menuImageList.add("set_harass_local");
            menuStringList.add("preempt_cloud");
            menuStringList.add("preempt_local");
        }
        if (ConfigControl.IS_LEBO_APP) {
            //问题反馈
            menuTypeList.add(202);
            menuTipList.add("");
            menuImageList.add("set_play_feedback");
            menuStringList.add("play_player_feedback");
        }
    }

    /**
     * Builds the newer menu in this order: speed, playlist, player switch, stretch, the harass
     * pair, audio track, then feedback. Each entry is guarded on its own, so any subset can
     * appear.
     */
    public static void initNewVideoPlayerMenu(Context context, List<Integer> menuTypeList, List<String> menuImageList, List<String> menuStringList, List<String> menuTipList) {
        //如果开关打开则显示播放倍速
        if (Switch.getInstance().isMultipleSpeedEnable()) {
            menuTypeList.add(101);
            menuTipList.add("");
            menuImageList.add("set_speed");
            menuStringList.add("play_speed");
        }
        //播放列表
        OutParameters outParameters = UILife.getInstance().getCurrentPlayerInfo();
        if (outParameters != null && outParameters.urls != null && outParameters.urls.length >= 1) {
            menuTypeList.add(104);
            menuTipList.add("");
            menuImageList.add("set_play_surface");
            menuStringList.add("player_video_list");
        }

        // The player switch entry, type 105, appears only if LibLoader finds the ffmpeg library
        // for this context.
        if (LibLoader.isFfmpegExists(context)) {
            //切换播放器
            menuTipList.add(Resource.getString("player_change"));
            menuImageList.add("set_player");
            menuStringList.add("player_setting");
            menuTypeList.add(105);
        }

        if (!Feature.isLeBoDongle()) {
            //视频拉伸
            menuTipList.add("");
            menuImageList.add("set_play_decode");
            menuStringList.add("play_player_mode");
            menuTypeList.add(103);
        }
        //抢占菜单
        if (BuPreference.isShowHarassMenu() == 1) {
            menuTypeList.add(200);
            menuTypeList.add(201);
            menuTipList.add("");
            menuTipList.add("");
            menuImageList.add("set_harass_global");
            menuImageList.add("set_harass_local");
            menuStringList.add("preempt_cloud");
            menuStringList.add("preempt_local");
        }
        //音轨
        AbsPlayerView currentPlayer = UILife.getInstance().getPlayerView();
        if (currentPlayer != null) {
            List<TrackBean> audioTrackList = currentPlayer.getAudioTrackList();
            // More than one audio track is needed, since a single track leaves nothing to switch
            // to; a null list or a missing player view skips the entry.
            if (audioTrackList != null && audioTrackList.size() > 1) {
                menuTipList.add("");
                menuImageList.add("");
                menuStringList.add("player_audio_track");
                menuTypeList.add(107);
            }
        }
        if (ConfigControl.IS_LEBO_APP) {
            //问题反馈
            menuTypeList.add(202);
            menuTipList.add("");
            menuImageList.add("set_play_feedback");
            menuStringList.add("help_and_advise");
        }
    }


    /**
     * Cuts the build version name at its first hyphen, so a value of the form "x-y" becomes "x"; a
     * value without a hyphen is returned unchanged.
     */
    private static String getVersionName() {
        String str = BuildConfigSupport.getBuVersionName();
        if (str.contains("-")) {
            str = str.substring(0, str.indexOf("-"));
        }
        return str;
    }

    public static void initMirrorPlayerMenu(Context context, List<Integer> menuTypeList, List<String> menuImageList
            , List<String> menuStringList, List<String> menuTipList) {
        // The full-screen entry, type 7, is added first, so it leads the menu whenever
        // showMirrorFullMenu() allows it.
        if (showMirrorFullMenu()) {
            menuTypeList.add(7);
            menuTipList.add("");
            menuImageList.add("set_mirror_model");
            menuStringList.add("mirror_fullscreen");
        }
        // rotatePlan matters only for the surface type entry below: values 2 and 3 hide it, and
        // every other value shows it.
        int rotatePlan = Preference.getInstance().getRotatePlan();
        // When BuUtils.isTclRotateScreen() is true, the resolution, frame rate, surface type and
        // reset entries are all left out.
        if (!BuUtils.isTclRotateScreen()) {
            menuTypeList.add(2);
            menuTypeList.add(3);
            menuTipList.add(Resource.getString("tip_resolution"));
            menuTipList.add(Resource.getString("tip_max_fps"));
            menuImageList.add("set_resolution");
            menuImageList.add("set_frame");
            menuStringList.add("mirror_fenbianlv");
            menuStringList.add("mirror_zuidazhenlv");

            if (!Feature.isLeBoDongle()) {
                if (rotatePlan != 3 && rotatePlan != 2) {
                    menuTypeList.add(1);
                    menuTipList.add(Resource.getString("tip_surface_type"));
                    menuImageList.add("set_mirror_model");
                    menuStringList.add("surface_type");
                }
                menuTypeList.add(4);
                menuTipList.add(Resource.getString("tip_mirror_reset"));
                menuImageList.add("set_mirror_reset");
                menuStringList.add("mirror_reset");
            }
        }

        if (!Feature.isLeBoDongle()) {
            //show pin function menu
            if (1 == Feature.getConferenceType()
                    || "com.hpplay.happyplay.ent".equals(context.getPackageName())) {
                menuTypeList.add(5);
                menuTipList.add(Resource.getString("tip_mirror_pin"));
                menuImageList.add("set_mirror_pin");
                menuStringList.add("mirror_pin");
            }

            if (BuPreference.isShowHarassMenu() == 1) {
                menuTypeList.add(200);
                menuTypeList.add(201);
                menuTipList.add("");
                menuTipList.add("");
                menuImageList.add("set_harass_global");
                menuImageList.add("set_harass_local");
                menuStringList.add("preempt_cloud");
                menuStringList.add("preempt_local");
            }

            //默认位置菜单
            AbsPlayerView playerView = UILife.getInstance().getPlayerView();
            if (playerView != null) {
                // The screen align entry, type 6, needs a player view that is not landscape on a
                // screen where isTclRotateScreen() is true, the same case that hides the
                // resolution block above.
                if (!playerView.isLandScape() && BuUtils.isTclRotateScreen()) {
                    SinkLog.i(TAG, "init video crop menu");
                    menuTypeList.add(6);
                    menuTipList.add(Resource.getString("mirror_tip_screen_align"));
                    menuImageList.add("set_mirror_model");
                    menuStringList.add("mirror_screen_align");
                }
            }
        }

        //问题反馈
        if (ConfigControl.IS_LEBO_APP) {
            menuTypeList.add(202);
            menuTipList.add("");
            menuImageList.add("set_play_feedback");
            menuStringList.add("play_player_feedback");
        }
    }

    /**
     * Only one key code on one device model is handled, and only ACTION_UP finishes the UI and
     * returns true. The matching ACTION_DOWN returns false so it is passed on; any other key,
     * model or action is left unconsumed.
     */
    public static boolean handleKeyEvent(Context context, KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        switch (keyCode) {
            case SKYWORTH_DONGLE_KEYCODE_NETWORK_MODE:
                String model = Session.getInstance().getModel();
                if ("Q3051".equals(model)) {
                    if (action == KeyEvent.ACTION_UP) {
                        SinkLog.i(TAG, "finish by SKYWORTH_DONGLE_KEYCODE_NETWORK_MODE");
                        UILife.getInstance().finish();
                        return true;
                    }
                    return false;
                }
                return false;
        }
        return false;
    }

    /**
     * A compile-time constant, so the switch above can use it as a case label even though it is
     * declared later.
     */
    private static final int SKYWORTH_DONGLE_KEYCODE_NETWORK_MODE = 223;

    public static void show4KVideoDialog(Activity activity, int screenWidth, int screenHeight) {
        // Runs only with the dongle media controller and a preference value of exactly 1; any
        // other value is logged and nothing is shown.
        if (AbsControllerView.FEATURE_MEDIA_CONTROLLER == AbsControllerView.MEDIA_CONTROLLER_SKYWORTH_DONGLE) {
            int showSkyworthDongle4KVideoTips = BuPreference.isShowSkyworthDongle4KVideoTips();
            if (showSkyworthDongle4KVideoTips != 1) {
                SinkLog.i(TAG, "show4KVideoDialog error showSkyworthDongle4KVideoTips:" + showSkyworthDongle4KVideoTips);
                return;
            }
            SinkLog.i(TAG, "show4KVideoDialog FEATURE_MEDIA_CONTROLLER:" + AbsControllerView.FEATURE_MEDIA_CONTROLLER);
            SkyworthDongleDialogManager.getInstance().isShow4KVideoDialog(activity, screenWidth, screenHeight);
        }
    }

    /**
     * 是否显示投屏全屏菜单
     */
    private static boolean showMirrorFullMenu() {
        // All four conditions must hold: the preference equals 1, the current cast is a video
        // mirror, a player view exists, and the player reports a video width and height that are
        // both positive. A size of zero in either dimension hides the entry.
        if (BuPreference.isShowMirrorDisplayMenu() != 1) {
            return false;
        }
        OutParameters outParameters = UILife.getInstance().getCurrentPlayerInfo();
        if (outParameters != null) {
            if (outParameters.castType == OutParameters.CAST_TYPE_MIRROR && outParameters.mimeType == OutParameters.MIMETYPE_VIDEO) {
                AbsPlayerView playerView = UILife.getInstance().getPlayerView();
                if (playerView != null) {
                    int videoWidth = playerView.getVideoWidth();
                    int videoHeight = playerView.getVideoHeight();
                    if (videoWidth > 0 && videoHeight > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
