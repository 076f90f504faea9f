/*
 * Describes a reverse-control connection: the peer ip, the connection status, the TCP and UDP
 * channel ports, and how touch events are encoded as one of the TOUCH_EVENT_TYPE_ constants.
 * fromJson and toJson convert the bean to and from JSON using the same five keys, and toString
 * gives a readable dump for logs.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReverseControlBean extends BaseBean {
    private static final String TAG = "ReverseControlBean";

    public static final int TOUCH_EVENT_TYPE_RAW = 0;
    public static final int TOUCH_EVENT_TYPE_WRAP = 1;
    public static final int TOUCH_EVENT_TYPE_RAW_AND_SCALE = 2;
    //未连接
    public static final int STATUS_FAILED = -1;
    //连接成功
    public static final int STATUS_SUCCESS = 0;

    public String ip;
    public int status;
    public int tcpChannelPort;
    public int udpChannelPort;
    public int touchEventType;

    /**
     * No constructor here sets manifestVer, so the bean keeps whatever BaseBean starts it with.
     * Missing keys give zero ports, a status of STATUS_SUCCESS and TOUCH_EVENT_TYPE_RAW. A JSON
     * parse error discards the bean and returns null.
     */
    public static ReverseControlBean fromJson(String jsonStr) {
        ReverseControlBean bean = null;
        try {
            bean = new ReverseControlBean();
            JSONObject json = new JSONObject(jsonStr);
            bean.status = json.optInt("status");
            bean.ip = json.optString("ip");
            bean.tcpChannelPort = json.optInt("tcpChannelPort");
            bean.udpChannelPort = json.optInt("udpChannelPort");
            bean.touchEventType = json.optInt("touchEventType");
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
            bean = null;
        }
        return bean;
    }

    /**
     * Writes only the five connection fields and leaves out manifestVer, matching what fromJson
     * reads.
     */
    public String toJson() {
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("status", status);
            json.put("ip", ip);
            json.put("tcpChannelPort", tcpChannelPort);
            json.put("udpChannelPort", udpChannelPort);
            json.put("touchEventType", touchEventType);
            result = json.toString();
        } catch (JSONException e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }

    @Override
    public String toString() {
        return "ReverseControlBean{" +
                "ip='" + ip + '\'' +
                ", status=" + status +
                ", tcpChannelPort=" + tcpChannelPort +
                ", udpChannelPort=" + udpChannelPort +
                ", touchEventType=" + touchEventType +
                ", manifestVer=" + manifestVer +
                '}';
    }
}
