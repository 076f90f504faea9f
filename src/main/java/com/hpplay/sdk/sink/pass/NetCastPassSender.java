/*
 * Sends a pass-through message to a remote user through the cloud, asynchronously over HTTP.
 * sendMsg prefixes the message with its type as eight hex digits and a comma. It wraps that in
 * JSON with the sender uid, receiver, app ID, token and a fixed "2.0" version, then posts it to
 * CloudAPI.sCloudPass through AsyncManager. The result is only logged, and an empty or null userID
 * sends nothing.
 */
package com.hpplay.sdk.sink.pass;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.jsonwrapper.LeboJSONObject;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.Arrays;

public class NetCastPassSender {
    private final String TAG = "NetCastPassSender";
    private Context mContext;

    public NetCastPassSender(Context context) {
        mContext = context;
    }

    public void sendMsg(String userID, int type, String msg) {
        if (!TextUtils.isEmpty(userID)) {
            // Integer.toHexString yields one to eight lowercase digits, so head is always eight
            // characters: type 10 gives "a" and then "0000000a", while type -1 gives "ffffffff"
            // with no padding.
            String head = padLeft(Integer.toHexString(type), 8);
            String transeMsg = head + "," + msg;
            LeboJSONObject user = new LeboJSONObject();
            user.putOpt("suid", Session.getInstance().getUid());
            user.putOpt("ruid", userID);
            user.putOpt("appid", Session.getInstance().mAppId);
            user.putOpt("token", Session.getInstance().mToken);
            user.putOpt("content", transeMsg);
            user.putOpt("ver", "2.0");
            String sendTele = user.toString();
            // Only the length of the request body is logged.
            SinkLog.i(TAG, "sendMsg " + sendTele.length());
            AsyncHttpParameter httpParameter = new AsyncHttpParameter(CloudAPI.sCloudPass, sendTele);
            httpParameter.in.requestMethod = 1;
            AsyncManager.getInstance().exeHttpTask(httpParameter, new AsyncHttpRequestListener() {
                @Override
                public void onRequestResult(AsyncHttpParameter parameter) {
                    // A resultType of 0 is logged as success and any other value as failure;
                    // nothing is retried or reported back to the caller.
                    if (parameter.out.resultType == 0) {
                        SinkLog.i(TAG, "sendMsg success");
                    } else {
                        SinkLog.i(TAG, "sendMsg failed");
                    }
                }
            });
        } else {
            SinkLog.w(TAG, "sendMsg can not find cast user info");
        }
    }

    /**
     * Left-pads src with ASCII '0' (byte 48) up to len, and a src of len or more characters is
     * returned unchanged. It works on bytes, so it relies on each character encoding to one byte,
     * as hex digits do.
     */
    private String padLeft(String src, int len) {
        if (src.length() < len) {
            byte[] dst = new byte[len];
            byte[] source = src.getBytes();
            Arrays.fill(dst, (byte) 48);
            System.arraycopy(source, 0, dst, len - source.length, source.length);
            src = new String(dst);
        }
        return src;
    }
}
