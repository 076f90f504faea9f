/*
 * Builds the option lists for settings submenus and works out which option label is currently
 * selected. getSubMenu fills two caller-supplied lists in step, so the label at index i pairs with
 * the value at index i. getMenuCheckedStr then reads preferences, the session or the live player
 * and returns the label for the current setting, often by indexing the label array, so it expects
 * arrays built by getSubMenu for the same key. Both switch on the same integer menu keys. The
 * mirror display-mode submenu is filtered by a four-digit mask read from preferences, and each
 * preempt submenu pairs a switch entry with a device-list entry.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.bean.TrackBean;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.feature.PinCodeSetting;
import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuUtils {
    /**
     * Value given to the second entry of the cloud and local preempt submenus, which sets it apart
     * from the switch entry's value of "0" or "2".
     */
    public static final String PREEMPT_DEVICE_LIST = "preempt_dev";
    private static final String TAG = "MenuUtils";
    private static final String MIRROR_VIDEO_DISPLAY_MODE_MENU = "1111";//镜像画面显示模式菜单默认值，反转后每位依次对应全适应、顶部对齐、居中对齐、底部对齐

    /**
     * 生成一级菜单的子菜单
     */
    public static void getSubMenu(int mainMenuKey, List<String> mShowArr, List<String> mValueArr) {
        // Appends to both lists without clearing them, so any existing entries stay in front; each
        // case adds labels and values in matching order, and an unknown key adds nothing.
        switch (mainMenuKey) {
            case 1:
                mShowArr.add(Resource.getString("surface_auto_adapt"));
                mShowArr.add(Resource.getString("surface_surfaceview"));
                mShowArr.add(Resource.getString("surface_glsurfaceview"));
                mShowArr.add(Resource.getString("surface_softdecode"));
                // Value 3 is skipped here, which is why getMenuCheckedStr maps surface type 4 to
                // the fourth label.
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(1));
                mValueArr.add(String.valueOf(2));
                mValueArr.add(String.valueOf(4));
                break;
            case 6:
                // Both calls pass the same mask and check the same current display mode, so the
                // filtered labels and values keep the same positions; value 1 (full screen) is
                // never offered in this submenu.
                List<String> showList = getDisplayModeValueArr(BuPreference.getDisplayModeMenu(), new String[]{Resource.getString("mi_auto_fit"), Resource.getString("mirror_screen_top_align"), Resource.getString("mirror_screen_center_align"), Resource.getString("mirror_screen_bottom_align")});
                // A null result, which comes from a full array of the wrong length, adds nothing.
                if (showList != null) {
                    mShowArr.addAll(showList);
                }
                List<String> valueList = getDisplayModeValueArr(BuPreference.getDisplayModeMenu(), new String[]{String.valueOf(0), String.valueOf(2), String.valueOf(3), String.valueOf(4)});
                if (valueList != null) {
                    mValueArr.addAll(valueList);
                }
                break;
            case 7:
                mShowArr.add("原始比例");
                mShowArr.add("全屏显示");
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(8));
                break;
            case 2:
                mShowArr.add("标清");
                mShowArr.add("高清");
                mShowArr.add("超清");
                mValueArr.add("1280*720");
                mValueArr.add("1280*1080");
                mValueArr.add("1920*1080");
                break;
            case 3:
                mShowArr.add(Resource.getString("surface_auto_choose"));
                mShowArr.add("30FPS");
                mShowArr.add("60FPS");
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(30));
                mValueArr.add(String.valueOf(60));
                break;
            case 4:
                mShowArr.add(Resource.getString("surface_auto_adapt"));
                mShowArr.add(Resource.getString("mirror_reset_open"));
                mShowArr.add(Resource.getString("mirror_reset_close"));
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(1));
                mValueArr.add(String.valueOf(2));
                break;
            case 5:
                mShowArr.add(Resource.getString("mirror_pin_dismiss"));
                mShowArr.add(Resource.getString("mirror_pin_auto_dismiss"));
                mShowArr.add(Resource.getString("mirror_pin_shows"));
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(1));
                mValueArr.add(String.valueOf(2));
                break;
            case 100:
                mShowArr.add(Resource.getString("surface_auto_choose"));
                mShowArr.add(Resource.getString("player_system"));
                mShowArr.add(Resource.getString("player_lebo"));
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(1));
                mValueArr.add(String.valueOf(2));
                break;
            case 101:
                mShowArr.add("0.5倍");
                mShowArr.add("0.75倍");
                mShowArr.add("1.0倍");
                mShowArr.add("1.25倍");
                mShowArr.add("1.5倍");
                mShowArr.add("2.0倍");
                mValueArr.add(String.valueOf(0.5));
                mValueArr.add(String.valueOf(0.75));
                mValueArr.add(String.valueOf(1.0));
                mValueArr.add(String.valueOf(1.25));
                mValueArr.add(String.valueOf(1.5));
                mValueArr.add(String.valueOf(2.0));
                break;
            case 102:
                mShowArr.add(Resource.getString("surface_auto_choose"));
                mShowArr.add(Resource.getString("play_decode_hard"));
                mShowArr.add(Resource.getString("play_decode_soft"));
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(1));
                mValueArr.add(String.valueOf(2));
                break;
            case 103:
                mShowArr.add(Resource.getString("surface_auto_choose"));
                mShowArr.add(Resource.getString("surface_surfaceview"));
                mShowArr.add(Resource.getString("surface_glsurfaceview"));
                mShowArr.add(Resource.getString("play_surface_texture"));
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(1));
                mValueArr.add(String.valueOf(2));
                mValueArr.add(String.valueOf(3));
                break;
            case 107:
                AbsPlayerView mediaPlayer1 = UILife.getInstance().getPlayerView();
                if (mediaPlayer1 != null) {
                    List<TrackBean> list = mediaPlayer1.getAudioTrackList();
                    // Each track's value is its position in the track list.
                    for (int i = 0; i < list.size(); i++) {
                        mShowArr.add(list.get(i).name);
                        mValueArr.add(String.valueOf(i));
                    }
                }
                break;
            case 202:
                mShowArr.add(Resource.getString("play_player_feedback"));
                mValueArr.add(String.valueOf(0));
                break;
            case 105:
                mShowArr.add(Resource.getString("surface_auto_choose"));
                mValueArr.add(String.valueOf(0));
                // 乐播盒子不提供系统播放器选项
                if (!Feature.isLeBoDongle()) {
                    mShowArr.add(Resource.getString("KEY_video_player_system"));
                    mValueArr.add(String.valueOf(1));
                }
                // Labels go hard then soft while values go 3 then 2; getMenuCheckedStr treats
                // decoder 2 as soft.
                mShowArr.add(Resource.getString("KEY_video_player_lebo_hard_decode"));
                mShowArr.add(Resource.getString("KEY_video_player_lebo_soft_decode"));
                mValueArr.add(String.valueOf(3));
                mValueArr.add(String.valueOf(2));
                break;
            case 200:
                // Entry 0 of the pair is the switch label and entry 1 its value, either "0" or
                // "2".
                String[] preemptShow = getPreemptSwitchStr(200);
                mShowArr.add(preemptShow[0]);
                mShowArr.add(Resource.getString("preempt_list_cloud"));
                mValueArr.add(preemptShow[1]);
                mValueArr.add(PREEMPT_DEVICE_LIST);
                break;
            case 201:
                String[] preemptShow2 = getPreemptSwitchStr(201);
                mShowArr.add(preemptShow2[0]);
                mShowArr.add(Resource.getString("preempt_list_local"));
                mValueArr.add(preemptShow2[1]);
                mValueArr.add(PREEMPT_DEVICE_LIST);
                break;
            case 300:            //图片适应格式：全适应、全屏显示
                mShowArr.add(Resource.getString("mi_auto_fit"));
                mShowArr.add(Resource.getString("mi_full_screen"));
                mValueArr.add(String.valueOf(0));
                mValueArr.add(String.valueOf(1));
                break;
            case 302:
                mShowArr.add(Resource.getString("open"));
                mShowArr.add(Resource.getString("close"));
                mValueArr.add(String.valueOf(1));
                mValueArr.add(String.valueOf(0));
                break;
            default:
                break;
        }
    }

    /**
     * CheckedText为菜单项在未弹框时选中的值
     */
    public static String getMenuCheckedStr(Context ctx, int mainMenuKey, String[] mShowArr, String[] mValueArr) {
        // Stays empty for keys with no case here, such as 107, 200, 201 and 202, and for stored
        // values that some cases cannot match.
        String checkedText = "";
        switch (mainMenuKey) {
            case 1:
                int showValue1 = BuPreference.getSurfaceType();
                // Surface values are 0, 1, 2 and 4 with no 3, so type 4 sits at label index 3:
                // type 4 returns mShowArr[3], the soft-decode label, while type 2 returns
                // mShowArr[2].
                if (showValue1 == 4) {
                    checkedText = mShowArr[showValue1 - 1];
                } else {
                    checkedText = mShowArr[showValue1];
                }
                break;
            case 2:
                int[] arr = BuPreference.getMirrorResolution(ctx);
                String resolution = "";
                // Any pair other than 1920x1080 or 1280x720 is shown as the middle option; an
                // array whose length is not two leaves the text empty.
                if (arr.length == 2) {
                    if (arr[0] == 1920 && arr[1] == 1080) {
                        resolution = "超清";
                    } else if (arr[0] == 1280 && arr[1] == 720) {
                        resolution = "标清";
                    } else {
                        resolution = "高清";
                    }
                }
                checkedText = resolution;
                break;
            case 3:
                int fps = BuPreference.getMaxFps2();
                if (fps == 0) {
                    checkedText = Resource.getString("surface_auto_choose");
                } else {
                    // Builds the same text as the submenu labels, e.g. 60 gives "60FPS".
                    checkedText = fps + "FPS";
                }
                break;
            case 4:
                int showValue4 = BuPreference.resetMirrorPlayer();
                // The stored value is used directly as a label index.
                checkedText = mShowArr[showValue4];
                break;
            case 5:
                PinCodeSetting setting = Session.getInstance().getPinCodeSetting();
                int showValue5;
                // A session setting wins over the stored preference; showType -1 there falls back
                // to isShow, giving index 2 when shown and 0 when not, while -1 from the
                // preference gives index 1.
                if (setting != null) {
                    showValue5 = setting.showType;
                    if (showValue5 == -1) {
                        showValue5 = (setting.isShow) ? 2 : 0;
                    }
                } else {
                    showValue5 = BuPreference.getMirrorPinShowType();
                    if (showValue5 == -1) {
                        showValue5 = 1;
                    }
                }
                checkedText = mShowArr[showValue5];
                break;
            case 100:
                int showValue6 = BuPreference.getPlayerType();
                checkedText = mShowArr[showValue6];
                break;
            case 101:
                // Default label when there is no player or the speed is not positive.
                checkedText = "1.0倍";
                float speed = 0;
                PlayController playController = UILife.getInstance().getPlayController();
                AbsPlayerView playerView = null;
                if (playController != null) {
                    playerView = playController.getVideoMediaPlayer();
                }
                if (playerView != null) {
                    speed = playerView.getSpeed();
                }
                if (speed > 0) {
                    for (int i = 0; i < mValueArr.length; i++) {
                        // compareTo ignores scale, so "1.0" equals a speed of 1; the float is
                        // widened to double first, so listed speeds like 0.75 or 1.25 match
                        // exactly, and a speed with no matching entry keeps the default.
                        if (new BigDecimal(mValueArr[i]).compareTo(BigDecimal.valueOf(speed)) == 0) {
                            checkedText = mShowArr[i];
                            break;
                        }
                    }
                }
                break;
            case 102:
                OutParameters parameters = UILife.getInstance().getCurrentPlayerInfo();
                if (parameters != null) {
                    // The decoder code of the playing media is used as the label index; with no
                    // player the first label is used.
                    checkedText = mShowArr[parameters.videoDecoder];
                } else {
                    checkedText = mShowArr[0];
                }
                break;
            case 103:
                int videoSurfaceShowValue = BuPreference.getVideoSurfaceType();
                // Only the upper bound is checked; a stored type at or past the label count falls
                // back to the first label.
                if (videoSurfaceShowValue < mShowArr.length) {
                    checkedText = mShowArr[videoSurfaceShowValue];
                } else {
                    checkedText = mShowArr[0];
                }
                break;
            case 105:
                // Player types 0 and 1 map to fixed labels; any other type is a Lebo player, whose
                // label depends on the decoder.
                int playerType = BuPreference.getPlayerType();
                if (playerType == 0) {
                    checkedText = Resource.getString("surface_auto_choose");
                } else if (playerType == 1) {
                    checkedText = Resource.getString("KEY_video_player_system");
                } else {
                    int decoderType = 0;
                    decoderType = BuPreference.getVideoDecode();
                    OutParameters parameters1 = UILife.getInstance().getCurrentPlayerInfo();
                    // The live player's decoder overrides the stored one; decoder 2 is soft and
                    // anything else hard.
                    if (parameters1 != null) {
                        decoderType = parameters1.videoDecoder;
                    }
                    if (decoderType == 0x2) {
                        checkedText = Resource.getString("KEY_video_player_lebo_soft_decode");
                    } else {
                        checkedText = Resource.getString("KEY_video_player_lebo_hard_decode");
                    }
                }
                break;
            //图片播放模式: 全适应、全屏显示
            case 300:
                int showValue = BuPreference.getDisplayMode();
                if (showValue == 0) {
                    // Returns directly instead of breaking; 0 means fit and any other mode full
                    // screen.
                    return Resource.getString("mi_auto_fit");
                } else {
                    return Resource.getString("mi_full_screen");
                }
            case 302:
                int showProgressNow = BuPreference.getShowProgress();
                if (showProgressNow == 1) {
                    checkedText = Resource.getString("open");
                } else {
                    checkedText = Resource.getString("close");
                }
                break;
            case 6:
                int cropMode = BuPreference.getDisplayMode();
                SinkLog.i(TAG, "show, MENU_MIRROR_VIDEO_CROP,cropMode " + cropMode);
                // Modes 0 to 4 each have a label; any other mode leaves the text empty.
                switch (cropMode) {
                    case 0:
                        checkedText = Resource.getString("mi_auto_fit");
                        break;
                    case 1:
                        checkedText = Resource.getString("mi_full_screen");
                        break;
                    case 2:
                        checkedText = Resource.getString("mirror_screen_top_align");
                        break;
                    case 3:
                        checkedText = Resource.getString("mirror_screen_center_align");
                        break;
                    case 4:
                        checkedText = Resource.getString("mirror_screen_bottom_align");
                        break;
                }
                break;
            case 7:
                int displayMode = BuPreference.getDisplayMode();
                // Mode 8 is full screen, matching the value 8 that getSubMenu lists for this key;
                // any other mode selects the original-ratio label.
                if (displayMode == 8) {
                    checkedText = mShowArr[1];
                } else {
                    checkedText = mShowArr[0];
                }
                break;
            case 106:
                String dfpx = DramaUtil.getCurrentVideoResolution();
                // Maps the current drama resolution code to the same labels as key 2; an unknown
                // or null code gives an empty string.
                if ("std".equals(dfpx)) {
                    checkedText = "标清";
                } else if ("high".equals(dfpx)) {
                    checkedText = "高清";
                } else if ("super".equals(dfpx)) {
                    checkedText = "超清";
                } else {
                    checkedText = "";
                }
                break;
            default:
                break;
        }
        return checkedText;
    }

    /**
     * Returns {label, value} for the switch entry of a preempt submenu: key 200 reads the cloud
     * mode, any other key the local mode.
     */
    private static String[] getPreemptSwitchStr(int menuItem) {
        int enable;
        if (menuItem == 200) {
            enable = BuPreference.getPreemptMode(Constants.PREEMPT_CLOUD);
        } else {
            enable = BuPreference.getPreemptMode(Constants.PREEMPT_LOCAL);
        }
        String preemptValue;
        // A stored mode of 0 or 1 becomes "0", shown with the close label; any other mode becomes
        // "2", shown with the open label.
        if (enable != 0 && enable != 1) {
            preemptValue = String.valueOf(2);
        } else {
            preemptValue = String.valueOf(0);
        }
        String show = getPreemptShow(preemptValue);
        return new String[]{show, preemptValue};
    }

    public static String getPreemptShow(String lastArg) {
        // Only the exact string "0" gives the close label; null or any other value gives the open
        // label.
        return Resource.getString("preempt_enable") + " : " + (String.valueOf(0).equals(lastArg) ? Resource.getString("preempt_close") : Resource.getString("preempt_open"));
    }

    /**
     * Picks from fullValue the entries whose mask digit is '1', returning null when fullValue is
     * null or does not have four entries.
     */
    private static List<String> getDisplayModeValueArr(String value, String[] fullValue) {
        List<String> showList = null;
        if (fullValue != null && fullValue.length == MIRROR_VIDEO_DISPLAY_MODE_MENU.length()) {
            // An empty, wrong-length or non-numeric mask is replaced by "1111", which shows every
            // option.
            if (TextUtils.isEmpty(value) || value.trim().length() != MIRROR_VIDEO_DISPLAY_MODE_MENU.length() || !TextUtils.isDigitsOnly(value.trim())) {
                SinkLog.w(TAG, "getDisplayModeValueArr,value is invalid");
                value = MIRROR_VIDEO_DISPLAY_MODE_MENU;
            }
            // Reversed so the mask's last digit lines up with fullValue[0]; e.g. "0101" becomes
            // "1010", keeping auto-fit and center align.
            value = new StringBuffer(value).reverse().toString();
            int initMode = BuPreference.getDisplayMode();
            // If the current mode is full screen, which this menu does not list, or its option is
            // hidden by the mask, all four options are shown instead; for mask "0101" and mode 2
            // (top align), digit 1 of "1010" is '0', so the mask resets.
            if (initMode == 1 || !isValidDisplayMode(initMode, value)) {
                SinkLog.w(TAG, "getDisplayModeValueArr,initMode is invalid");
                value = MIRROR_VIDEO_DISPLAY_MODE_MENU;
            }
            char[] valueArr = value.toCharArray();
            showList = new ArrayList<String>();
            int sum = valueArr.length;
            for (int i = 0; i < sum; i++) {
                // Any digit other than '1' hides the option.
                if (valueArr[i] == '1') {
                    showList.add(fullValue[i]);
                }
            }
        } else {
            SinkLog.w(TAG, "fullValue is invalid");
        }
        return showList;
    }

    /**
     * 检查当前模式是否可用
     *
     * @param initMode 当前显示模式
     * @param value    反转后的菜单配置串
     */
    private static boolean isValidDisplayMode(int initMode, String value) {
        // Mode 0 checks digit 0 and modes 2 to 4 check digit mode-1, so display modes 0, 2, 3 and
        // 4 map to positions 0 to 3; mode 1, negative modes and modes above the mask length are
        // invalid.
        return (initMode == 0 && value.charAt(0) == '1')
                || (initMode > 1 && initMode <= value.length() && value.charAt(initMode - 1) == '1');
    }
}
