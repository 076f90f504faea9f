/*
 * Serves localized UI strings, image asset paths, decoded bitmaps and an audio folder path through
 * one lazily created singleton. Creating it lists the hpplay asset folder, picks a language map
 * from a stored preference or the device locale, and queues a rebuild on a background task. The
 * rebuild gives every language map the images of its own subfolder, but puts the hard-coded
 * strings only into the selected map. Static getters call checkInstance first and read through
 * mMap, falling back to the English map for images. updateLanguage switches mMap and, when the
 * language changed, rebuilds on the calling thread.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every field is a compile-time String constant, so the compiler copies its value into each class
 * that uses it. Changing a value only reaches callers once they are recompiled as well. The value,
 * not the field name, is what identifies the resource, so a field can be renamed without touching
 * the entry it points to.
 *
 * Singleton holding localized strings and image paths loaded from the "hpplay" asset folder. There
 * is one map per language (en, zh, zhhk, ja), and mMap points at the map for the current language.
 *
 * Holds one key-to-text map per language, plus mMap, which marks the map currently being filled.
 * initMap adds image entries from an asset folder to whichever map it is given.
 */
public class Resource {
    /****************************************图片资源 String******************************************/
    public static final String IMG_meeting_bg = "meeting_bg";//投屏无法播时显示此图片。
    /**
     * Each IMG value is an asset file name without its extension. getImagePath adds the IMG_
     * prefix before looking it up, so "meeting_tip" finds a file such as meeting_tip.png in the
     * current language folder, or else in hpplay/en.
     */
    public static final String IMG_meeting_tip = "meeting_tip";//视频播放过程中沉浸式投屏背景。
    public static final String IMG_meeting_reject = "meeting_reject";//沉浸式投屏拒绝图标。
    public static final String IMG_meeting_answer = "meeting_answer";//沉浸式投屏接受图标。
    public static final String IMG_meeting_app_logo = "meeting_app_logo";//应用图标
    public static final String IMG_meeting_key_left = "meeting_key_left";// 分辨率，播放设置等设置页面左切换按钮
    public static final String IMG_meeting_key_right = "meeting_key_right";// 分辨率，播放设置等设置页面右切换按钮
    public static final String IMG_meeting_default_icon = "meeting_default_icon";// 设置默认图标
    /**
     * The value differs from the field name, and lookup goes by the value. The asset must
     * therefore be named meeting_voice_off plus an image extension, not meeting_mic_off.
     */
    public static final String IMG_meeting_mic_off = "meeting_voice_off";// 麦克风关闭
    public static final String IMG_meeting_mic_on = "meeting_voice_on";// 麦克风开启
    public static final String IMG_music_album_bg = "music_album_bg";//投示音乐背景专辑。
    public static final String IMG_music_bg = "music_bg";//投音乐背景。
    public static final String IMG_music_default_album = "music_default_album";//音乐默认专辑。
    public static final String IMG_pause = "pause";//视频暂停播放时的图片。
    public static final String IMG_pause_back = "pause_back";//视频播放快速转场效果时公用的暂停图片背景。
    public static final String IMG_video_anchor = "video_anchor";//视频进度条锚点。
    public static final String IMG_watermark = "watermark";//视频播放依旧的水印图片。
    public static final String IMG_source = "source";//音乐界面背景图片。
    public static final String IMG_left_arrow = "left_arrow";
    public static final String IMG_video_play = "video_play";
    public static final String IMG_video_pause = "video_pause";
    public static final String IMG_video_seek_ff = "video_seek_ff";
    public static final String IMG_video_seek_rew = "video_seek_rew";
    public static final String IMG_photo_save_ok = "photo_save_ok";
    public static final String IMG_photo_save_fail = "photo_save_fail";
    public static final String IMG_video_post_load_fail = "video_post_load_fail";
    public static final String IMG_dev_limit = "dev_limit";// 设备限制
    public static final String IMG_black_user_bg = "black_user_bg";// 设备限制使用的背景
    public static final String IMG_vip_flag = "vip_flag";// 设备限制的vip图标
    public static final String IMG_player_menu = "player_menu";// 播放器菜单
    public static final String IMG_set_arrow_right = "set_arrow_right";// 设置向右的箭头
    public static final String IMG_set_arrow_left = "set_arrow_left";// 设置向左的箭头
    public static final String IMG_set_arrow = "set_arrow";// 设置向下的箭头
    public static final String IMG_menu_select = "menu_select";// 设置菜单已经选择item的背景
    public static final String IMG_menu_checked_white = "menu_checked_white";// 菜单选择框的勾
    public static final String IMG_menu_checked_blue = "menu_checked_blue";// 蓝色菜单选择框的勾
    public static final String IMG_player_controller = "player_controller";// 播放控制条
    public static final String IMG_set_harass_global = "set_harass_global";// 遥控器骚扰模式 游戏
    public static final String IMG_set_harass_local = "set_harass_local";// 遥控器骚扰模式 本机
    public static final String IMG_set_frame = "set_frame";// 遥控器骚扰模式 分割
    public static final String IMG_set_mirror_pin = "set_mirror_pin";// 设置镜像的pin码
    public static final String IMG_set_mirror_reset = "set_mirror_reset";// 设置镜像的还原适配
    public static final String IMG_set_mirror_model = "set_mirror_model";// 设置镜像的自动适配
    public static final String IMG_set_play_decode = "set_play_decode";// 设置视频播放的硬件解码
    public static final String IMG_set_play_surface = "set_play_surface";// 设置视频播放的自动适配
    public static final String IMG_set_player = "set_player";// 设置视频和音乐播放器
    public static final String IMG_set_resolution = "set_resolution";// 分辨率选项的图标
    public static final String IMG_set_speed = "set_speed";// 播放速度
    public static final String IMG_set_play_feedback = "set_play_feedback";// 开启播放反馈
    public static final String IMG_mi_menu_progress_normal = "mi_menu_progress_normal";// 慢动作
    public static final String IMG_mi_menu_setting_normal = "mi_menu_setting_normal";// 声音切换
    public static final String IMG_mi_menu_aspect_ratio_normal = "mi_menu_aspect_ratio_normal";// 播放窗口
    public static final String IMG_mi_menu_version = "mi_menu_version";// 高清版
    /**
     * The field says control where the value says controller. The image is found by the value, so
     * the asset file must carry the longer name.
     */
    public static final String IMG_skyworth_dongle_player_control_top = "skyworth_dongle_player_controller_top";
    public static final String IMG_skyworth_dongle_player_control_bottom = "skyworth_dongle_player_controller_bottom";
    public static final String IMG_skyworth_dongle_video_anchor = "skyworth_dongle_video_anchor";
    public static final String IMG_skyworth_dongle_play = "skyworth_dongle_play";
    public static final String IMG_skyworth_dongle_pause = "skyworth_dongle_pause";
    public static final String IMG_skyworth_dongle_4k_video = "skyworth_dongle_4k_video";
    public static final String IMG_hisense_ok_lock = "hisense_ok_lock";// 加锁的提示信息
    public static final String IMG_hisense_small_lock_off = "hisense_small_lock_off";
    public static final String IMG_hisense_small_lock_on = "hisense_small_lock_on";
    public static final String IMG_hisense_scale = "hisense_scale";
    public static final String IMG_hisense_up = "hisense_up";
    public static final String IMG_hisense_down = "hisense_down";
    public static final String IMG_hisense_big_lock_on = "hisense_big_lock_on";
    public static final String IMG_hisense_big_lock_off = "hisense_big_lock_off";
    public static final String IMG_hisense_bg_mask = "hisense_bg_mask";
    public static final String IMG_hisense_bubble_bg1 = "hisense_bubble_bg1";
    public static final String IMG_hisense_bubble_bg2 = "hisense_bubble_bg2";
    public static final String IMG_load_failed = "load_failed";
    public static final String IMG_light = "light";
 
    /******************************************字符资源 String******************************************/

    public static final String KEY_allow_once = "allow_once";// 单次许可
    /**
     * A KEY value is looked up verbatim in the map that initStrMap fills, so it must equal the
     * first argument of some addString call. For example, "reject_once" matches the entry added
     * there and yields "Refuse this time" while English is selected.
     */
    public static final String KEY_reject_once = "reject_once";// 单次拒绝
    public static final String KEY_black_enter = "black_enter"; //添加黑名单成功
    public static final String KEY_black_reject = "black_reject"; //添加黑名单拒绝
    public static final String KEY_black_try_connect = "black_try_connect"; //黑名单设备尝试连接
    public static final String KEY_list_tip = "list_tip"; //拒绝白名单
    public static final String KEY_list_no_tip = "list_no_tip";//不再提示
    public static final String KEY_list_reject = "list_reject";//拒绝该设备的操作
    public static final String KEY_see_more = "see_more";//查看更多
    /**
     * Unlike most keys here, the value keeps the KEY_ prefix, and initStrMap registers the text
     * under exactly "KEY_confirm".
     */
    public static final String KEY_confirm = "KEY_confirm";//确定
    public static final String KEY_cancel = "cancel";//取消
    public static final String KEY_lebo_uer_service_agreement = "KEY_lebo_uer_service_agreement";//《服务协议》
    public static final String KEY_cannot_go_market = "KEY_cannot_go_market";//国内版没有应用市场
    public static final String KEY_disconnect_for_network_error = "KEY_disconnect_for_network_error";//网络断开连接
    public static final String KEY_delete_dev = "KEY_delete_dev";//删除历史设备
    //直播
    public static final String KEY_open_vip_tip = "KEY_open_vip_tip";//非会员充值
    public static final String KEY_open_lebo_apk = "KEY_open_lebo_apk";//打开投屏应用
    public static final String KEY_open_app_tip = "KEY_open_app_tip";//打开h5支持的APP
    public static final String KEY_agree_then_continue = "KEY_agree_then_continue";//同意本协议后，你才能连接和使用我们的服务。如果你不同意，可以选择退出。
    public static final String KEY_agreement = "KEY_agreement";//接受
    public static final String KEY_open_app_fail_tip = "KEY_open_app_fail_tip";//未安装支持的App，请联系h5开发者
    public static final String KEY_buy_now = "buy_now";//立即购买
    public static final String KEY_exit = "exit";//退出
    public static final String KEY_back_exit = "back_exit";
    public static final String KEY_open = "open";//打开
    public static final String KEY_enterprise_device_manager = "KEY_enterprise_device_manager";//企业版设备管理器
    public static final String KEY_buy_enterprise_vip = "KEY_buy_enterprise_vip";//如果您想长期使用角标、连续投屏等多个投屏历史应用服务，请点击购买商业版投屏服务。
    public static final String KEY_ehid_encrypt_fail_title = "KEY_ehid_encrypt_fail_title";// 编码异常
    public static final String KEY_ehid_encrypt_fail_tip = "KEY_ehid_encrypt_fail_tip";// 因您的使用环境存在相关限制，会导致标识符生成失败，请您立即更改设定，以免影响软件正常使用。并在改动后重新打开投屏SDK。
    public static final String KEY_ehid_encrypt_fail_button = "KEY_ehid_encrypt_fail_button";// 我已阅读

    //投屏 start
    public static final String KEY_lebotouping = "lebotouping";
    public static final String KEY_lelink_fp_assistant = "lelink_fp_assistant";
    public static final String KEY_cloud_device_manager = "cloud_device_manager";//通过帐号直接连接的设备
    public static final String KEY_local_device_manager = "local_device_manager";//通过投屏码连接的设备
    public static final String KEY_has_device = "has_device";// 允许和拒绝
    public static final String KEY_no_allow_devices = "no_allow_devices";// 暂无允许连接的设备
    public static final String KEY_screen_device_manager = "screen_device_manager";// 投屏设备管理器
    public static final String KEY_allow_devices = "allow_devices";//允许连接的设备 
    public static final String KEY_reject_devices = "reject_devices";//阻止并拒绝连接的设备
    public static final String KEY_exit_short_video = "exit_short_video";//请关闭短视频后继续使用投屏, 或选择播放其他音/视频
    public static final String KEY_remain_ex_time = "remain_ex_time";//还可以免费试用%d 次
    public static final String KEY_buy_vip_by_ok = "buy_vip_by_ok";//购买高级版
    public static final String KEY_sign_in_now = "sign_in_now";
    public static final String KEY_have_a_taste = "have_a_taste";
    public static final String KEY_enter_short_video = "enter_short_video";//进入
    public static final String KEY_source_device_is_mirroring = "source_device_is_mirroring";//%s 正在投屏当前设备
    /**
     * The texts registered under this key embed the __MEDIA__ and __NAME__ tokens defined by
     * PLACEHOLDER_MEDIA and PLACEHOLDER_NAME.
     */
    public static final String KEY_source_device_is_playing = "source_device_is_playing";//%s 正在使用当前设备播放内容
    public static final String KEY_common_connect = "common_connect";
    public static final String KEY_do_not_consider = "do_not_consider";//暂不
    public static final String KEY_play_error_url_timeout = "play_error_url_timeout";//视频加载超时，换个连接试试
    public static final String KEY_delete = "delete";//删除
    public static final String KEY_checkdetail = "checkdetail";//查看详情
    public static final String KEY_close = "close";//关闭
    public static final String KEY_media_default_title = "media_default_title";//默认媒体标题
    public static final String KEY_existing_accounts = "existing_accounts";//现有账号
    public static final String KEY_quit_secret_voice = "quit_secret_voice";//退出密音模式
    public static final String KEY_loading_timeout = "loading_timeout";//比较倒霉超时啦
    public static final String KEY_allow = "allow";//允许
    public static final String KEY_reject = "reject";//拒绝
    public static final String KEY_refuse = "refuse";//拒绝
    public static final String KEY_ijk_decode_failed = "ijk_decode_failed";//请切换软解
    /**
     * The field name says press_ok_key but the value says press_ok. Lookups use
     * "KEY_press_ok_to_h5", which is the exact key initStrMap registers.
     */
    public static final String KEY_press_ok_key_to_h5 = "KEY_press_ok_to_h5";//您处于 投屏模式 请按压确认键操作
    public static final String KEY_press_ok_key_to_app = "KEY_press_ok_to_app";//您处于 投屏模式 请按压确认键操作
    /**
     * The value is "all_interim", not "allow_interim". initStrMap stores the "Allow this time" /
     * 临时允许 texts under that exact string.
     */
    public static final String KEY_allow_interim = "all_interim";//临时允许
    public static final String KEY_change_soft = "change_soft";//切换软解
    public static final String KEY_play_decode_soft = "play_decode_soft";//夹杂音乐的视频请用软解
    public static final String KEY_play_decode_hard = "play_decode_hard";//没有声音请用硬解
    public static final String KEY_mirror_screen_align = "mirror_screen_align";//填充屏幕
    public static final String KEY_mirror_screen_top_align = "mirror_screen_top_align";//上对齐
    public static final String KEY_mirror_screen_bottom_align = "mirror_screen_bottom_align";//下对齐
    public static final String KEY_mirror_screen_center_align = "mirror_screen_center_align";//居中
    /**
     * Lookup uses "mirror_fullscreen", the key registered near the end of initStrMap, not the
     * field's display_fullscreen wording.
     */
    public static final String KEY_display_fullscreen = "mirror_fullscreen";//全屏
    public static final String KEY_mirror_fenbianlv = "mirror_fenbianlv";//分辨率
    public static final String KEY_mirror_zuidazhenlv = "mirror_zuidazhenlv";//最大帧率
    public static final String KEY_mirror_reset = "mirror_reset";//还原画质
    public static final String KEY_mirror_reset_open = "mirror_reset_open";//开启分辨率
    public static final String KEY_mirror_reset_close = "mirror_reset_close";//关闭分辨率
    public static final String KEY_mirror_pin = "mirror_pin";//投屏码
    /**
     * The trailing s in "mirror_pin_shows" is part of the key, and initStrMap registers the same
     * spelling.
     */
    public static final String KEY_mirror_pin_show = "mirror_pin_shows";//显示投屏码
    public static final String KEY_mirror_pin_dismiss = "mirror_pin_dismiss";//隐藏投屏码
    public static final String KEY_mirror_pin_auto_dismiss = "mirror_pin_auto_dismiss";//10秒后自动隐藏
    public static final String KEY_delete_tip = "delete_tip";
    public static final String KEY_mirror_play_error = "mirror_play_error";
    public static final String KEY_mirror_loading_failed = "KEY_mirror_loading_failed";
    public static final String KEY_music_play_error = "music_play_error";
    public static final String KEY_music_loading_failed = "KEY_music_loading_failed";
    public static final String KEY_photo_play_error = "KEY_photo_play_error";
    public static final String KEY_auth_failed = "auth_failed";
    public static final String KEY_ask_connect = "ask_connect";
    public static final String KEY_pin_code = "pin_code";//镜像码
    public static final String KEY_cibn_app_auth_failed = "cibn_app_auth_failed";//应用授权已到期，请到软件市场自助购买
    public static final String KEY_cibn_content_auth_failed = "cibn_content_auth_failed";//影视版权已到期，请到软件市场自助购买
    public static final String KEY_cibn_lebotouping = "cibn_lebotouping";//投屏续费，请到软件市场自助购买
    public static final String KEY_plugin_request_info = "KEY_plugin_request_info";//插件请求失败了
    public static final String KEY_plugin_request_fail = "KEY_plugin_request_fail";//ＳＤＫ请示版本失败
    public static final String KEY_plugin_is_downloading = "KEY_plugin_is_downloading";//插件下载中
    public static final String KEY_plugin_is_not_support = "KEY_plugin_is_not_support";//插件未成功初始化
    /**
     * The value is "mirror_play_unsupport", so renaming the field alone does not change which text
     * is found.
     */
    public static final String KEY_mirror_unsupport = "mirror_play_unsupport";
    public static final String KEY_non_vip_free_device = "non_vip_free_device";
    public static final String KEY_slow_mirror_network = "KEY_slow_mirror_network";// 镜像网速差，质量过低
    public static final String KEY_set_rate_tip = "set_rate_tip";// 网络不佳，降低帧率
    public static final String KEY_de_weak_30 = "de_weak_30";
    public static final String KEY_de_weak_60 = "de_weak_60";

    public static final String KEY_surface_glsurfaceview = "surface_glsurfaceview";//特殊设备兼容OpenGL Render
    public static final String KEY_auto_adapt = "surface_auto_adapt";
    public static final String KEY_auto_choose = "surface_auto_choose";
    public static final String KEY_mirror_tip_screen_align = "mirror_tip_screen_align";//镜像离开前台，恢复后请点此恢复显示
    public static final String KEY_restore_mirror_when_network_bad = "KEY_restore_mirror_when_network_bad";//镜像网速慢，当前恢复圆通
    public static final String KEY_set_rate_failed = "set_rate_failed";//网速太卡，降低码率失败
    //投屏 end

    //播放器设置 start
    public static final String KEY_player_setting = "player_setting";
    /**
     * Several player keys carry a play_ prefix that the field names lack, e.g. "play_player_mode";
     * addString uses the prefixed form.
     */
    public static final String KEY_player_mode = "play_player_mode";
    public static final String KEY_player_decode = "play_player_decode";
    public static final String KEY_player_feedback = "play_player_feedback";
    public static final String KEY_player_change = "player_change";
    public static final String KEY_player_lebo = "player_lebo";
    public static final String KEY_player_system = "player_system";
    public static final String KEY_player_audio_track = "player_audio_track";
    public static final String KEY_player_video_list = "player_video_list";
    public static final String KEY_player_menu_txt = "player_menu_txt";
    public static final String KEY_player_loading_tip_casting = "player_loading_tip_casting";
    public static final String KEY_player_loading_tip_loading = "player_loading_tip_loading";
    public static final String KEY_player_loading_tip_menu = "player_loading_tip_menu";
    public static final String KEY_play_speed = "play_speed";
    public static final String KEY_play_speed_change_failed = "play_speed_change_failed";
    public static final String KEY_play_speed_change_succeeded = "play_speed_change_succeeded";
    public static final String KEY_audio_uncontrol = "audio_uncontrol";
    public static final String KEY_mi_player_set = "mi_player_set";
    public static final String KEY_mi_show_progress = "mi_show_progress";
    public static final String KEY_mi_screen_rate = "mi_screen_rate";
    public static final String KEY_mi_auto_fit = "mi_auto_fit";
    public static final String KEY_mi_full_screen = "mi_full_screen";
    public static final String KEY_help_and_advise = "help_and_advise";
    //播放器设置 end

    //抢占 start
    public static final String KEY_preempt_enable = "preempt_enable";
    public static final String KEY_preempt_open = "preempt_open";
    public static final String KEY_preempt_close = "preempt_close";
    public static final String KEY_preempt_local = "preempt_local";
    public static final String KEY_preempt_cloud = "preempt_cloud";
    public static final String KEY_preempt_list_local = "preempt_list_local";
    public static final String KEY_preempt_list_cloud = "preempt_list_cloud";
    //抢占 end

    //投屏设备识别 start
    public static final String KEY_source_device_ios = "source_device_ios";
    public static final String KEY_source_device_android = "source_device_android";
    public static final String KEY_source_device_apple = "source_device_apple";
    public static final String KEY_source_device_mac = "source_device_mac";
    public static final String KEY_source_device_windows = "source_device_windows";
    public static final String KEY_source_device_unknown = "source_device_unknown";

    public static final String KEY_pc_cp = "pc_cp";//投放Windows电脑
    public static final String KEY_mac_cp = "mac_cp";//投放Mac电脑
    public static final String KEY_ios_phone = "ios_phone";//投放ios手机
    public static final String KEY_android_phone = "android_phone";//投放android手机
    //投屏设备识别 end

    public static final String KEY_network_error = "KEY_network_error";
    public static final String KEY_network_change = "KEY_network_change";
    /**
     * The value is lower-case "key_net_error", matching the first addString call, whereas
     * KEY_network_error above uses "KEY_network_error".
     */
    public static final String KEY_NET_ERR = "key_net_error";
    public static final String KEY_WIRED_NET = "key_wired_net";
    public static final String KEY_low_memory = "KEY_low_memory";//内存不足
    /**
     * The field prefix is KET_, but the value "license_check_error" is the key registered by the
     * last addString call.
     */
    public static final String KET_license_check_error = "license_check_error";

    // 广告
    public static final String KEY_AD = "ad";
    public static final String KEY_SECOND = "second";
    public static final String KEY_pause_ad_tip_1 = "pause_ad_tip_1";
    public static final String KEY_pause_ad_tip_2 = "pause_ad_tip_2";

    // 定制化 start
    public static final String KEY_hisense_forbidden_toast = "hisense_forbidden_toast";
    public static final String KEY_hisense_forbidden_toast_2 = "hisense_forbidden_toast_2";
    // 定制化 end

    private static final String TAG = "Resource";

    // 设备mac
    public static final String PLACEHOLDER_MAC = "__MAC__";
    // 设备名称
    public static final String PLACEHOLDER_NAME = "__NAME__";
    /**
     * Appears in the "version" texts, e.g. "Version(__VERSION__)" in English.
     */
    public static final String PLACEHOLDER_VERSION = "__VERSION__";

    public static final String PLACEHOLDER_UID = "__UID__";
    // 设备IP
    public static final String PLACEHOLDER_IP = "__IP__";
    /**
     * Appears in the "ask_connect" texts. If it were replaced by 10, the English would read
     * "requests connecting your device 10S".
     */
    public static final String PLACEHOLDER_TIME = "__TIME__";
    /**
     * Unlike the other tokens this one has single underscores. It appears in the
     * toast_mirror_set_choice, toast_url_set_choice and toast_url_set_choice_2 texts.
     */
    public static final String PLACEHOLDER_PLAYER_SET_CHOICE = "_PLAYER_SET_CHOICE_";
    /**
     * Appears in the "set_rate_tip" texts, e.g. "Play rate: __SET_RATE_TIP__x".
     */
    public static final String PLACEHOLDER_SET_RATE_TIP = "__SET_RATE_TIP__";
    /**
     * Appears at the start of the "ts" texts, e.g. "__TS__seconds later " in English.
     */
    public static final String PLACEHOLDER_TS = "__TS__";
    /**
     * Appears together with __NAME__ in the "source_device_is_playing" texts.
     */
    public static final String PLACEHOLDER_MEDIA = "__MEDIA__";


    public static final String KEY_version = "version";

    public static final String KEY_trans_list = "trans_list";

    public static final String KEY_switch_list = "switch_list";

    public static final String KEY_usb_mirror_default_content = "usb_mirror_default_content";

    public static final String KEY_usb_mirror_request_error = "usb_mirror_request_error";

    public static final String KEY_unsupported_seek = "unsupported_seek";

    public static final String KEY_ts = "ts";

    public static final String KEY_temp_forbid_preemp = "temp_forbid_preemp";

    public static final String KEY_toast_mirror_set_choice = "toast_mirror_set_choice";


    public static final String KEY_tip_ding_mirror_function = "KEY_tip_ding_mirror_function";


    public static final String KEY_tip_iphone_usb_mirror_function = "KEY_tip_iphone_usb_mirror_function";

    public static final String KEY_vip_skip_ad = "vip_skip_ad";

    public static final String KEY_white_no_use = "white_no_use";

    public static final String KEY_white_allow = "allow_white";

    public static final String KEY_timeout_loading_step_1 = "timeout_loading_step_1";
    public static final String KEY_timeout_loading_step_2 = "timeout_loading_step_2";

    public static final String KEY_video_play_error = "video_play_error";

    public static final String KEY_unsupported_resolution = "unsupported_resolution";
    public static final String KEY_unsupported_resolution_2 = "unsupported_resolution_2";
    public static final String KEY_unsupported_4k = "unsupported_4k";
    public static final String KEY_toast_url_set_choice = "toast_url_set_choice";

    public static final String KEY_toast_url_set_choice_2 = "toast_url_set_choice_2";

    public static final String KEY_tech_support = "tech_support";

    public static final String KEY_tip_max_fps = "tip_max_fps";

    public static final String KEY_tip_resolution = "tip_resolution";

    public static final String KEY_tip_surface_type = "tip_surface_type";

    public static final String KEY_tip_mirror_reset = "tip_mirror_reset";

    public static final String KEY_tip_mirror_pin = "tip_mirror_pin";
    public static final String KEY_tip_photo_save = "KEY_tip_photo_save";
    public static final String KEY_tip_photo_save_ok = "KEY_tip_photo_save_ok";
    public static final String KEY_tip_photo_save_fail = "KEY_tip_photo_save_fail";
    public static final String KEY_tip_photo_save_saving = "KEY_tip_photo_save_saving";
    public static final String KEY_tip_photo_save_short = "KEY_tip_photo_save_short";
    public static final String KEY_tip_video_post_title = "KEY_tip_video_post_title";

    /**
     * The value is "play_surface_texture", which initStrMap maps to "Expansion mode" in English.
     */
    public static final String KEY_surface_texture = "play_surface_texture";
    public static final String KEY_surface_surfaceview = "surface_surfaceview";
    public static final String KEY_surface_softdecode = "surface_softdecode";

    public static final String KEY_surface_type = "surface_type";

    /**
     * The value is "unsupported_decode", the key under which initStrMap stores the
     * switch-video-source message.
     */
    public static final String KEY_unsupported_video_source = "unsupported_decode";

    public static final String KEY_video_loading_failed = "KEY_video_loading_failed";

    public static final String KEY_video_format_not_support = "KEY_video_format_not_support";

    public static final String KEY_video_player_resolution = "KEY_video_player_resolution";
    public static final String KEY_video_player_system = "KEY_video_player_system";
    public static final String KEY_video_player_lebo_soft_decode = "KEY_video_player_lebo_soft_decode";
    public static final String KEY_video_player_lebo_hard_decode = "KEY_video_player_lebo_hard_decode";


    /**
     * IMG_KEY_PRE and IMG_VALUE_PRE must stay equal to the literals that initMap writes. Lookups
     * add IMG_KEY_PRE to the name, and getLocalImageBitmap cuts IMG_VALUE_PRE off the stored
     * value, so changing only one side breaks every image lookup.
     */
    private final String IMG_KEY_PRE = "IMG_";
    private final String IMG_VALUE_PRE = "file:///android_asset";
    /**
     * Asset folder whose subfolders init recognizes by exact name: en, zh, zhhk, ja and audio. Any
     * other subfolder is listed but ignored.
     */
    private final String ROOT_FOLDER_NAME = "hpplay";
    /**
     * Set once by initInstance or checkInstance. release does not reset it, so it lives as long as
     * the class is loaded.
     */
    private static Resource instance = null;

    /**
     * ConcurrentHashMap because background tasks from checkLanguage and initMap write these maps
     * while callers read them. Its get and put throw NullPointerException for a null key, so
     * getString(null) fails at mMap.get.
     */
    private Map<String, String> enMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> zhMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> zhhkMap = new ConcurrentHashMap<String, String>();
    private Map<String, String> jaMap = new ConcurrentHashMap<String, String>();

    /**
     * Points at one of the four maps above and is compared by identity, not content, in addString,
     * getLocalString and getLocalLanguage. It is null only until the constructor's checkLanguage
     * selects a map.
     */
    private Map<String, String> mMap;

    /**
     * Stays empty until init meets a non-empty audio subfolder. Until then getAudioPath returns
     * null.
     */
    private String mAudioDir = "";

    private Context mContext;
    private AssetManager assets = null;
    /**
     * Names of the entries directly under hpplay, listed once in the constructor. It stays null
     * when listing throws, and init then loads only the strings, with no images or audio path.
     */
    private String[] files = null;
    /**
     * Both are public and settable from anywhere, and both default to 0. With both at 0,
     * isSupportInternational is false and getLanguage turns Japanese (3) into English (0).
     */
    public static int sDomainType = 0;
    public static int sInternation = 0;

    /**
     * Order matters: assets and files must be set before checkLanguage, because the init task it
     * queues reads both fields. A listing failure is only logged and leaves files null.
     */
    private Resource(Context context) {
        mContext = context;
        assets = context.getAssets();
        try {
            files = assets.list(ROOT_FOLDER_NAME);
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        // Selects mMap and queues init, so the constructor returns before any string or image
        // entry exists.
        checkLanguage();
    }

    /**
     * The static synchronized modifier already locks Resource.class, and the inner block takes the
     * same monitor again, which Java allows as re-entry. A later call with a different context
     * keeps the first instance and its context.
     */
    public static synchronized void initInstance(Context context) {
        SinkLog.i(TAG, "initInstance Resource");
        synchronized (Resource.class) {
            if (instance == null) {
                instance = new Resource(context);
            }
        }
    }

    /**
     * Lets static getters work even if initInstance was never called, by creating the singleton
     * with the context that Utils.getApplication returns. Each getter still re-checks instance
     * afterwards.
     */
    private static void checkInstance() {
        if (instance == null) {
            initInstance(Utils.getApplication());
        }
    }


    /**
     * Returns "" only when there is no instance. With an instance, a key missing from the current
     * map gives null, and an entry stored as "" (such as "has_device" in English) comes back as
     * "". Because strings are filled by a queued task, a call right after creation can still get
     * null.
     */
    public static String getString(String key) {
        checkInstance();
        if (instance == null) {
            SinkLog.w(TAG, "getString failed, key:" + key);
            return "";
        }
        return instance.getLocalString(key);
    }

    /**
     * The result is the stored asset URL string, or null when neither the current map nor enMap
     * holds IMG_ plus the name.
     */
    public static String getImagePath(String imgName) {
        checkInstance();
        return instance == null ? null : instance.getLocalImagePath(imgName);
    }

    /**
     * Decodes a new Bitmap from the asset stream on every call, with no caching. It returns null
     * when the image is unknown or decoding fails.
     */
    public static Bitmap getImageBitmap(String imgName) {
        checkInstance();
        return instance == null ? null : instance.getLocalImageBitmap(imgName);
    }

    /**
     * Builds a nine-patch drawable from the decoded asset using the caller's context resources,
     * with an empty padding Rect and no source name. It returns null, after logging, when the
     * bitmap cannot be loaded or NinePatch.isNinePatchChunk rejects its chunk.
     */
    public static Drawable getNinePatchDrawable(String imgName, Context context) {
        NinePatchDrawable np = null;
        Bitmap bmp = getImageBitmap(imgName);
        if (bmp == null) {
            SinkLog.w(TAG, "getNinePatchDrawable failed");
        } else {
            byte[] chunk = bmp.getNinePatchChunk();
            boolean result = NinePatch.isNinePatchChunk(chunk);
            if (result) {
                np = new NinePatchDrawable(context.getResources(), bmp, chunk,
                        new Rect(), null);
            } else {
                SinkLog.w(TAG, "getNinePatchDrawable failed 2");
            }
        }
        return np;
    }

    /**
     * Goes through getLocalImageBitmap, so it also decodes anew on each call and gives null for an
     * unknown image.
     */
    public static Drawable getImageDrawable(String imgName) {
        checkInstance();
        return instance == null ? null : instance.getLocalImageDrawable(imgName);
    }

    /**
     * Callers must handle null until the rebuild that records mAudioDir has run.
     */
    public static String getAudioPath(String audioFileName) {
        checkInstance();
        return instance == null ? null : instance.getLocalAudioPath(audioFileName);
    }

    /**
     * Recomputes the language from the preference and locale and switches the current map. It
     * returns true only when the new language differs from the map already selected, in which case
     * all maps were rebuilt on this calling thread. A null context returns false without touching
     * the instance.
     */
    public static boolean updateLanguage(Context context) {
        boolean languageChange = false;
        if (context != null) {
            checkInstance();
            if (null != instance) {
                int language = getLanguage(context);
                languageChange = instance.changeLocalLanguage(language);
            }
        }
        return languageChange;
    }

    /**
     * 获取自适应的语言适配，1为中文，0为英文，2位繁体，3为日文
     */
    public static int getLanguage(Context context) {
        // A stored preference wins over the locale. The default -1 means no stored choice, and
        // only then is the locale read.
        int language = Preference.getInstance().getInt("language", -1);
        if (language == -1) {
            try {
                // Set before the locale is read, so an exception in any of those calls falls back
                // to English (0).
                language = 0;// 默认为英文
                Configuration config = context.getResources().getConfiguration();
                String lang = config.locale.getLanguage();//en,zh
                String countryUS = config.locale.getCountry();
                // Uses endsWith on the language code. For example, "zh" with country "TW" gives 2,
                // "zh" with "CN" gives 1, "ja" gives 3, and any other code keeps 0.
                if (lang.endsWith("zh")) {
                    if (countryUS.equals("HK") || countryUS.equals("TW")) {
                        language = 2;
                    } else {
                        language = 1;
                    }
                } else if (lang.endsWith("ja")) {
                    language = 3;
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        // Normalizes the result to the range 0 to 3. A stored or derived 3 becomes 0 when
        // isSupportInternational is false, and any value outside 0 to 3, such as a stored 5,
        // becomes 1.
        switch (language) {
            case 0:
            case 1:
            case 2:
                break;
            case 3:
                if (!isSupportInternational()) {
                    language = 0;
                }
                break;
            default:
                language = 1;
                SinkLog.e(TAG, "no crash, never should be here, language:" + language);
                break;
        }
        return language;
    }

    public static boolean isSupportInternational() {
        // True when sDomainType is 2 or sInternation is 1; either condition alone is enough.
        return ((Resource.sDomainType == 2) || (sInternation == 1));
    }

    /**
     * 根据语言去设置显示的文件字体大小
     */
    public static int getTextSize(Context context, int textSize) {
        // English text gets 3 subtracted, e.g. 24 becomes 21, while Chinese, traditional Chinese
        // and Japanese keep the value passed in. The unit is whatever the caller uses.
        int language = getLanguage(context);
        switch (language) {
            case 0:
                textSize = textSize - 3;
                break;
        }
        return textSize;
    }

    /**
     * 根据当前语言返回语种描述
     */
    public static String getLanguageDes(Context context) {
        // Creates the singleton as a side effect, but the result comes from getLanguage alone.
        // Since that method returns only 0 to 3, the empty default is not reached.
        checkInstance();
        String result = "";
        int currLanguage = getLanguage(context);
        switch (currLanguage) {
            case 0:
                result = "en";
                break;
            case 1:
                result = "zh";
                break;
            case 2:
                result = "zhhk";
                break;
            case 3:
                result = "ja";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Only logs. The singleton and its maps stay in place, so getters keep working after this
     * call.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
    }

    private String getLocalString(String key) {
        // checkLanguage acts only while mMap is null, so after construction this is just a null
        // check before reading the selected map.
        checkLanguage();
        String result = mMap.get(key);
        // Missing and empty entries are treated alike. Both are logged with the selected map's
        // name and size, where a size of 0 points to a map not yet filled, and the raw result,
        // null or "", is returned.
        if (TextUtils.isEmpty(result)) {
            String infos = "invalid map";
            if (mMap == enMap)
                infos = "enMap " + mMap.size();
            else if (mMap == zhMap)
                infos = "zhMap " + mMap.size();
            else if (mMap == zhhkMap)
                infos = "zhhkMap " + mMap.size();
            else if (mMap == jaMap)
                infos = "jaMap " + mMap.size();
            SinkLog.w(TAG, "getLocalString " + key + " failed, " + infos);
        }
        return result;
    }

    private String getLocalImagePath(String imgName) {
        checkLanguage();
        // The IMG_ prefix lets image entries share a map with string entries. A string key would
        // only collide with an image if it started with IMG_.
        String result = mMap.get(IMG_KEY_PRE + imgName);
        if (TextUtils.isEmpty(result)) {
            // Every language map gets the images of its own folder. Falling back to enMap
            // therefore covers an image present only under hpplay/en: a ja folder without
            // pause.png still resolves "pause".
            result = enMap.get(IMG_KEY_PRE + imgName);// 默认读取英文
        }
        return result;
    }

    private Bitmap getLocalImageBitmap(String imgName) {
        Bitmap bitmap = null;
        String fullPathName = getLocalImagePath(imgName);
        if (TextUtils.isEmpty(fullPathName)) {
            SinkLog.i(TAG, "getLocalImageBitmap ignore");
        } else {
            try {
                int preLen = IMG_VALUE_PRE.length();
                String imgPath = fullPathName
                        .substring(preLen + 1, fullPathName.length()); // +1跳过前缀后的路径分隔符
                // try-with-resources closes the stream even when decoding throws.
                // BitmapFactory.decodeStream returns null for data it cannot decode, and that null
                // is passed through.
                try (InputStream is = assets.open(imgPath)) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                // Any failure, such as a missing asset or a stored value shorter than the prefix,
                // is logged here, and the method returns null.
                SinkLog.w(TAG, e);
            }
        }
        return bitmap;
    }

    private Drawable getLocalImageDrawable(String imgName) {
        Drawable drawable = null;
        Bitmap bitmap = getLocalImageBitmap(imgName);
        // A null bitmap yields a null drawable rather than an empty one.
        drawable = bitmap == null ? null : new BitmapDrawable(bitmap);
        return drawable;
    }

    private String getLocalAudioPath(String audioFileName) {
        // Builds the path from mAudioDir with ContextPath.jointPath; the file itself is not
        // checked for existence.
        return TextUtils.isEmpty(mAudioDir) ? null : ContextPath.jointPath(mAudioDir, audioFileName);
    }

    /**
     * Records the previous language before reassigning mMap, because getLocalLanguage derives the
     * code from which map mMap references. A value outside 0 to 3 leaves mMap as it was but still
     * differs from the previous code, so it would trigger a rebuild and return true.
     */
    private boolean changeLocalLanguage(int language) {
        // If mMap is still null here, getLocalLanguage calls checkLanguage, which selects a map
        // and queues its own background init besides the one below.
        int preLanguage = getLocalLanguage();
        switch (language) {
            case 0:
                mMap = enMap;
                break;
            case 1:
                mMap = zhMap;
                break;
            case 2:
                mMap = zhhkMap;
                break;
            case 3:
                mMap = jaMap;
                break;
            default:
                break;
        }
        if (language != preLanguage) {
            SinkLog.i(TAG, "setLocalLanguage change language " + preLanguage
                    + " to " + language);
            // init runs on the caller's thread. It clears all four maps and refills strings into
            // the new map, while the image entries arrive later from the tasks that initMap
            // queues.
            init();
            return true;
        }
        return false;
    }

    /**
     * Returns -1 only when mMap matches none of the four maps, which after checkLanguage happens
     * only if mMap stayed null.
     */
    private int getLocalLanguage() {
        if (null == mMap) {
            checkLanguage();
        }
        if (mMap == enMap) {
            return 0;
        } else if (mMap == zhMap) {
            return 1;
        } else if (mMap == zhhkMap) {
            return 2;
        } else if (mMap == jaMap) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * The first caller that finds mMap null selects the map and queues a rebuild; every later call
     * returns at once. Strings appear only after the queued task has run.
     */
    private void checkLanguage() {
        if (null == mMap) {
            // Uses mContext, the context given to the constructor, to decide the first language.
            int language = getLanguage(mContext);
            switch (language) {
                case 0:
                    mMap = enMap;
                    break;
                case 1:
                    mMap = zhMap;
                    break;
                case 2:
                    mMap = zhhkMap;
                    break;
                case 3:
                    mMap = jaMap;
                    break;
                default:
                    break;
            }
            SinkLog.i(TAG, "checkLanguage init language map " + language);
            // The rebuild is handed to AsyncManager so that listing assets and filling maps do not
            // happen on the constructing thread.
            AsyncManager.getInstance().exeRunnable(new Runnable() {
                @Override
                public void run() {
                    init();//放子线程中执行
                }
            }, null);
        }
    }

    /**
     * Clearing first drops entries left from a previous language, because addString fills only the
     * current map. The other three maps end up holding only images.
     */
    private void init() {
        SinkLog.i(TAG, "init");
        enMap.clear();
        zhMap.clear();
        zhhkMap.clear();
        jaMap.clear();
        // With files null or empty, the loop is skipped and only initStrMap runs, so no images and
        // no audio path are registered.
        if (null != files && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String fileName = files[i];
                try {
                    // The local array shadows the field files and lists one subfolder. An entry
                    // whose listing is empty is skipped, so a language folder with no files never
                    // gets an initMap call.
                    String[] files = assets.list(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName));
                    if (files.length > 0) {
                        if ("en".equals(fileName)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName), enMap);
                        } else if ("zh".equals(fileName)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName), zhMap);
                        } else if ("zhhk".equals(fileName)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName), zhhkMap);
                        } else if ("ja".equals(fileName)) {
                            initMap(ContextPath.jointPath(ROOT_FOLDER_NAME, fileName), jaMap);
                        } else if ("audio".equals(fileName)) {
                            // For audio only the path is recorded; its files are not put into any
                            // map.
                            mAudioDir = ContextPath.jointPath(ROOT_FOLDER_NAME, fileName);
                        }
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        // Strings are added last and synchronously, while the image work was only queued, so
        // strings can be available before images.
        initStrMap();
    }


    /**
     * Each call passes one key followed by its English, simplified Chinese, traditional Chinese
     * and Japanese text, and only the text for the selected map is stored. A key added again later
     * overwrites the earlier value in that map.
     */
    private void initStrMap() {
        //网络类
        addString("key_net_error", "Network error", "网络错误", "網絡錯誤", "ネットワークエラ");
        addString("key_wired_net", "Wired network", "有线网络", "有線網絡", "有線LAN");
        addString("mirror_fenbianlv", "Mirroring resolution", "镜像分辨率", "鏡像分辨率", "ミラーリング解像度");
        addString("mirror_zuidazhenlv", "Max frame rate", "最大帧率", "最大幀率", "最大フレームレート");
        addString("surface_type", "Mirroring mode", "镜像模式", "鏡像模式", "ミラーリングモード");
        addString("surface_auto_adapt", "Adaptive", "自适应", "自適應", "アダプティブ");
        addString("surface_auto_choose", "Auto select", "自动选择", "自動選擇", "自動選択");
        addString("surface_surfaceview", "Normal mode", "标准模式", "標準模式", "標準モード");
        addString("surface_glsurfaceview", "Compatibility mode", "兼容模式", "兼容模式", "コンパチビリティモード");
        addString("surface_softdecode", "SoftDecode mode", "软解", "軟解", "ソフトソリューション");
        addString("cloud_device_manager", "Cloud casting device management", "云投屏设备管理", "雲投屏設備管理", "クラウドキャスティングデバイス管理");
        addString("local_device_manager", "LAN casting device managementt", "局域网投屏设备管理", "局域網投屏設備管理", "ローカルネットワークキャスティングデバイス管理");
        addString("switch_list", "Select the device, and press Left or Right to move it", "选中设备后，按左、右方向键可移动设备", "選中設備後，按左、右方向鍵可移動設備", "デバイスを選択した後、左と右ボタンを押してデバイスを移動することができます。");
        addString("list_no_tip", "No prompt when the listed device is being connected", "该列表中的设备连接时不提示", "該列表中的設備連接時不提示", "リストにあるデバイスが接続されている時、提示は表示されません。");
        addString("list_tip", "A prompt appears when the listed device is being connected next time", "该列表中的设备下次连接会弹框提示", "該列表中的設備下次連接會彈框提示", "次回から、リストにあるデバイスが接続されている時、提示は表示されます。");
        addString("list_reject", "Connecting the listed device is prohibited", "该列表中的设备被禁止连接", "該列表中的設備被禁止連接<", "リストにあるデバイスの接続が禁止されています。");
        addString("allow_devices", "Always allowed device", "始终允许的设备", "始終允許的設備", "常に許可されたデバイス");
        addString("allow_white", "Always allow", "始终允许", "始終允許", "常に許可");
        addString("no_allow_devices", "Temporary requester", "临时请求投屏的设备", "臨時請求投屏的設備", "一時的にキャスティングをリクエストするデバイス");
        addString("reject_devices", "Blacklisted device", "黑名单设备", "黑名單設備", "ブラックリストデバイス");
        addString("trans_list", "Press Left or Right to move the device to other list", "按左、右方向键可移动设备到其他列表", "按左、右方向鍵可移動設備到其他列表", "左と右ボタンを押して、デバイスを他のリストに移動することができます。");
        addString("delete", "Delete", "删除", "刪除", "削除する");
        addString("cancel", "Cancel", "取消", "取消", "キャンセル");
        addString("back_exit", "Press again to exit", "再按一次退出投屏", "再按一次退出投屏", "戻るボタンをもう一度押して、ミラーリングを退出します。");
        // The English text is empty, so getString("has_device") returns "" in English and
        // getLocalString logs it as a failed lookup.
        addString("has_device", "", "有设备", "有設備", "設備がある");
        addString("black_try_connect", "is trying to connect, which has been blacklisted", "尝试连接，该设备已被加入黑名单，", "嘗試連接，該設備已被加入黑名單，", "ブラックリスト化された__NAME__が接続しようとしています。");
        addString("black_enter", "\" OK key \"", "\"确认键\"", "\"確認鍵\"", "\"OKボタン\"");
        addString("checkdetail", "View details", "查看详情", "查看詳情", "詳細を見る");
        addString("allow", "Allow", "允许", "允許", "許可");
        addString("allow_once", "Allow this time", "本次允许", "本次允許", "今回のみ許可");
        addString("all_interim", "Allow this time", "临时允许", "臨時允許", "一時的に許可");
        addString("refuse", "Refuse", "拒绝", "拒絕", "拒否");
        addString("reject", "Refuse", "不允许", "不允許", "許可しない");
        addString("reject_once", "Refuse this time", "本次不允许", "本次不允許", "今回は許可しない");
        addString("black_reject", "Add to blacklist", "加入黑名单", "加入黑名單", "ブラックリストに追加");
        addString("common_connect", "A new device ", "有一台新设备", "有壹臺新設備", "新しいデバイス");
        // All four texts carry __TIME__, matching PLACEHOLDER_TIME, directly before the literal S.
        addString("ask_connect", "requests connecting your device __TIME__S", "请求连接您的设备 （__TIME__S）", "請求連接您的設備 （__TIME__S）", "(__TIME__S)に接続するリクエスト");
        addString("mirror_play_error", "Mirror playback failed", "镜像播放失败", "鏡像播放失敗", "ミラーリングに失敗しました。");
        addString("KEY_mirror_loading_failed", "Mirror loading failed", "镜像加载失败", "鏡像加載失敗", "ミラーアップに失敗");
        addString("mirror_play_unsupport", "The system version is too low to support mirroring", "系统版本过低，不支持镜像", "系統版本過低，不支持鏡像", "システムバージョンが低すぎて、ミラーリングに対応していない");
        addString("video_play_error", "Video play failed", "视频播放失败", "視頻播放失敗", "動画の再生に失敗しました。");
        addString("KEY_video_loading_failed", "Video loading failed", "视频加载失败", "視頻加載失敗", "ビデオロードの失敗");
        addString("loading_timeout", "Loading timeout", "加载超时", "加載超時", "加力");
        addString("music_play_error", "Audio play failed", "音频播放失败", "音頻播放失敗", "オーディオの再生に失敗しました。");
        addString("KEY_music_loading_failed", "Music loading failed", "音频加载失败", "音频加載失敗", "オーディオのロードに失敗");
        addString("KEY_photo_play_error", "Photo play failed", "图片播放失败", "圖片播放失敗", "画像再生に失敗");
        addString("ad", "AD", "广告", "廣告", "広告");
        // The Japanese text is empty, so in Japanese this key returns "" and is logged as a failed
        // lookup.
        addString("second", "second", "秒", "秒", "");

        addString("white_no_use", "Dear users, due to policy control, mirroring function is disabled temporarily. Continue to follow us and use the mirroring function when it becomes available", "尊敬的用户，由于政策管控原因，镜像功能暂时关闭，请随时关注示例助手并使用镜像功能", "尊敬的用戶，由於政策管控原因，鏡像功能暫時關閉，請隨時關註示例助手並使用鏡像功能", "ポリシーによる制限あるため、しばらくの間ミラーリング機能をオフにします。");
        //音乐
        addString("audio_uncontrol", "The current music does not support this operation", "当前音乐不支持此操作", "當前音樂不支持此操作", "当音楽ではこの機能はサポートされていません。");
        addString("unsupported_seek", "The video progress cannot be adjusted", "该视频不支持进度调节", "該視頻不支持進度調節", "当動画では時間制御の機能はサポートされていません。");
        //播放器类
        addString("player_menu_txt", "Menu", "菜单", "選單", "メニュー");
        addString("player_system", "Player 1", "播放器1", "播放機1", "プレイヤー1");
        addString("player_lebo", "Player 2", "播放器2", "播放機2", "プレイヤー2");
        addString("player_change", "If blank screen occurs, switch to another player", "若遇黑屏，可通过切换播放器解决", "若遇黑屏，可通過切換播放機解決", "黒画面が発生した場合、プレイヤーを切り替えてみてください。");
        addString("pause_ad_tip_1", "Press Back", "按返回键", "按返回鍵", "戻るボタンを押す");
        addString("pause_ad_tip_2", "Disable Ad", "关闭广告", "關閉廣告", "広告を消す");
        addString("exit", "Exit", "退出", "退出", "退出する");
        addString("see_more", "Stay", "再看看", "再看看", "退出しない");
        addString("lebotouping", "DemoShare", "示例助手", "示例助手", "DemoShare");
        addString("tech_support", "Technical support", "技术支持", "技術支援", "Technical Support");
        addString("pin_code", "Casting code", "投屏码", "投屏碼", "キャスティングコード");
        addString("preempt_cloud", "Cloud\nanti-disturbance", "云投屏防骚扰", "雲投屏防騷擾", "クラウドキャスト妨害防止");
        addString("preempt_local", "LAN\nanti-disturbance", "局域网投屏防骚扰", "局域網投屏防騷擾", "ローカルネット妨害防止");
        addString("preempt_enable", "Enable", "是否开启", "是否開啟", "オンにしますか？");
        addString("preempt_list_cloud", "Cloud casting device\nmanagement", "云投屏设备管理", "雲投屏設備管理", "クラウドキャスティングデバイス管理");
        addString("preempt_list_local", "LAN casting device\nmanagement", "局域网投屏设备管理", "局域網投屏設備管理", "ローカルネットワークキャスティングデバイス管理");
        addString("preempt_open", "Yes", "是", "是", "はい");
        addString("preempt_close", "No", "否", "否", "いいえ");
        addString("player_setting", "Video player", "视频播放器", "視頻播放器", "動画プレイヤー");
        addString("play_speed", "Multi-speed", "倍速播放", "倍速播放", "倍速再生");

        //短视频镜像
        addString("enter_short_video", "A short video is casted, which has been switched to loop playback mode", "当前投屏为短视频，已切换为循环播放", "當前投屏為短視頻，已切換為循環播放", "ミラーリング中のショート動画をリピート再生に切り替えました。");
        addString("exit_short_video", "Switched to normal playback mode", "已切换回普通播放", "已切換回普通播放", "標準再生に戻しました。");
        addString("unsupported_4k", "The current device does not support 4K video playing. Switch definition, and then cast the video", "当前设备不支持4K视频播放，可切换清晰度后投屏", "當前設備不支持4K視頻播放，可切換清晰度後投屏", "ご利用の端末は4K動画の再生をサポートされていません。解像度を切り替えた後で再試行してください。");

        addString("mirror_reset", "Force rotation", "强制镜像旋转", "強制鏡像旋轉", "強制画面回転");
        addString("mirror_reset_open", "Force", "强制", "強制", "強制");
        addString("mirror_reset_close", "Not force", "不强制", "不強制", "非強制");

        addString("tip_surface_type", "If blank screen or delay occurs during mirroring, try to switch the mode", "镜像过程中，若遇黑屏、延时等画面异常，可尝试切换模式", "鏡像過程中，若遇黑屏、延時等畫面異常，可嘗試切換模式", "ミラーリング中、黒画面、遅延などの画面異常が発生した場合、モードを切り替えてみてください。");
        addString("tip_resolution", "A higher resolution indicates clearer pictures", "分辨率越高，画面越清晰", "分辨率越高，畫面越清晰", "解像度が高ければ高いほど、画像は鮮明できれいに見えます。");
        addString("tip_max_fps", "Increase the max. frame rate when the LAN status is good, and lower it when not", "若您的局域网状态好，可提高最大帧率，反之降低", "若您的局域網狀態好，可提高最大幀率，反之降低", "ローカルネットワークの状態が良ければ、最大フレームレートを上げることができます。");
        addString("tip_mirror_reset", "When the mirrored pictures in landscape mode are abnormal on TV, try to switch the mode", "当您镜像的横屏画面在电视显示异常时，可尝试切换模式", "當您鏡像的橫屏畫面在電視顯示異常時，可嘗試切換模式", "デバイスに利用端末の横画面をミラーリングする時、表示異常が発生した場合、モードを切り替えてみてください。");

        // These keys were already added a few lines above. The values from these later calls are
        // the ones left in the map, so with Japanese selected mirror_reset_close ends as 不強制.
        addString("mirror_reset_open", "Force", "强制", "強制", "強制");
        addString("mirror_reset_close", "Not force", "不强制", "不強制", "不強制");

        addString("mirror_pin", "Cast screen code when mirroring", "镜像时投屏码", "鏡像時投屏碼", "镜像时投屏码");
        addString("mirror_pin_dismiss", "Don't show", "不显示", "不顯示", "不显示");
        addString("mirror_pin_auto_dismiss", "Show only 15 seconds", "仅显示15秒", "僅顯示15秒", "仅显示15秒");
        addString("mirror_pin_shows", "Always show", "始终显示", "始終顯示", "始终显示");

        // These calls repeat keys added above. With Japanese selected, the map keeps the texts
        // given here for tip_surface_type, tip_resolution, tip_max_fps and tip_mirror_reset.
        addString("tip_surface_type", "If blank screen or delay occurs during mirroring, try to switch the mode", "镜像过程中，若遇黑屏、延时等画面异常，可尝试切换模式", "鏡像過程中，若遇黑屏、延時等畫面異常，可嘗試切換模式", "镜像过程中，若遇黑屏、延时等画面异常，可尝试切换模式");
        addString("tip_resolution", "A higher resolution indicates clearer pictures", "分辨率越高，画面越清晰", "分辨率越高，畫面越清晰", "分辨率越高，画面越清晰");
        addString("tip_max_fps", "Increase the max. frame rate when the LAN status is good, and lower it when not", "若您的局域网状态好，可提高最大帧率，反之降低", "若您的局域網狀態好，可提高最大幀率，反之降低", "若您的局域网状态好，可提高最大帧率，反之降低");
        addString("tip_mirror_reset", "When the mirrored pictures in landscape mode are abnormal on TV, try to switch the mode", "当您镜像的横屏画面在电视显示异常时，可尝试切换模式", "當您鏡像的橫屏畫面在電視顯示異常時，可嘗試切換模式", "当您镜像的横屏画面在电视显示异常时，可尝试切换模式");
        addString("tip_mirror_pin", "Whether the cast code displays the option", "投屏码是否显示选项", "投屏碼是否顯示選項", "投屏码是否显示选项");

        // The _PLAYER_SET_CHOICE_ token appears in these three toast texts in every language
        // except the English and Japanese of toast_url_set_choice_2.
        addString("toast_mirror_set_choice", "_PLAYER_SET_CHOICE_ is selected, which takes effect at the next mirroring", "已选择_PLAYER_SET_CHOICE_，下次镜像生效", "已選擇_PLAYER_SET_CHOICE_，下次鏡像生效", "_PLAYER_SET_CHOICE_を選択しました。次回のミラーリングから有効となります。");
        addString("toast_url_set_choice", "_PLAYER_SET_CHOICE_ is enabled to play", "已使用_PLAYER_SET_CHOICE_开始播放", "已使用_PLAYER_SET_CHOICE_開始播放", "_PLAYER_SET_CHOICE_を利用し、再生を始めます。");
        addString("toast_url_set_choice_2", "The player is selected automatically to play", "已_PLAYER_SET_CHOICE_播放器开始播放", "已_PLAYER_SET_CHOICE_播放器開始播放", "プレイヤーを自動的に選択し、再生をはじめました。");
        addString("player_loading_tip_menu", "Press Menu to set the player", "按【菜单键】进入播放器设置", "按【菜單鍵】進入播放器設置", "メニューボタンを押して、プレイヤー設定ページに移動します。");
        addString("player_loading_tip_casting", "Casting...", "正在投屏…", "正在投屏…", "キャスティング中…");
        addString("player_loading_tip_loading", "Loading...", "加载中…", "加載中…", "ローディング中…");

        addString("auth_failed", "Server authentication failed", "服务器认证失败", "服務器認證失敗", "サーバー認証に失敗しました。");
        addString("media_default_title", "Unknown audio name", "未知音频名称", "未知音頻名稱", "不明のオーディオ");
        addString("hisense_forbidden_toast", "Sorry.Your operation is not supported now. Try again later", "抱歉，当前情境下不支持您的操作，请稍后重试", "抱歉，當前情境下不支持您的操作，請稍後重試", "操作はサポートされていません。しばらく待ってから再試行してください。");
        addString("hisense_forbidden_toast_2", "Cannot cast during a call", "通话中，无法进行投屏", "通話中，無法進行投屏", "通話中にキャスティングできません。");

        addString("mi_screen_rate", "Aspect ratio", "画面比例", "畫面比例", "画面比率");
        addString("mi_auto_fit", "Adaptive", "自适应", "自適應", "アダプティブ");
        addString("mi_full_screen", "Stretched to full screen", "全屏拉伸", "全屏拉伸", "全幅に引き延ばす");
        addString("mi_player_set", "Playback settings", "播放设置", "播放設置", "再生設定");
        addString("mi_show_progress", "Display playback progress", "显示播放进度", "顯示播放進度", "再生進行状況を表示");
        addString("open", "On", "开", "開", "オン");

        addString("close", "Off", "关", "關", "オフ");
        // Every language keeps __VERSION__ inside parentheses.
        addString("version", "Version(__VERSION__)", "版本(__VERSION__)", "版本(__VERSION__)", "バージョン(__VERSION__)");
        // The English text has no space between __TS__ and "seconds" and ends with a trailing
        // space.
        addString("ts", "__TS__seconds later ", "__TS__秒后", "__TS__秒後", "__TS__秒後");

        // __SET_RATE_TIP__ is followed by a literal x in all four languages.
        addString("set_rate_tip", "Play rate: __SET_RATE_TIP__x", "播放速率：__SET_RATE_TIP__x", "播放速率：__SET_RATE_TIP__x", "再生速度:__SET_RATE_TIP__x");
        addString("set_rate_failed", "Set play rate failed", "播放速率设置失败", "播放速率設置失敗", "プレイレートの設定に失敗しました。");

        addString("cibn_app_auth_failed", "Application Auth failed", "应用审核不通过", "應用稽核不通過", "アプリケーションのレビューに失敗しました");
        addString("cibn_content_auth_failed", "Check failed. Please cast the screen and try again", "播放内容播控认证失败无法播放，请投屏重试", "播放內容播控認證失敗無法播放，請投屏重試", "再生コントロールで再生コンテンツを再生できませんでした。画面をキャストして、もう一度お試しください");
        addString("quit_secret_voice", "Secrets has exited", "秘听已退出", "秘聽已退出", "秘密はすでに終了しました");

        addString("vip_skip_ad", "VIP has skipped ad", "会员尊享，已为您跳过投屏启动广告", "會員尊享，已為您跳過投屏啟動廣告", "メンバーの楽しみ、あなたのための広告を開始するために画面をスキップしました");
        addString("source_device_android", "android phone", "安卓手机", "安卓手機", "Android携帯");
        addString("source_device_apple", "apple device", "苹果设备", "蘋果設備", "アップル・デバイス");
        addString("source_device_ios", "iphone", "苹果手机", "蘋果手機", "iphone");
        addString("source_device_mac", "macbook", "苹果电脑", "蘋果電腦", "アップルコンピューター");
        addString("source_device_windows", "microsoft computer", "微软电脑", "微軟電腦", "マイクロソフトコンピューター");

        addString("source_device_unknown", "unknown device", "未知设备", "未知設備", "不明なデバイス");
        addString("source_device_is_mirroring", "is mirroring", "正在镜像中", "正在鏡像中", "ミラーリング");
        addString("source_device_is_playing", "Received a cast from __MEDIA__ on __NAME__", "接收到来自__NAME__上__MEDIA__的投屏请求", "接收到來自__NAME__上__MEDIA__的投屏請求", "__MEDIA__ on __NAME__ からスクリーンリクエストを受信しました");


        // Repeats quit_secret_voice with the same texts, so the stored value does not change.
        addString("quit_secret_voice", "Secrets has exited", "秘听已退出", "秘聽已退出", "秘密はすでに終了しました");
        addString("remain_ex_time", "Length of experience remaining", "剩余体验时长", "剩余體驗時長", "残りの体験は長いです");
        addString("buy_vip_by_ok", "Press OK to buy now", "按OK键立即购买", "按OK鍵立即購買", "OKボタンを押してすぐ買います");
        addString("buy_now", "Buy now", "立即购买", "立即購買", "即座に買う");
        addString("do_not_consider", "Don't consider", "暂不考虑", "暫不考慮", "しばらく見合わせる");
        addString("have_a_taste", "Have a taste", "体验一下", "體驗壹下", "体験してみます");
        addString("existing_accounts", "Existing accounts", "已有账户", "已有賬戶", "既存のアカウント");
        addString("sign_in_now", "Sign in now", "立即登录", "立即登錄", "すぐに登録します");
        //USB有线投屏
        addString("usb_mirror_default_content", "Buy members and enjoy ultra-low latency usb limited cast screens", "购买会员，畅享超低延时USB有线投屏", "購買會員，暢享超低延時USB有線投屏", "会員を購入して、超低延長USBケーブルのスクリーンショットをお楽しみください");
        addString("usb_mirror_request_error", "Service is abnormal,please try again later", "服务异常,请稍后重试", "服務異常,請稍後重試", "サービスが異常です。後でやり直してください");
        //倍速播放
        addString("play_speed_change_succeeded", "the video has been switched to %s speed ", "当前视频已切换至%s倍速播放", "當前視頻已切換至%s倍速播放", "現在の動画は％sの速度の再生に切り替えられました");
        addString("play_speed_change_failed", "%s speed switching failed, please try again", "%s倍速播放切换失败，请重新尝试", "%s倍速播放切換失敗，請重新嘗試", "％s倍速再生の切り替えに失敗しました。もう一度お試しくださいた");
        //设备名称
        addString("android_phone", "Android Phone", "安卓手机", "安卓手機", "アンドロイド");
        addString("ios_phone", "iPhone", "苹果手机", "蘋果手機", "iPhone");
        addString("pc_cp", "PC", "微软电脑", "微軟電腦", "マイクロソフトコンピュータ");
        addString("mac_cp", "Mac", "苹果电脑", "蘋果電腦", "アップルコンピュータ");
        //异常
        addString("de_weak_60", "mirror bad,use 30fps and clear system memory", "检测到当前镜像效果不佳，请尝试降低帧率或清理系统内存", "檢測到當前鏡像效果不佳，請嘗試降低幀率或清理系統內存", "mirror bad,use 30fps and clear system memory");
        addString("de_weak_30", "mirror bad,clear system memory", "检测到当前镜像效果不佳，请尝试清理系统内存", "檢測到當前鏡像效果不佳，請嘗試清理系統內存", "mirror bad,clear system memory");

        addString("timeout_loading_step_1", "Is working to load,please wait", "正在努力加载中，请稍候", "正在努力加載中，請稍候", "頑張ってロードしますので、少々お待ちください");
        addString("timeout_loading_step_2", "Loading,check if the net work is working or re-casting", "正在加载中，请检查网络是否正常或重新投屏", "正在加載中，請檢查網絡是否正常或重新投屏", "ロード中です。ネットワークが正常かどうか確認してください");
        addString("unsupported_resolution", "Device does not support,please reduce the video resolution", "设备不支持，请降低视频分辨率", "設備不支持，請降低視頻分辯率", "デバイスがサポートされていません。ビデオの解像度を下げてください");
        addString("unsupported_resolution_2", "Device does not support,please reduce the video resolution", "设备不支持，请降低视频分辨率或尝试软解", "設備不支持，請降低視頻分辯率或嘗試軟解", "デバイスがサポートされていません。ビデオの解像度を下げてください");
        addString("unsupported_decode", "Device does not support,please switch video source", "设备不支持，请切换视频源", "設備不支持，請切換視頻源", "デバイスがサポートされていません。ビデオソースを切り替えてください");
        addString("ijk_decode_failed", "Failed to play,press the menu key or the down key to enter the setting,and try to switch the player manually", "播放失败，按菜单键或下键进入设置，尝试手动切换播放器", "播放失敗，按選單鍵或下鍵進入設定，嘗試手動切換播放機", "再生に失敗しました。メニューキーまたは下キーを押して設定に入り、プレーヤーを手動で切り替えてみます");
        addString("lelink_fp_assistant", "Screen casting assistant on", "已开启苹果投屏助手，按遥控器返回键断开或者在设置中关闭该模式", "已開啟蘋果投屏助手，按遙控器返回鍵斷開或者在設置中關閉該模式", "スクリーンキャスティングアシスタント");

        addString("play_decode_hard", "Hard player", "硬解播放器", "硬解播放器", "ハードソリューションプレーヤー");
        addString("play_decode_soft", "Soft player", "软解播放器", "軟解播放器", "ソフトプレーヤー");
        addString("play_player_decode", "Decode player", "解码播放器", "解碼播放器", "デコードプレーヤー");
        addString("play_surface_texture", "Expansion mode", "拓展模式", "拓展模式", "拡張モード");
        addString("play_player_mode", "Video play mode", "视频播放模式", "視頻播放模式", "ビデオ再生モード");
        addString("player_video_list", "Play list", "播放列表", "播放列表", "再生リスト");
        addString("change_soft", "Hard decode failed,change to soft decode", "硬解失败，尝试切换软解", "硬解失敗，嘗試切換軟解", "ハード解に失敗し、ソフト解を切り替えてみました");
        addString("cibn_lebotouping", "PartnerDemoShare", "合作方示例助手", "合作方示例助手", "PartnerDemoShare");
        addString("screen_device_manager", "Casting device management", "投屏设备管理", "投屏設備管理", "スクリーン設備管理");
        addString("non_vip_free_device", "Non-member free projection screen equipment", "非会员免费投屏设备", "非會員免費投屏設備", "会員以外は無料");
        addString("delete_tip", "Select the device, and press OK to remove it", "选中设备后，按确认键可移除设备", "選中設備後，按確認鍵可移動設備", "デバイスを選択したら、確認キーを押してデバイスを脱着できる");
        // These texts hold a %d specifier and an embedded \n that splits them into two lines.
        addString("KEY_open_app_tip", "Personal free casting devices have reached a maximum of %d.\nPlease open the DemoShare to remove devices or purchase authorization", "个人免费投屏%d台已到上限\n请打开示例助手客户端，剔除原有设备或购买授权", "個人免費投屏%d臺已到上限\n請打開示例助手客戶端，剔除原有設備或購買授權", "個人無料のスクリーン設備は%d台まで\nアプリを開き、既存の機器や購入許可を取り除いてください");
        addString("KEY_open_vip_tip", "Personal free casting devices have reached a maximum of %d.\nPlease go to the casting device management to kick out the casting device or purchase enterprise authorization", "个人免费投屏%d台已到上限\n请到设备管理中踢除投屏设备或购买企业授权", "個人免費投屏%d臺已到上限\n請到設備管理中踢除投屏設備或購買企業授權", "個人無料のスクリーン設備は%d台まで\n設備管理には投屏設備を蹴除するか、企業のライセンスを購入してください");
        addString("KEY_buy_enterprise_vip", "Purchase VIP", "购买会员", "購買會員", "会員を購入する");
        addString("KEY_enterprise_device_manager", "Management of equipment", "管理设备", "管理設備", "設備を管理する");
        addString("KEY_confirm", "Confirm", "确认", "確認", "确认");
        addString("KEY_cannot_go_market", "Unable to go to the app store", "无法跳转到应用商店", "無法跳轉到應用商店", "アプリストアへの移行はできません");
        addString("KEY_open_lebo_apk", "Open DemoShare", "打开示例助手", "打開示例助手", "スクリーンを開きましょう");
        addString("KEY_delete_dev", "Remove devices", "立即剔除设备", "立即剔除設備", "直ちに設備を取り除く");

        addString("KEY_tip_photo_save", "Long press【OK】to save the photo", "长按【确定键】保存照片", "長按【確定鍵】保存照片", "写真を保存するには、[OK]を長押ししします");
        addString("KEY_tip_photo_save_ok", "Successfully saved to album", "已保存到相册", "已保存到相冊", "アルハ\u3099ムに保存しました");
        addString("KEY_tip_photo_save_fail", "Failed to save photo, please try again", "照片保存失败，请重试", "照片保存失敗，請重試", "写真を保存て\u3099きませんて\u3099した，もう一度お試しくた\u3099さい");
        addString("KEY_tip_photo_save_short", "Lack of memory, please try again after cleaning the folder", "内存不足，建议清理文件夹后重试", "內存不足，建議清理文件夾後重試", "メモリか\u3099不足しています。フォルタ\u3099 をクリーンアッフ\u309aして再試行することを");
        addString("KEY_tip_photo_save_saving", "saving...", "正在保存到相册", "正在保存到相冊", "節約");

        addString("KEY_ehid_encrypt_fail_title", "Tips", "提示", "提示", "促す");
        addString("KEY_ehid_encrypt_fail_tip", "This TV authorization file has expired,\n please unbind it on the Example mobile APP, and then re-bind", "本电视授权文件已失效,\n请在示例手机APP上解绑后,重新进行绑定", "本電視授權文件已失效,\n請在示例手機APP上解綁後,重新進行綁定", "このTV認証ファイルの有効期限が切れています。\nサンプルモバイルアプリでバインドを解除してから、再度バインドしてください");
        addString("KEY_ehid_encrypt_fail_button", "I know", "我知道了", "我知道了", "知っている");

        // A single addString call spans these lines; each text uses \n\n to separate its
        // paragraphs.
        addString("KEY_agreement", "Please note that the screen projection technology is provided by Example Corp. (hereinafter referred to as 'Example Corp'). In order to realize the screen projection function, you understand and agree that Example Corp has access to relevant information and permissions: \n\n1. Device-related information (such as IMEI, MAC, Serial, device model, operating system and version, client version, device resolution, package name, device setting, unique device identifier, software and hardware feature information), and device location information (such as IP address, Bluetooth information). \n\n2. Log information: When you use the screen projection service provided by Example Corp, Example Corp will automatically collect your detailed use of the screen projection service, save it as a relevant weblog and use it for fault analysis. The collected log information includes screen projection service usage information (such as version number of the software, overall operation of the software, usage and frequency, etc.) and log information related to network security events (such as network crashes, system activity, etc.). \n\nPlease note that individual device information, log information, etc., is information that does not identify a particular natural person. If Example Corp combines such personal information and other information used to identify specific natural person identity, or combined with the personal information, then during the period of using, such as the personal information will be treated as personal information, in addition to obtain your authorization or otherwise prescribed by laws and regulations, Example Corp will be anonymous, to identify the personal information processing. In addition, Example Corp may share your information with partners and other third parties in order to realize the core functions you need or provide the services you need, such as the function of cross-network projection.",
                "请您知悉，投屏技术由示例公司（以下简称“示例公司”）提供，为实现投屏功能，您理解并同意示例公司获取相关信息和权限：\n\n1.设备相关信息（例如 IMEI、MAC、Serial、设备机型、操作系统及版本、客户端版本、设备分辨率、包名、设备设置、唯一设备标识符、软硬件特征信息）、设备所在位置相关信息（例如 IP 地址、蓝牙信息）。\n\n2.日志信息：当您使用示例公司提供的投屏服务时，示例公司会自动收集您对投屏服务的详细使用情况，作为有关网络日志保存并用于故障分析。收集的日志信息包括投屏服务使用信息（例如本软件的版本号、软件的总体运行情况、使用情况及频率等）和网络安全事件相关日志信息（例如网络崩溃、系统活动等）。\n\n请注意，单独的设备信息、日志信息等是无法识别特定自然人身份的信息。如果示例公司将这类非个人信息与其他信息结合用于识别特定自然人身份，或者将其与个人信息结合使用，则在结合使用期间，这类非个人信息将被视为个人信息，除取得您授权或法律法规另有规定外，示例公司会将该类个人信息做匿名化、去标识化处理。此外，示例公司可能向合作伙伴及其他第三方分享您的信息，以实现您需要的核心功能或提供您需要的服务，例如：跨网投屏功能。"
                , "請您知悉，投屏技術由示例公司（以下簡稱“示例公司”）提供，為實現投屏功能，您理解並同意示例公司獲取相關信息和權限：\n\n1.設備相關信息（例如 IMEI、MAC、Serial、設備機型、操作系統及版本、客戶端版本、設備分辨率、包名、設備設置、唯壹設備標識符、軟硬件特征信息）、設備所在位置相關信息（例如 IP 地址、藍牙信息）。\n\n2.日誌信息：當您使用示例公司提供的投屏服務時，示例公司會自動收集您對投屏服務的詳細使用情況，作為有關網絡日誌保存並用於故障分析。收集的日誌信息包括投屏服務使用信息（例如本軟件的版本號、軟件的總體運行情況、使用情況及頻率等）和網絡安全事件相關日誌信息（例如網絡崩潰、系統活動等）。\n\n請註意，單獨的設備信息、日誌信息等是無法識別特定自然人身份的信息。如果示例公司將這類非個人信息與其他信息結合用於識別特定自然人身份，或者將其與個人信息結合使用，則在結合使用期間，這類非個人信息將被視為個人信息，除取得您授權或法律法規另有規定外，示例公司會將該類個人信息做匿名化、去標識化處理。此外，示例公司可能向合作夥伴及其他第三方分享您的信息，以實現您需要的核心功能或提供您需要的服務，例如：跨網投屏功能。"
                , "投屏技術はサンプル社(以下「サンプル社」と略称する)が提供しており、投屏機能を実現するために、サンプル社が関連情報と権限を取得することを理解し、同意している\n\n1.デバイス関連情報(例えば、IMEI、MAC、Serial、デバイス機種、オペレーティングシステム及びバージョン、クライアントバージョン、デバイス解像度、パケット名、デバイス設定、一意デバイス識別子、ハードウェア/ソフトウェア特徴情報)、デバイスの位置関連情報(例えば、IPアドレス、bluetooth情報)。\n\n2.ログ情報:サンプル社が提供するスクリーンサービスをご利用の場合、サンプル社は自動的にスクリーンサービスの詳細な利用状況を収集し、ネットワークログとして保存し、故障分析に利用する。収集されたログ情報には、スクリーンサービスの使用情報(例えば、本ソフトウェアのバージョン番号、ソフトウェアの全体的な動作状況、使用状況及び周波数など)と、ネットワークセキュリティイベントに関するログ情報(例えば、ネットワーククラッシュ、システム活動など)とを含む。\n\n「単独の機器情報、ログ情報などは、特定の自然人の身分を識別することができない情報であることに注意されたい。サンプル社すれば、これらの非個人情報を他の結合に識別特定自然人として、使用や個人情報と結合させ、は结合使用期間に、こうした非される個人情報を個人情報と見なし、おライセンス取得や法律という規定を除いては、サンプル社が严肃個人情報の匿名化、に表示化処理をしている。さらに、サンプル社は、コア機能を実現するために、または必要なサービスを提供するために、パートナーおよび他の第三者にあなたの情報を共有することができる。"
        );

        addString("KEY_lebo_uer_service_agreement", "Example User Service Agreement", "示例助手用户服务协议", "示例助手用戶服務協議", "スクリーンユーザーサービス契約");
        addString("KEY_agree_then_continue", "Agree and go ahead", "同意并继续", "同意並繼續", "同意して継続する");

        addString("KEY_tip_iphone_usb_mirror_function", "The device doesn't support iPhone USB MIRROR", "当前电视设备未开放iPhone USB镜像功能", "當前電視設備未開放iPhone USB鏡像功能", "このデバイスはIPhone USBミラーリングをサポートしていません");
        addString("KEY_tip_ding_mirror_function", "The device doesn't support DING MIRROR", "当前电视设备未开放钉钉投屏功能", "當前電視設備未開放釘釘投屏功能", "このデバイスはDINGスクリーンプロジェクションをサポートしていません");
        addString("KEY_tip_video_post_title", "The video is over, recommend more wonderful for you", "投屏内容已结束，为您推荐更多精彩", "投屏內容已結束，為您推薦更多精彩", "ビデオはもう終わりました，より多くの素晴らしいものをお勧めします");
        addString("KEY_press_ok_to_app", "Press OK to go to the app", "按OK键 前往应用", "按OK鍵 前往應用", "OKボタンを押してアプリケーションに向かう");

        addString("KEY_press_ok_to_h5", "Press OK for details", "按OK键 了解详情", "按OK鍵 瞭解詳情", "OKボタンを押して詳細を知る");
        addString("KEY_open_app_fail_tip", "Application failed to open, please open manually", "打开应用失败，请手动打开", "打開應用失敗，請手動打開", "アプリを開くのに失敗したら、手動で開いてください");
        addString("KEY_slow_mirror_network", "The current network frequency band is 2.4GHz, and the image may be jammed", "当前网络频段2.4GHz，镜像可能卡顿", "當前網絡頻段2.4GHz，鏡像可能卡頓", "現在のネットワーク周波数2.4GHzでは,ミラーリングが可能である");
        addString("KEY_network_change", "Network changed, reloading", "网络发生变化，正在重新加载", "網絡發生變化，正在重新加載", "ネットワークが変化し,再ロードされている");
        addString("KEY_disconnect_for_network_error", "Network transmission timeout, please try again", "网络传输超时,请重试", "網絡傳輸超時,請重試", "ネットワーク転送タイムアウト、再試行してください");

        addString("mirror_tip_screen_align", "During the mirroring process, you can switch the Display align", "镜像过程中,可以切换画面对齐方式", "鏡像過程中,可以切換畫面對齊方式", "ミラーリングプロセス中に、画面の配置を切り替えることができます");
        addString("mirror_screen_align", "Display align", "画面对齐", "畫面對齊", "画像の配置");
        addString("mirror_fullscreen", "Display full", "全屏显示", "全屏顯示", "フルスクリーン表示");
        addString("mirror_screen_top_align", "Top align", "顶部对齐", "頂部對齊", "上揃え");

        addString("mirror_screen_center_align", "Center align", "居中对齐", "居中對齊", "中央揃え");
        addString("mirror_screen_bottom_align", "Bottom align", "底部对齐", "底部對齊", "下揃え");

        addString("KEY_plugin_is_downloading", "The plug-in is loading. Please try again later", "插件功能正在加载，请稍后再试", "挿件功能正在加載，請稍後再試", "プラグインはインストール中ですので、後ほど試してください");
        addString("KEY_plugin_is_not_support", "This feature is not supported", "不支持此功能", "不支持此功能", "この機能はサポートされていない");
        addString("KEY_plugin_request_info", "Plug-in is being requested, please wait", "正在请求插件，请稍后", "正在請求挿件，請稍後", "プラグインを取得していますので、お待ちください");
        addString("KEY_plugin_request_fail", "Plug-in request failed", "插件请求失败", "挿件請求失敗", "插件请求失败");

        addString("KEY_restore_mirror_when_network_bad", "Current network is not good, restoring mirror...", "当前网络不佳，尝试恢复镜像…", "當前網絡不佳，正在恢復鏡像…", "現在、ネットは良くない、鏡像を回復している…");
        addString("KEY_network_error", "The network is abnormal. Please check the network and try again", "网络异常，请检查网络后重试", "網絡异常，請檢查網絡後重試", "ネットワークの異常をチェックして再試行してください");
        addString("KEY_low_memory", "The device is running out of memory and the mirror may  break off", "设备运行内存不足，镜像可能中断", "設備運行記憶體不足，鏡像可能中斷", "機器の実行メモリが不足し,ミラーリングが中断する可能性がある");
        addString("KEY_video_format_not_support", "The video format is not supported", "不支持该视频格式", "不支持該視頻格式", "ビデオフォーマットはサポートされていません");

        addString("play_player_feedback", "common problem", "常见问题", "常見問題", "一般的な問題");

        addString("KEY_video_player_system", "System player", "系统播放器", "系統播放器", "システムプレーヤー");
        addString("KEY_video_player_lebo_soft_decode", "Example soft player", "示例播放器软解", "示例播放器軟解", "ソフトプレーヤー");
        addString("KEY_video_player_lebo_hard_decode", "Example hard player", "示例播放器硬解", "示例播放器硬解", "ハードソリューションプレーヤー");
        addString("KEY_video_player_resolution", "Video resolution", "清晰度", "清晰度", "ビデオ解像度");
        addString("play_error_url_timeout", "The url is invalid, please cast again", "播放地址已失效，请重新获取后再次投屏", "播放地址已失效，請重新獲取後再次投屏", "再生アドレスが無効になっていますので、再取得して再度画面に映してください");
        addString("help_and_advise", "help and feedback", "帮助与反馈", "幫助與反饋", "ヘルプとフィードバック");
        addString("player_audio_track", "audio track", "音轨", "音軌", "サウンドトラック");
        addString("temp_forbid_preemp", "Preemption is not allowed. Please try again after this cast.", "当前不允许抢占投屏，请在本次投屏结束后重试", "當前不允許搶占投屏，請在本次投屏結束後重試", "当面はスクリーンを先取りすることを許さないので,今回スクリーンを投げ終わった後にもう一度試してください");
        addString("license_check_error", "Check license fail", "授权校验失败", "授權校驗失敗", "授権に失敗する");

    }

    /**
     * Stores the string of the language whose map is currently selected.
     */
    private void addString(String key, String enStr, String zhStr, String zhhkStr, String jpStr) {
        // Picks the text by the identity of mMap. The catch covers ConcurrentHashMap.put rejecting
        // a null key or value.
        try {
            if (mMap == zhMap) {
                zhMap.put(key, zhStr);
            } else if (mMap == enMap) {
                enMap.put(key, enStr);
            } else if (mMap == zhhkMap) {
                zhhkMap.put(key, zhhkStr);
            } else if (mMap == jaMap) {
                jaMap.put(key, jpStr);
            } else {
                // Reached when mMap is null or points at a map other than the four. Nothing is
                // stored, and only an error is logged.
                SinkLog.e("Resource", "no crash, addString invalid string map, never should be here");
            }
        } catch (Exception e) {
            SinkLog.w("Resource", "addString failed", e);
        }
    }

    /**
     * Registers the images of the given asset folder in the map, asynchronously.
     */
    private void initMap(String floderName, Map<String, String> map) {
        // A null folder name is ignored. The listing and puts run on a task queued with
        // AsyncManager, so a later init that clears the maps also erases these entries until its
        // own tasks run.
        if (floderName != null) {
            final Runnable resourceRunnable = new Runnable() {
                @Override
                public void run() {
                    String[] files;
                    try {
                        // This local array shadows the field files and holds the names inside one
                        // language folder.
                        files = assets.list(floderName);
                        if (files != null && files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                String file = files[i];
                                // Only names ending in one of the six image extensions are
                                // registered; other files in the folder are skipped.
                                if (isImage(file)) {
                                    // For en/pause.png the key becomes IMG_pause, and the value is
                                    // the prefix joined with hpplay/en and pause.png.
                                    // getLocalImageBitmap cuts that prefix off again.
                                    map.put("IMG_" + getSimpleFileName(file), ContextPath.jointPath("file:///android_asset", floderName, file));
                                }
                            }
                        }
                    } catch (Exception e) {
                        SinkLog.w("Resource", e);
                    }
                }
            };
            AsyncManager.getInstance().exeRunnable(resourceRunnable, null);
        }
    }

    private String getSimpleFileName(String path) {
        // Cuts at the last dot, which isImage guarantees exists for every name that reaches here.
        // A name such as bubble.9.png therefore yields bubble.9 and the key IMG_bubble.9; an empty
        // path gives "".
        return TextUtils.isEmpty(path) ? "" : path.substring(0, path.lastIndexOf('.'));
    }

    /**
     * The suffix check is case-sensitive, so PAUSE.PNG is not treated as an image and is never
     * registered.
     */
    private boolean isImage(String path) {
        return !TextUtils.isEmpty(path) && (path.endsWith(".png")
                || path.endsWith(".jpg")
                || path.endsWith(".jpeg")
                || path.endsWith(".webp")
                || path.endsWith(".gif")
                || path.endsWith(".bmp"));
    }

    /**
     * Walks the key set and reads each value back with get, logging one line per entry. Iterating
     * a ConcurrentHashMap this way does not throw if the map changes during the walk.
     */
    private void printMap(Map map) {
        Iterator it = map.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            SinkLog.i("Resource", "printMap " + key + " = " + map.get(key));
        }
    }
}
