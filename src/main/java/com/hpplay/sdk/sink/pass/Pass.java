/*
 * Holds the constants of the pass-through protocol that Creator uses to build frames. These are
 * the markers that wrap each JSON part of a frame, the manifest type numbers with their versions,
 * the handler values for a header, and error codes. It also builds SM_PASS_THROUGH, the list of
 * manifest,version pairs this sink declares it supports. Some entries in that list are included
 * only when a feature check passes at the time Pass is initialized.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.adapter.ConfigControl;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

@SuppressWarnings("unused")
public class Pass {
    /**
     * Creator wraps both the header JSON and the body JSON between these two markers, so any code
     * that splits frames apart has to use exactly these strings.
     */
    public static final String PLACEHOLDER_START = "L[[[[[";
    public static final String PLACEHOLDER_END = "]]]]]L";
    /**
     * In SM_PASS_THROUGH, SPLIT_VER sits between a manifest type and its version, and SPLIT_TYPE
     * ends each pair.
     */
    private static final String SPLIT_VER = ",";
    private static final String SPLIT_TYPE = ";";

    /**
     * Manifest type numbers go into DescribeBean.manifestType. Each one listed in SM_PASS_THROUGH
     * is paired with a VER_ constant, and -1 is the error-info manifest.
     */
    public static final int MANIFEST_ERROR_INFO = -1;
    public static final int MANIFEST_PLAYER_INfO = 1;
    public static final int MANIFEST_MEDIA_ASSET = 2;
    public static final int MANIFEST_HARASS = 3;
    public static final int MANIFEST_CONNECT = 4;
    public static final int MANIFEST_DANMAKU_PROPERTY = 5;
    public static final int MANIFEST_DANMAKU = 6;
    public static final int MANIFEST_STAFF = 7;
    public static final int MANIFEST_PIN_DETAIL = 8;
    public static final int MANIFEST_MULTI_MIRROR_STATE = 9;
    public static final int MANIFEST_MULTI_MIRROR_DEVICE_INFO = 10;
    public static final int MANIFEST_REVERSECONTROL = 11;
    public static final int MANIFEST_MIME_RATE = 12;
    public static final int MANIFEST_MIRROR_FIX = 13;
    public static final int MANIFEST_DECODER = 14;
    public static final int MANIFEST_RATE_QUERY = 15;
    public static final int MANIFEST_RATE_QUERY_REPLY = 16;
    public static final int MANIFEST_AUDIO_SECRET = 17;
    public static final int MANIFEST_AUDIO_SECRET_STATUS = 18;
    public static final int MANIFEST_AUDIO_SECRET_STOP = 19;
    /**
     * Still listed in SM_PASS_THROUGH by getCloudMirror when its feature check passes.
     */
    @Deprecated
    public static final int MANIFEST_MIRROR_ROOM = 20;
    /**
     * Despite its MANIFEST_ prefix this is a version, and getCloudMirror pairs it with
     * MANIFEST_MIRROR_ROOM.
     */
    public static final int MANIFEST_MIRROR_ROOM_VER = 1;
    public static final int MANIFEST_DATA_REPORT = 21;
    public static final int MANIFEST_ENTERPRISE_RIGHT_QUERY = 22;
    public static final int MANIFEST_ENTERPRISE_RIGHT_UPDATE = 23;
    public static final int MANIFEST_FLOAT_MIRROR = 24;
    public static final int MANIFEST_FLOAT_MIRROR_ACTION = 25;
    public static final int MANIFEST_PAUSE_MIRROR_ACTION = 26;
    public static final int MANIFEST_PC_EVENT_ACTION = 27;
    public static final int MANIFEST_REVERSEREMOTE_REGIST = 28;
    public static final int MANIFEST_REVERSEREMOTE_EVENT = 29;
    public static final int MANIFEST_SHORT_VIDEO_LIST_EVENT = 30;
    public static final int MANIFEST_REVERSECONTROL_REGIST = 31;
    public static final int MANIFEST_MICRO_APP = 33;
    public static final int MANIFEST_MICRO_APP_PASS = 34;
    public static final int MANIFEST_MICRO_STOP = 35;
    public static final int MANIFEST_TEMP_RESTRICT = 36;
    public static final int MANIFEST_RATE_UPDATE = 37;
    /**
     * getPassLeboMessage and getPassThirdMessage in Creator build frames under these two
     * manifests.
     */
    public static final int MANIFEST_PASS_LEBO = 100;
    public static final int MANIFEST_PASS_THIRD = 10000;

    /**
     * VER_DESCRIBE is the version of the header itself, and each other VER_ constant pairs with
     * the MANIFEST_ of the same name. Raising one changes both the frames Creator sends and the
     * SM_PASS_THROUGH pair.
     */
    public static final int VER_DESCRIBE = 1;
    public static final int VER_PLAYER_INfO = 3;
    public static final int VER_MEDIA_ASSET = 1;
    public static final int VER_HARASS = 2;
    public static final int VER_CONNECT = 7;
    public static final int VER_DANMAKU_PROPERTY = 1;
    public static final int VER_DANMAKU = 1;
    public static final int VER_STAFF = 1;
    public static final int VER_PIN_DETAIL = 1;
    public static final int VER_MULTI_MIRROR_STATE = 1;
    public static final int VER_MULTI_MIRROR_DEVICE_INFO = 1;
    public static final int VER_ERROR_INFO = 1;
    public static final int VER_PASS_LEBO = 1;
    public static final int VER_PASS_THIRD = 1;
    public static final int VER_MIRROR_FIX = 1;
    public static final int VER_DATA_REPORT = 1;
    public static final int VER_DECODER = 1;
    public static final int VER_MIME_RATE = 1;
    public static final int VER_RATE_QUERY = 1;
    public static final int VER_RATE_QUERY_REPLY = 1;
    public static final int VER_ENTERPRISE_RIGHT_QUERY = 1;
    public static final int VER_ENTERPRISE_RIGHT_UPDATE = 1;
    public static final int VER_PASS_REVERSECONTROL = 1;
    public static final int VER_AUDIO_SECRET = 1;
    public static final int VER_AUDIO_SECRET_STATUS = 1;
    public static final int VER_AUDIO_SECRET_STOP = 1;
    public static final int VER_FLOAT_MIRROR = 1;
    public static final int VER_FLOAT_MIRROR_ACTION = 1;
    public static final int VER_PAUSE_MIRROR_ACTION = 1;
    public static final int VER_PC_EVENT_ACTION = 1;
    public static final int VER_PASS_REVERSEREMOTE_REGIST = 1;
    public static final int VER_PASS_REVERSEREMOTE_EVENT = 1;
    public static final int VER_PASS_SHORT_VIDEO_LIST_EVENT = 1;
    public static final int VER_REVERSECONTROL_REGIST = 1;
    public static final int VER_RATE_UPDATE = 1;
    public static final int VER_MICRO_APP = 1;
    public static final int VER_MICRO_APP_PASS = 1;
    public static final int VER_TEMP_RESTRICT = 1;
    public static final int VER_MICRO_STOP = 1;


    /**
     * Stored in DescribeBean.handler. Creator marks most frames HANDLER_SDK and the
     * enterprise-right reply HANDLER_APP, while pass-through frames copy the handler from the
     * incoming request.
     */
    public static final int HANDLER_APP = 1;
    public static final int HANDLER_SDK = 2;

    public static final int PASS_THROUGH_LOCAL = 1;
    public static final int PASS_THROUGH_NET = 2;

    public static final int MEDIA_VIDEO = 0;
    public static final int MEDIA_VIDEO_SHORT = 1;
    public static final int MEDIA_VIDEO_LIVE = 2;

    public static final int ERROR_NONSUPPORT = 1;       // 不支持当前消息
    public static final int ERROR_PARSER = 2;           // 消息解析失败
    public static final int ERROR_MISS_PARAMETER = 3;   // 缺失参数
    public static final int ERROR_APPID = 4;            // 非法请求
    public static final int ERROR_WRONG_PARAMETER = 5;  // 错误的参数

    /**
     * Built once when Pass is initialized, as type, comma, version, semicolon for each pair, so it
     * begins "-1,1;1,3;2,1;3,2;4,7;". Because it is a static final field, the three helper checks
     * run only at that moment, and later feature changes do not alter it. Every segment, including
     * the optional ones, ends with SPLIT_TYPE, so the segments concatenate into valid pairs
     * whatever is left out. A new manifest has to be added here with its version to appear in the
     * list.
     */
    public static final String SM_PASS_THROUGH

            = MANIFEST_ERROR_INFO + SPLIT_VER + VER_ERROR_INFO + SPLIT_TYPE
            + MANIFEST_PLAYER_INfO + SPLIT_VER + VER_PLAYER_INfO + SPLIT_TYPE
            + MANIFEST_MEDIA_ASSET + SPLIT_VER + VER_MEDIA_ASSET + SPLIT_TYPE
            + MANIFEST_HARASS + SPLIT_VER + VER_HARASS + SPLIT_TYPE
            + MANIFEST_CONNECT + SPLIT_VER + VER_CONNECT + SPLIT_TYPE
            + MANIFEST_DANMAKU_PROPERTY + SPLIT_VER + VER_DANMAKU_PROPERTY + SPLIT_TYPE
            + MANIFEST_DANMAKU + SPLIT_VER + VER_DANMAKU + SPLIT_TYPE
            + MANIFEST_STAFF + SPLIT_VER + VER_STAFF + SPLIT_TYPE
            + MANIFEST_PIN_DETAIL + SPLIT_VER + VER_PIN_DETAIL + SPLIT_TYPE

            + getSupportMultiMirrorSM()

            + MANIFEST_REVERSECONTROL + SPLIT_VER + VER_PASS_REVERSECONTROL + SPLIT_TYPE
            + MANIFEST_MIME_RATE + SPLIT_VER + VER_MIME_RATE + SPLIT_TYPE
            + MANIFEST_MIRROR_FIX + SPLIT_VER + VER_MIRROR_FIX + SPLIT_TYPE
            + MANIFEST_DECODER + SPLIT_VER + VER_DECODER + SPLIT_TYPE
            + MANIFEST_RATE_QUERY + SPLIT_VER + VER_RATE_QUERY + SPLIT_TYPE
            + MANIFEST_RATE_QUERY_REPLY + SPLIT_VER + VER_RATE_QUERY_REPLY + SPLIT_TYPE

            + getAudioSecretSM()

            + getCloudMirror()

            + MANIFEST_DATA_REPORT + SPLIT_VER + VER_DATA_REPORT + SPLIT_TYPE
            + MANIFEST_ENTERPRISE_RIGHT_QUERY + SPLIT_VER + VER_ENTERPRISE_RIGHT_QUERY + SPLIT_TYPE
            + MANIFEST_ENTERPRISE_RIGHT_UPDATE + SPLIT_VER + VER_ENTERPRISE_RIGHT_UPDATE + SPLIT_TYPE
            + MANIFEST_FLOAT_MIRROR + SPLIT_VER + VER_FLOAT_MIRROR + SPLIT_TYPE
            + MANIFEST_FLOAT_MIRROR_ACTION + SPLIT_VER + VER_FLOAT_MIRROR_ACTION + SPLIT_TYPE
            + MANIFEST_PASS_LEBO + SPLIT_VER + VER_PASS_LEBO + SPLIT_TYPE
            + MANIFEST_PASS_THIRD + SPLIT_VER + VER_PASS_THIRD + SPLIT_TYPE
            + MANIFEST_PAUSE_MIRROR_ACTION + SPLIT_VER + VER_PAUSE_MIRROR_ACTION + SPLIT_TYPE
            + MANIFEST_PC_EVENT_ACTION + SPLIT_VER + VER_PC_EVENT_ACTION + SPLIT_TYPE
            + MANIFEST_REVERSEREMOTE_REGIST + SPLIT_VER + VER_PASS_REVERSEREMOTE_REGIST + SPLIT_TYPE
            + MANIFEST_REVERSEREMOTE_EVENT + SPLIT_VER + VER_PASS_REVERSEREMOTE_EVENT + SPLIT_TYPE
            + MANIFEST_SHORT_VIDEO_LIST_EVENT + SPLIT_VER + VER_PASS_SHORT_VIDEO_LIST_EVENT + SPLIT_TYPE
            + MANIFEST_REVERSECONTROL_REGIST + SPLIT_VER + VER_REVERSECONTROL_REGIST + SPLIT_TYPE


            + MANIFEST_MICRO_APP + SPLIT_VER + VER_MICRO_APP + SPLIT_TYPE
            + MANIFEST_MICRO_APP_PASS + SPLIT_VER + VER_MICRO_APP_PASS + SPLIT_TYPE
            + MANIFEST_MICRO_STOP + SPLIT_VER + VER_MICRO_STOP + SPLIT_TYPE
            + MANIFEST_TEMP_RESTRICT + SPLIT_VER + VER_TEMP_RESTRICT + SPLIT_TYPE
            + MANIFEST_RATE_UPDATE + SPLIT_VER + VER_RATE_UPDATE + SPLIT_TYPE;

    /**
     * Adds the multi-mirror state and device-info pairs, "9,1;10,1;", only when ConfigControl
     * reports the feature; otherwise it returns "" and adds nothing. The result is logged.
     */
    private static String getSupportMultiMirrorSM() {
        boolean isMultiMirror = ConfigControl.getInstance().hasFeature(393268);
        SinkLog.i("Pass", "getSupportMultiMirrorSM isMultiMirror:" + isMultiMirror);
        return isMultiMirror ? MANIFEST_MULTI_MIRROR_STATE + SPLIT_VER + VER_MULTI_MIRROR_STATE + SPLIT_TYPE
                + MANIFEST_MULTI_MIRROR_DEVICE_INFO + SPLIT_VER + VER_MULTI_MIRROR_DEVICE_INFO + SPLIT_TYPE : "";
    }

    /**
     * Adds the three audio pairs, "17,1;18,1;19,1;", when BuFeature allows it; otherwise it adds
     * nothing.
     */
    private static String getAudioSecretSM() {
        return BuFeature.isSupportAudioSecret() ? MANIFEST_AUDIO_SECRET + SPLIT_VER + VER_AUDIO_SECRET + SPLIT_TYPE
                + MANIFEST_AUDIO_SECRET_STATUS + SPLIT_VER + VER_AUDIO_SECRET_STATUS + SPLIT_TYPE
                + MANIFEST_AUDIO_SECRET_STOP + SPLIT_VER + VER_AUDIO_SECRET_STOP + SPLIT_TYPE : "";
    }

    /**
     * Adds "20,1;", the mirror-room manifest with MANIFEST_MIRROR_ROOM_VER as its version, when
     * the BuFeature check passes; otherwise it adds nothing.
     */
    private static String getCloudMirror() {
        return BuFeature.isSupportYoume() ? MANIFEST_MIRROR_ROOM + SPLIT_VER + MANIFEST_MIRROR_ROOM_VER + SPLIT_TYPE : "";
    }
}
