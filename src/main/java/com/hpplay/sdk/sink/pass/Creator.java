/*
 * Builds the framed text messages the sink sends over the cast pass-through protocol. Each public
 * builder asks getDescribeBean for a header holding a manifest type and version from Pass, a
 * handler and the session user ID. Some builders then overwrite the header id with a caller's
 * message ID. The header JSON and the body JSON are each wrapped between Pass.PLACEHOLDER_START
 * and Pass.PLACEHOLDER_END and joined into one string. Builders that check their bean log a
 * warning and return null when it is null, while getMicroPassMessage returns an empty string if
 * building throws.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

import com.hpplay.sdk.sink.pass.bean.AudioSecretStatusBean;
import com.hpplay.sdk.sink.pass.bean.AudioSecretStopBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.HarassBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorControlBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.PCEventBean;
import com.hpplay.sdk.sink.pass.bean.PassDecoderBean;
import com.hpplay.sdk.sink.pass.bean.PassLeboBean;
import com.hpplay.sdk.sink.pass.bean.PassThirdBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.RemoteControlEventBean;
import com.hpplay.sdk.sink.pass.bean.ReverseControlBean;
import com.hpplay.sdk.sink.rights.bean.EnterpriseRightBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Creator {
    private static final String TAG = "Creator";

    /**
     * 投屏协议发送错误消息
     */
    public static String getErrorMessage(Context context, String castSessionID, String msgID, ErrorBean msgBean) {
        // A null body gives null instead of a frame, so callers have to check the result before
        // sending it.
        if (msgBean == null) {
            SinkLog.w(TAG, "getErrorMessage invalid input");
            return null;
        }
        // The error header takes its manifest version from the bean rather than from a Pass
        // constant, so the frame carries whatever version the bean was given.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_ERROR_INFO, msgBean.manifestVer, Pass.HANDLER_SDK);
        // The generated session-plus-time id is replaced by msgID, so the error frame carries the
        // caller's id.
        describeBean.id = msgID;
        // Frame layout is START + header JSON + END + START + body JSON + END, giving for example
        // L[[[[[{header}]]]]]LL[[[[[{body}]]]]]L. Every builder below uses this same two-part
        // layout.
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送骚扰信息
     */
    public static String getHarassMessage(Context context, String castSessionID, HarassBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getHarassMessage invalid input");
            return null;
        }
        // As in getErrorMessage, the version comes from the bean, but the generated id is kept
        // because no msgID is taken.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_HARASS, msgBean.manifestVer, Pass.HANDLER_SDK);
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送连接信息
     */
    public static String getConnectMessage(Context context, String castSessionID, String msgID, ConnectBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
            return null;
        }
        // Connect headers use the fixed Pass.VER_CONNECT (7), and the header id becomes msgID, as
        // in getErrorMessage.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_CONNECT, Pass.VER_CONNECT, Pass.HANDLER_SDK);
        describeBean.id = msgID;

        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }

    /**
     * 会议投屏协议发送当前多屏投屏状态信息
     */
    public static String getMultiMirrorStateMessage(Context context, String castSessionID, ConferenceMultiMirrorStateBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
            return null;
        }
        // No msgID is taken, so the header keeps the generated session-plus-time id.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_MULTI_MIRROR_STATE, Pass.VER_MULTI_MIRROR_STATE, Pass.HANDLER_SDK);

        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }

    /**
     * 会议投屏协议发送多屏投屏设备信息
     */
    public static String getMultiMirrorDeviceMessage(Context context, String castSessionID, ConferenceMultiMirrorDeviceBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getMultiMirrorStateMessage invalid input");
            return null;
        }
        // Same shape as the state message, but under the device-info manifest (10) with its own
        // version constant.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_MULTI_MIRROR_DEVICE_INFO, Pass.VER_MULTI_MIRROR_DEVICE_INFO, Pass.HANDLER_SDK);

        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送解码端信息
     */
    public static String getDecoderMessage(Context context, String castSessionID, PassDecoderBean decoderBean) {
        // There is no null check here: decoderBean.toJson() is concatenated directly, so a
        // non-null bean is a precondition.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_DECODER, Pass.VER_DECODER, Pass.HANDLER_SDK);

        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + decoderBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送镜像全屏信息
     */
    public static String getMirrorFullMessage(Context context, String castSessionID, MirrorFullBean mirrorBean) {
        // Also has no null check, so mirrorBean must be non-null; it is sent under
        // MANIFEST_MIRROR_FIX (13).
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_MIRROR_FIX, Pass.VER_MIRROR_FIX, Pass.HANDLER_SDK);

        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + mirrorBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送投屏状态信息
     */
    public static String getUploadLogMessage(Context context, String castSessionID, DataReportBean dataReportBean) {
        // dataReportBean must be non-null; it is sent under MANIFEST_DATA_REPORT (21).
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_DATA_REPORT, Pass.VER_DATA_REPORT, Pass.HANDLER_SDK);
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + dataReportBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送回复支持的扩展mime和分辨率
     */
    public static String getRateReplayMessage(Context context, String castSessionID, MimeRateBean rateBean) {
        // rateBean must be non-null; its toJson() result becomes the body under MANIFEST_MIME_RATE
        // (12).
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_MIME_RATE, Pass.VER_MIME_RATE, Pass.HANDLER_SDK);

        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + rateBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送回复镜像rate的最大最小分辨率
     */
    public static String getRateQueryReplyMessage(Context context, String castSessionID, PlayerRateBean playerRateBean) {
        // playerRateBean must be non-null; the reply goes out under MANIFEST_RATE_QUERY_REPLY
        // (16).
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_RATE_QUERY_REPLY, Pass.VER_RATE_QUERY_REPLY, Pass.HANDLER_SDK);

        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + playerRateBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * Builds the enterprise-right update frame under MANIFEST_ENTERPRISE_RIGHT_UPDATE (23). Unlike
     * the other builders its header is marked Pass.HANDLER_APP rather than HANDLER_SDK. The bean
     * is not null-checked, so it must be non-null, and the generated header id is kept.
     */
    public static String getEnterpriseRightQueryReplyMessage(Context context, String castSessionID, EnterpriseRightBean enterpraseRightBean) {
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_ENTERPRISE_RIGHT_UPDATE,
                Pass.VER_ENTERPRISE_RIGHT_UPDATE, Pass.HANDLER_APP);
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + enterpraseRightBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送修改镜像rate的分辨率
     */
    public static String getRateUpdateMessage(Context context, String castSessionID, PlayerRateBean playerRateBean) {
        // Takes the same PlayerRateBean as getRateQueryReplyMessage but sends it under
        // MANIFEST_RATE_UPDATE (37) instead of the query-reply manifest (16).
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_RATE_UPDATE, Pass.VER_RATE_UPDATE, Pass.HANDLER_SDK);

        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + playerRateBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议发送当前音频防录屏状态信息
     */
    public static String getAudioSecretStatusMessage(Context context, String castSessionID, String msgID, AudioSecretStatusBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getAudioSecretStatusMessage invalid input");
            return null;
        }
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_AUDIO_SECRET_STATUS, Pass.VER_AUDIO_SECRET_STATUS, Pass.HANDLER_SDK);
        // The header id becomes msgID, as in getErrorMessage.
        describeBean.id = msgID;
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议音频防录屏结束通知端信息
     */
    public static String getAudioSecretStopMessage(Context context, String castSessionID, String msgID, AudioSecretStopBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getAudioSecretStopMessage invalid input");
            return null;
        }
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_AUDIO_SECRET_STOP, Pass.VER_AUDIO_SECRET_STOP, Pass.HANDLER_SDK);
        // The header id becomes msgID here too, matching getAudioSecretStatusMessage.
        describeBean.id = msgID;
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }


    /**
     * 投屏协议PC端对应用的操作信息
     */
    public static String getPCEventMessage(Context context, String castSessionID, PCEventBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getPCEventMessage invalid input");
            return null;
        }
        // Null is rejected above; the body is the bean's toJson() result, and the generated header
        // id is kept.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_PC_EVENT_ACTION, Pass.VER_PC_EVENT_ACTION, Pass.HANDLER_SDK);
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * 投屏协议是否终止镜像信息
     */
    public static String getMirrorPauseMessage(Context context, String castSessionID, MirrorControlBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getMirrorPauseMessage invalid input");
            return null;
        }
        // Sent under MANIFEST_PAUSE_MIRROR_ACTION (26), keeping the generated header id.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_PAUSE_MIRROR_ACTION, Pass.VER_PAUSE_MIRROR_ACTION, Pass.HANDLER_SDK);
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson() + Pass.PLACEHOLDER_END;
    }

    /**
     * Wraps a caller's pass-through payload under MANIFEST_PASS_THIRD (10000). Both msgBean and
     * msgBean.in must be non-null, or it returns null. The handler is copied from msgBean.in
     * instead of being fixed. The body is a new PassThirdBean built from the source app ID and the
     * raw msg.
     */
    public static String getPassThirdMessage(Context context, PassBean msgBean) {
        if (msgBean == null || msgBean.in == null) {
            SinkLog.w(TAG, "getPassThirdMessage invalid input");
            return null;
        }
        // No cast session ID is supplied for pass-through frames, so the header's sessionID is
        // left empty.
        String castSessionID = "";
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_PASS_THIRD, Pass.VER_PASS_THIRD, msgBean.in.handler);
        // The generated id is replaced by the incoming message's msgID.
        describeBean.id = msgBean.msgID;

        PassThirdBean thirdBean = new PassThirdBean();
        thirdBean.appID = msgBean.in.sourceAppID;
        thirdBean.data = msgBean.msg;
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + thirdBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }

    /**
     * Same checks and header handling as getPassThirdMessage, but sent under MANIFEST_PASS_LEBO
     * (100) with a body that holds only the msg and no app ID.
     */
    public static String getPassLeboMessage(Context context, PassBean msgBean) {
        if (msgBean == null || msgBean.in == null) {
            SinkLog.w(TAG, "getPassLeboMessage invalid input");
            return null;
        }
        String castSessionID = "";
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_PASS_LEBO, Pass.VER_PASS_LEBO, msgBean.in.handler);
        describeBean.id = msgBean.msgID;

        PassLeboBean leboBean = new PassLeboBean();
        leboBean.data = msgBean.msg;
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + leboBean.toJson().toString() + Pass.PLACEHOLDER_END;
    }


    /**
     * 投屏协议头信息
     *
     * @param handler       {@link Pass#HANDLER_APP} {@link Pass#HANDLER_SDK}
     */
    public static DescribeBean getDescribeBean(Context context, String castSessionID, int manifestType, int manifestVer, int handler) {
        // Every header takes its uid from the Session singleton at the time it is built.
        Session session = Session.getInstance();
        DescribeBean describeBean = new DescribeBean();
        describeBean.ver = Pass.VER_DESCRIBE;
        // The default id is the session ID, a space, a dash and the current time in milliseconds;
        // session "s1" at time 1234 gives "s1 -1234". Builders that take a msgID overwrite it.
        describeBean.id = castSessionID + " -" + System.currentTimeMillis();
        describeBean.manifestType = manifestType;
        describeBean.manifestVer = manifestVer;
        describeBean.handler = handler;
        // Every header built here has subscribe set to 0.
        describeBean.subscribe = 0;
        describeBean.sessionID = castSessionID;
        describeBean.uid = session.getUid();
        return describeBean;
    }

    /**
     * Reverse-control frame: a null bean gives null, the header id becomes msgID, and the body is
     * the bean's toJson() result under MANIFEST_REVERSECONTROL (11).
     */
    public static String getRcMessage(Context context, String castSessionID, String msgID, ReverseControlBean reverseControlBean) {
        if (reverseControlBean == null) {
            SinkLog.w(TAG, "getPassConnectMessage invalid input");
            return null;
        }
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_REVERSECONTROL, Pass.VER_PASS_REVERSECONTROL, Pass.HANDLER_SDK);
        describeBean.id = msgID;
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + reverseControlBean.toJson() + Pass.PLACEHOLDER_END;

    }

    /**
     * 投屏协议发送反向遥控事件信息
     */
    public static String getRemoteControlMessage(Context context, String castSessionID, RemoteControlEventBean msgBean) {
        if (msgBean == null) {
            SinkLog.w(TAG, "getMirrorPauseMessage invalid input");
            return null;
        }
        // Sent under MANIFEST_REVERSEREMOTE_EVENT (29) with the generated header id kept.
        DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_REVERSEREMOTE_EVENT, Pass.VER_PASS_REVERSEREMOTE_EVENT, Pass.HANDLER_SDK);
        return Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                Pass.PLACEHOLDER_START + msgBean.toJson() + Pass.PLACEHOLDER_END;
    }


    /**
     * 小程序消息
     */
    public static String getMicroPassMessage(Context context, String msg) {
        // No session is involved, so the header's sessionID stays empty.
        String castSessionID = "";
        String json = "";
        // Any exception while building is swallowed, which leaves json as the empty string, so on
        // failure callers get "" rather than null.
        try {
            DescribeBean describeBean = getDescribeBean(context, castSessionID, Pass.MANIFEST_MICRO_APP_PASS, Pass.VER_MICRO_APP_PASS, Pass.HANDLER_SDK);
            // The body is built inline rather than from a bean, with the shape
            // {"manifestVer":1,"content":{"msg":msg}}.
            JSONObject body = new JSONObject();
            body.put("manifestVer", 1);
            JSONObject content = new JSONObject();
            content.put("msg", msg);
            body.put("content", content);
            json = Pass.PLACEHOLDER_START + describeBean.toJson().toString() + Pass.PLACEHOLDER_END +
                    Pass.PLACEHOLDER_START + body.toString() + Pass.PLACEHOLDER_END;
        } catch (Exception e) {
        }
        return json;
    }
}
