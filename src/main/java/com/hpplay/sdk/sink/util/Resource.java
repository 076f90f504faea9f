package com.hpplay.sdk.sink.util;

/**
 * Every field is a compile-time String constant, so the compiler copies its value into each class
 * that uses it. Changing a value only reaches callers once they are recompiled as well. The value,
 * not the field name, is what identifies the resource, so a field can be renamed without touching
 * the entry it points to.
 */
public class Resource {
    /****************************************图片资源 String******************************************/
    public static final String IMG_meeting_bg = "meeting_bg";//投屏无法播时显示此图片。
    /**
     * Image values drop the IMG_ prefix of the field name and carry no file extension. The prefix
     * only groups the fields, so don't add it to a value.
     */
    public static final String IMG_meeting_tip = "meeting_tip";//视频播放过程中沉浸式投屏背景。
    public static final String IMG_meeting_reject = "meeting_reject";//沉浸式投屏拒绝图标。
    public static final String IMG_meeting_answer = "meeting_answer";//沉浸式投屏接受图标。
    public static final String IMG_meeting_app_logo = "meeting_app_logo";//应用图标
    public static final String IMG_meeting_key_left = "meeting_key_left";// 分辨率，播放设置等设置页面左切换按钮
    public static final String IMG_meeting_key_right = "meeting_key_right";// 分辨率，播放设置等设置页面右切换按钮
    public static final String IMG_meeting_default_icon = "meeting_default_icon";// 设置默认图标
    /**
     * The field names say mic, but the values use "voice". Keep the values as written so the mic
     * on and off images still resolve, and likewise on the next line.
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
     * The field says "control" while the value says "controller", here and on the next line. Only
     * the value has to match the stored image name.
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
    public static final String KEY_reject_once = "reject_once";// 单次拒绝
    public static final String KEY_black_enter = "black_enter"; //添加黑名单成功
    public static final String KEY_black_reject = "black_reject"; //添加黑名单拒绝
    public static final String KEY_black_try_connect = "black_try_connect"; //黑名单设备尝试连接
    public static final String KEY_list_tip = "list_tip"; //拒绝白名单
    public static final String KEY_list_no_tip = "list_no_tip";//不再提示
    public static final String KEY_list_reject = "list_reject";//拒绝该设备的操作
    public static final String KEY_see_more = "see_more";//查看更多
    /**
     * String keys follow no single pattern. Some values are bare words such as "cancel", others
     * start with "KEY_" such as this one. The prefix is part of the key, and Java string
     * comparison is case sensitive, so a prefix can't be added or stripped across the board.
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
    /**
     * As the note shows, this text holds one %d placeholder, so it must be formatted with exactly
     * one integer.
     */
    public static final String KEY_remain_ex_time = "remain_ex_time";//还可以免费试用%d 次
    public static final String KEY_buy_vip_by_ok = "buy_vip_by_ok";//购买高级版
    public static final String KEY_sign_in_now = "sign_in_now";
    public static final String KEY_have_a_taste = "have_a_taste";
    public static final String KEY_enter_short_video = "enter_short_video";//进入
    /**
     * This text holds one %s placeholder, so it must be formatted with one string argument, as
     * must the next key.
     */
    public static final String KEY_source_device_is_mirroring = "source_device_is_mirroring";//%s 正在投屏当前设备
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
    /**
     * This key and KEY_reject share the same note but are separate entries. Merging them would
     * change which text each caller gets.
     */
    public static final String KEY_refuse = "refuse";//拒绝
    public static final String KEY_ijk_decode_failed = "ijk_decode_failed";//请切换软解
    /**
     * The value reads "KEY_press_ok_to_h5", without the "_key" that the field name has. This key
     * and the next share the same note but stay distinct values.
     */
    public static final String KEY_press_ok_key_to_h5 = "KEY_press_ok_to_h5";//您处于 投屏模式 请按压确认键操作
    public static final String KEY_press_ok_key_to_app = "KEY_press_ok_to_app";//您处于 投屏模式 请按压确认键操作
    /**
     * The value is "all_interim", which does not spell out the field name. It must stay as written
     * to find its entry.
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
     * The field says display, but the value sits under the mirror_ prefix. Look it up by the
     * value.
     */
    public static final String KEY_display_fullscreen = "mirror_fullscreen";//全屏
    public static final String KEY_mirror_fenbianlv = "mirror_fenbianlv";//分辨率
    public static final String KEY_mirror_zuidazhenlv = "mirror_zuidazhenlv";//最大帧率
    public static final String KEY_mirror_reset = "mirror_reset";//还原画质
    public static final String KEY_mirror_reset_open = "mirror_reset_open";//开启分辨率
    public static final String KEY_mirror_reset_close = "mirror_reset_close";//关闭分辨率
    public static final String KEY_mirror_pin = "mirror_pin";//投屏码
    /**
     * The value ends in "shows", unlike its "dismiss" counterpart on the next line. Keep the
     * trailing "s".
     */
    public static final String KEY_mirror_pin_show = "mirror_pin_shows";//显示投屏码
    public static final String KEY_mirror_pin_dismiss = "mirror_pin_dismiss";//隐藏投屏码
    /**
     * This is only the key of the text mentioning ten seconds. The hiding delay itself is not set
     * here.
     */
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
     * The value reads "mirror_play_unsupport", with "play" in the middle, which differs from the
     * field name.
     */
    public static final String KEY_mirror_unsupport = "mirror_play_unsupport";
    public static final String KEY_non_vip_free_device = "non_vip_free_device";
    public static final String KEY_slow_mirror_network = "KEY_slow_mirror_network";// 镜像网速差，质量过低
    public static final String KEY_set_rate_tip = "set_rate_tip";// 网络不佳，降低帧率
    public static final String KEY_de_weak_30 = "de_weak_30";
    public static final String KEY_de_weak_60 = "de_weak_60";

    /**
     * These surface keys store their values under a "surface_" prefix that the field names on the
     * next two lines leave out.
     */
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
     * These values start with "play_player_" while the field names start with "player_". The
     * values are what the lookup uses.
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
     * This value and the next are lowercase "key_", unlike the uppercase "KEY_network_error"
     * above. They are different keys, because the case of a string key matters.
     */
    public static final String KEY_NET_ERR = "key_net_error";
    public static final String KEY_WIRED_NET = "key_wired_net";
    public static final String KEY_low_memory = "KEY_low_memory";//内存不足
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
}
