/*
 * Builds pass-through reply messages for a connected sender and pushes them out through the
 * bridge's active control channel. Each public method fills a bean, either a new one or one the
 * caller supplies. A matching Creator factory turns that bean into a JSON string, using the stored
 * Context and the session ID. The string then goes to sendMessage with the sender's cuid and a
 * Pass.MANIFEST_* type code. The addressee comes from a DescribeBean, except for near multi-mirror
 * state, which is addressed to a StaffBean. The int returned by the send call is only logged or
 * dropped, never handed back to callers.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.UploadLogBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorDeviceBean;
import com.hpplay.sdk.sink.pass.bean.ConferenceMultiMirrorStateBean;
import com.hpplay.sdk.sink.pass.bean.ConnectBean;
import com.hpplay.sdk.sink.pass.bean.DataReportBean;
import com.hpplay.sdk.sink.pass.bean.DescribeBean;
import com.hpplay.sdk.sink.pass.bean.ErrorBean;
import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.pass.bean.MirrorFullBean;
import com.hpplay.sdk.sink.pass.bean.PassDecoderBean;
import com.hpplay.sdk.sink.pass.bean.PlayerRateBean;
import com.hpplay.sdk.sink.pass.bean.StaffBean;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.rights.bean.EnterpriseRightBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class PassSender {
    private static final String TAG = "PassSender";
    /**
     * Passed to every Creator factory when building the message JSON.
     */
    private Context mContext;

    public PassSender(Context context) {
        this.mContext = context;
    }

    /**
     * Error replies carry bean.id as well as the session ID, as connect replies do. The bean is
     * read without a check, so it must be non-null.
     */
    public void sendErrorMessage(DescribeBean bean, int errorCode, String errorString) {
        ErrorBean params = new ErrorBean();
        params.errorCode = errorCode;
        params.error = errorString;
        String data = Creator.getErrorMessage(mContext, bean.sessionID, bean.id, params);
        sendMessage(bean.cuid, data, Pass.MANIFEST_ERROR_INFO);
    }

    public void sendConnectMessage(DescribeBean bean) {
        ConnectBean connectBean = new ConnectBean();
        // ConnectBean starts with mirrorReconnect set to 1. It is cleared to 0 only when the
        // player is not kept after a stop.
        if (!Feature.keepPlayerWhenStop()) {
            connectBean.mirrorReconnect = 0;
        }
        int result;
        String data = Creator.getConnectMessage(mContext, bean.sessionID, bean.id, connectBean);
        result = sendMessage(bean.cuid, data, Pass.MANIFEST_CONNECT);
        SinkLog.i(TAG, "sendConnectMessage result: " + result);
    }

    public void sendMultiMirrorStateMessage(int isNear, DescribeBean bean, ConferenceMultiMirrorStateBean multiMirrorStateBean, StaffBean staff) {
        String cuid;
        String sessionID;
        // Picks the addressee. CONNECTION_TYPE_NEAR (1) takes cuid and session ID from staff. Any
        // other value, including CONNECTION_TYPE_REMOTE (0), takes them from bean. If the chosen
        // source is null, the message is dropped with a warning.
        if (isNear == ConferenceMultiMirrorStateBean.CONNECTION_TYPE_NEAR) {
            if (staff == null) {
                SinkLog.w(TAG, "sendMultiMirrorStateMessage parse error staffBean failed ");
                return;
            }
            cuid = staff.cuid;
            sessionID = staff.sessionID;
        } else {
            if (bean == null) {
                SinkLog.w(TAG, "sendMultiMirrorStateMessage parse error describeBean failed ");
                return;
            }
            cuid = bean.cuid;
            sessionID = bean.sessionID;
        }
        int result;
        String data = Creator.getMultiMirrorStateMessage(mContext, sessionID, multiMirrorStateBean);
        result = sendMessage(cuid, data, Pass.MANIFEST_MULTI_MIRROR_STATE);
        SinkLog.i(TAG, "sendMultiMirrorStateMessage result: " + result);
    }

    public void sendMultiMirrorDeviceMessage(DescribeBean bean, ConferenceMultiMirrorDeviceBean multiMirrorDeviceBean) {
        if (bean == null) {
            SinkLog.w(TAG, "sendMultiMirrorDeviceMessage parse error describeBean failed ");
            return;
        }
        int result;
        String data = Creator.getMultiMirrorDeviceMessage(mContext, bean.sessionID, multiMirrorDeviceBean);
        result = sendMessage(bean.cuid, data, Pass.MANIFEST_MULTI_MIRROR_DEVICE_INFO);
        SinkLog.i(TAG, "sendMultiMirrorDeviceMessage result: " + result);
    }

    public void sendDecoderMessage(DescribeBean bean) {
        // A fresh PassDecoderBean is sent, so its contents come only from its own constructor.
        PassDecoderBean decoderBean = new PassDecoderBean();
        String data = Creator.getDecoderMessage(mContext, bean.sessionID, decoderBean);
        int result;
        result = sendMessage(bean.cuid, data, Pass.MANIFEST_DECODER);
        SinkLog.i(TAG, "sendDecoderMessage result: " + result);
    }

    public void sendMirrorFixMessage(DescribeBean bean, int fullMirror) {
        MirrorFullBean mirrorFullBean = new MirrorFullBean();
        mirrorFullBean.mirror = fullMirror;
        String data = Creator.getMirrorFullMessage(mContext, bean.sessionID, mirrorFullBean);
        int result;
        result = sendMessage(bean.cuid, data, Pass.MANIFEST_MIRROR_FIX);
        SinkLog.i(TAG, "sendMirrorFixMessage result: " + result);
    }

    public void sendUploadLogMessage(DescribeBean bean, UploadLogBean uploadLogBean) {
        // UploadLogBean fields are renamed into the report's short keys: errorCode goes to et,
        // errorId goes to eid, and euqid keeps its name.
        DataReportBean params = new DataReportBean();
        params.et = uploadLogBean.errorCode;
        params.eid = uploadLogBean.errorId;
        params.euqid = uploadLogBean.euqid;
        String data = Creator.getUploadLogMessage(mContext, bean.sessionID, params);
        int result;
        result = sendMessage(bean.cuid, data, Pass.MANIFEST_DATA_REPORT);
        SinkLog.i(TAG, "sendUploadLogMessage result: " + result);
    }


    /**
     * Overwrites the caller's mimeRateBean.error before serializing: 0 when rateBoolean is true,
     * -1 otherwise. The same instance therefore still carries the outcome after this call returns.
     */
    public void sendRateReplayMessage(DescribeBean bean, MimeRateBean mimeRateBean, boolean rateBoolean) {
        if (rateBoolean) {
            mimeRateBean.error = 0;
        } else {
            mimeRateBean.error = -1;
        }
        String data = Creator.getRateReplayMessage(mContext, bean.sessionID, mimeRateBean);
        int result;
        result = sendMessage(bean.cuid, data, Pass.MANIFEST_MIME_RATE);
        SinkLog.i(TAG, "sendRateReplayMessage result: " + result);
    }

    public void sendRateQueryReplyMessage(DescribeBean bean) {
        PlayerRateBean playerRateBean = new PlayerRateBean(1);
        String data = Creator.getRateQueryReplyMessage(mContext, bean.sessionID, playerRateBean);
        int result;
        result = sendMessage(bean.cuid, data, Pass.MANIFEST_RATE_QUERY_REPLY);
        SinkLog.i(TAG, "sendRateQueryReplyMessage result: " + result);
    }

    public void sendEnterpriseRightUpdateMessage(DescribeBean bean) {
        if (bean == null) {
            SinkLog.w(TAG, "sendEnterpriseRightUpdateMessage,value is invalid");
            return;
        }
        EnterpriseRightBean enterpriseRightBean = new EnterpriseRightBean(1);
        String data = Creator.getEnterpriseRightQueryReplyMessage(mContext, bean.sessionID, enterpriseRightBean);
        int result;
        result = sendMessage(bean.cuid, data, Pass.MANIFEST_ENTERPRISE_RIGHT_UPDATE);
        // Unlike the other senders, this one also logs the full message JSON.
        SinkLog.i(TAG, "sendEnterpriseRightUpdateMessage result: " + result + "  msg：" + data);
    }

    /**
     * The send result here is neither logged nor returned.
     */
    public void sendRateUpdateMessage(DescribeBean bean, float rate) {
        PlayerRateBean playerRateBean = new PlayerRateBean(1, rate);
        String data = Creator.getRateUpdateMessage(mContext, bean.sessionID, playerRateBean);
        sendMessage(bean.cuid, data, Pass.MANIFEST_RATE_UPDATE);
    }

    /**
     * Single exit for every message. It forwards cuid, JSON and type to the bridge's current
     * active control and returns that call's int status unchanged.
     */
    private int sendMessage(String cuid, String json, int type) {
        return BridgeContext.getInstance().activeControl.sendPassThroughData(cuid, json, type);
    }
}
