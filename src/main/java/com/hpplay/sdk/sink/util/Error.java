/*
 * Defines string error codes built by concatenating a four-character platform prefix, a
 * two-character module code and a three-digit suffix, so each code is nine characters. For
 * example, VIDEO_FAILED is "1001" + "03" + "001", giving "100103001". ErrorFormat returns these
 * constants when it translates mirror player codes and media player what/extra pairs.
 */
package com.hpplay.sdk.sink.util;

/**
 * 错误码文件
 */
public class Error {
    /**
     * Shared first four characters of every code in this class.
     */
    public static final String PLATFORM = "1001";

    /**
     * Module codes form characters five and six of each error code.
     */
    public static final String MODULE_ADAPTER = "01";//适配模块
    public static final String MODULE_MIRROR = "02";//镜像推送模块
    public static final String MODULE_PUSH = "03";//流推送模块
    public static final String MODULE_AD = "04";//广告模块
    public static final String MODULE_YIM = "05";//聊天
    public static final String MODULE_SERVER = "06";//搜索模块

    //音频、图片、视频与幻灯片相关错误码
    public static final String AUDIO_FAILED = PLATFORM + MODULE_MIRROR + "100";//音频接口请求失败
    /**
     * Push-module codes whose suffix starts at 100 for audio and 200 for photos, so they stay
     * apart from the 0xx video codes and 3xx player codes in the same module.
     */
    public static final String MUSIC_FAILED = PLATFORM + MODULE_PUSH + "100";//音频接口失败（点播）
    public static final String MUSIC_TIMEOUT = PLATFORM + MODULE_PUSH + "101";//音频接口超时（点播）
    public static final String PHOTO_FAILED = PLATFORM + MODULE_PUSH + "200";//图片接口服务失败（点播）
    /**
     * ErrorFormat.formatVideoError returns this when the player's what value matches none of its
     * cases.
     */
    public static final String VIDEO_FAILED = PLATFORM + MODULE_PUSH + "001";//视频接口服务失败（点播）
    public static final String VIDEO_TIMEOUT = PLATFORM + MODULE_PUSH + "002";//视频接口服务超时（点播）
    /**
     * Chosen by ErrorFormat.formatVideoError for a what value of 1003.
     */
    public static final String VIDEO_NOT_SUPPORT = PLATFORM + MODULE_PUSH + "003";//视频接口点播不支持
    public static final String SLIDE_FAILED = PLATFORM + MODULE_MIRROR + "200";//幻灯片接口失败（点播）

    //服务相关错误码(06)
    public static final String SERVER_SEARCH_LELINK_FAILED = PLATFORM + MODULE_SERVER + "001";//虹吸模块扫码失败
    /**
     * Server-module codes run from 001 to 008, one per discovery or connection service.
     */
    public static final String SERVER_SEARCH_DLNA_FAILED = PLATFORM + MODULE_SERVER + "002";//DLAN模块扫码失败
    public static final String LELINK_SERVICE_FAILED = PLATFORM + MODULE_SERVER + "003";//虹吸服务开启失败
    public static final String DING_SERVICE_FAILED = PLATFORM + MODULE_SERVER + "004";//叮声验证服务开启失败
    public static final String BLE_SERVICE_FAILED = PLATFORM + MODULE_SERVER + "005";//BLE服务开启失败
    public static final String SONIC_SERVICE_FAILED = PLATFORM + MODULE_SERVER + "006";//声波服务开启失败
    public static final String PINCODE_SERVICE_FAILED = PLATFORM + MODULE_SERVER + "007";//PINCODE服务开启失败
    public static final String QRCODE_SERVICE_FAILED = PLATFORM + MODULE_SERVER + "008";//二维码服务开启失败

    //镜像模块的错误码(02)
    public static final String MIRROR_FAILED = PLATFORM + MODULE_MIRROR + "001";//镜像请求失败
    /**
     * ErrorFormat.formatMirrorError falls back to this code when the SDK level is below 16, and to
     * the next one when it is below 19.
     */
    public static final String MIRROR_UNSUPPORTED_16 = PLATFORM + MODULE_MIRROR + "002";//不支持的版本 Android 4.1
    public static final String MIRROR_UNSUPPORTED_19 = PLATFORM + MODULE_MIRROR + "003";//不支持的版本 Android 4.4
    public static final String MIRROR_CODEC_DECODE_FAILED = PLATFORM + MODULE_MIRROR + "004";//解码失败
    public static final String MIRROR_TIMEOUT = PLATFORM + MODULE_MIRROR + "005";//镜像超时
    /**
     * Codec failure codes occupy suffixes 021 to 029; ErrorFormat maps the matching MirrorPlayer
     * constants to each of them.
     */
    public static final String MIRROR_CODEC_CREATE_FAILED = PLATFORM + MODULE_MIRROR + "021";//镜像解码器创建失败
    public static final String MIRROR_CODEC_FORMAT_FAILED = PLATFORM + MODULE_MIRROR + "022";//解码器解码格式失败
    /**
     * Deprecated codes are still returned by ErrorFormat.formatMirrorError when MirrorPlayer
     * reports the matching value.
     */
    @Deprecated
    public static final String MIRROR_CODEC_SOFT_GOOGLE = PLATFORM + MODULE_MIRROR + "023";//谷歌软解
    public static final String MIRROR_CODEC_CONFIGURE_FAILED = PLATFORM + MODULE_MIRROR + "024";//镜像解码器配置失败
    public static final String MIRROR_CODEC_START_FAILED = PLATFORM + MODULE_MIRROR + "025";//镜像解码器启动失败
    @Deprecated
    public static final String MIRROR_CODEC_FIRSTOPT_FAILED = PLATFORM + MODULE_MIRROR + "026";//首个视频帧处理前超时
    @Deprecated
    public static final String MIRROR_CODEC_INPUT_FAILED = PLATFORM + MODULE_MIRROR + "027";//输入buffer失败
    @Deprecated
    public static final String MIRROR_CODEC_OUTPUT_FAILED = PLATFORM + MODULE_MIRROR + "028";//输出buffer失败
    @Deprecated
    public static final String ERROR_FRAME_ACQUIRE_FAILED = PLATFORM + MODULE_MIRROR + "029";//有帧数异常过多
    /**
     * AudioTrack failure codes occupy suffixes 041 to 044.
     */
    public static final String MIRROR_AUDIOTRACK_ENV_FAILED = PLATFORM + MODULE_MIRROR + "041";//AudioTrack环境没设置好
    public static final String MIRROR_AUDIOTRACK_CREATE_FAILED = PLATFORM + MODULE_MIRROR + "042";//AudioTrack创建失败
    public static final String MIRROR_AUDIOTRACK_PLAY_FAILED = PLATFORM + MODULE_MIRROR + "043";//AudioTrack开启恢复play失败
    @Deprecated
    public static final String MIRROR_AUDIOTRACK_BUFFER_FAILED = PLATFORM + MODULE_MIRROR + "044";//AudioTrack buffer失败
    @Deprecated
    public static final String MIRROR_HISILIB_LOAD_FAILED = PLATFORM + MODULE_MIRROR + "061";//海思lib库加载失败
    @Deprecated
    public static final String MIRROR_HISI_SPS_FAILED = PLATFORM + MODULE_MIRROR + "062";//海思关联SPS和PPS失败
    @Deprecated
    public static final String ERROR_HISI_PLAY_FAILED = PLATFORM + MODULE_MIRROR + "063";//海思解码图像输出失败
    @Deprecated
    public static final String MIRROR_ALLWINNERLIB_LOAD_FAILED = PLATFORM + MODULE_MIRROR + "081";//全志lib库加载失败
    @Deprecated
    public static final String MIRROR_ALLWINNER_SPS_FAILED = PLATFORM + MODULE_MIRROR + "082";//全志关联SPS和PPS失败

    /* 播放器的错误码(03)
     * 播放器错误码沿用Android异常定义与IJK命名(详见 ErrorFormat) */
    public static final String ERROR_UNKNOWN = PLATFORM + MODULE_PUSH + "301";//对应异常【1】
    /**
     * Player codes use suffixes 300 to 316; the number in each trailing comment is the what value
     * that ErrorFormat.formatVideoError maps to that code.
     */
    public static final String ERROR_SERVER_DIED = PLATFORM + MODULE_PUSH + "302";//对应异常【100】
    public static final String ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = PLATFORM + MODULE_PUSH + "303";//对应异常【200】
    /**
     * Fallback chosen by ErrorFormat.getIJKErrorByExtra when what is -10000 and extra is outside 0
     * to 8.
     */
    public static final String ERROR_IJK_PLAYER = PLATFORM + MODULE_PUSH + "300";//对应异常【-10000】 IJK兜底异常
    /**
     * Extra values 0 to 8 map to suffixes 308 to 316 in order. Example: extra 5 gives suffix 313,
     * which is MEDIA_ERROR_EXTRA_NOT_STREAM.
     */
    public static final String MEDIA_ERROR_EXTRA_SUCCESS = PLATFORM + MODULE_PUSH + "308";//对应异常【ijk】0
    public static final String MEDIA_ERROR_EXTRA_CREATE_MUTEX = PLATFORM + MODULE_PUSH + "309";//对应异常【ijk】1
    public static final String MEDIA_ERROR_EXTRA_CREATE_CONTEXT = PLATFORM + MODULE_PUSH + "310";//对应异常【ijk】2
    public static final String MEDIA_ERROR_EXTRA_OPEN_FILE = PLATFORM + MODULE_PUSH + "311";//对应异常【ijk】3
    public static final String MEDIA_ERROR_EXTRA_FIND_STREAM = PLATFORM + MODULE_PUSH + "312";//对应异常【ijk】4
    public static final String MEDIA_ERROR_EXTRA_NOT_STREAM = PLATFORM + MODULE_PUSH + "313";//对应异常【ijk】5
    public static final String MEDIA_ERROR_EXTRA_GET_COVER = PLATFORM + MODULE_PUSH + "314";//对应异常【ijk】6
    public static final String MEDIA_ERROR_EXTRA_GET_FRAME = PLATFORM + MODULE_PUSH + "315";//对应异常【ijk】7
    public static final String MEDIA_ERROR_EXTRA_ABORT = PLATFORM + MODULE_PUSH + "316";//对应异常【ijk】8
    /**
     * Suffixes 304 to 307 follow the 301 to 303 group, so the numbering does not follow the order
     * of the what values.
     */
    public static final String ERROR_IO = PLATFORM + MODULE_PUSH + "304";//对应异常【-1004】
    public static final String ERROR_MALFORMED = PLATFORM + MODULE_PUSH + "305";//对应异常【-1007】
    public static final String ERROR_UNSUPPORTED = PLATFORM + MODULE_PUSH + "306";//对应异常【-1010】
    public static final String ERROR_TIMED_OUT = PLATFORM + MODULE_PUSH + "307";//对应异常【-110】


    //---------------------------YIM相关-------------------------------
    public static final String YIM_INIT_SO_INVALID = PLATFORM + MODULE_YIM + "001";
    /**
     * The chat module's initialization codes occupy suffixes 001 to 004.
     */
    public static final String YIM_INIT_SO_LOAD_FAILED = PLATFORM + MODULE_YIM + "002";
    public static final String YIM_INIT_PARAMETER_INVALID = PLATFORM + MODULE_YIM + "003";
    public static final String YIM_INIT_FAILED = PLATFORM + MODULE_YIM + "004";

    /**
     * The class only exposes static constants; an instance holds no state.
     */
    public Error() {
    }
}
