/*
 * Worker thread that takes remote-control events from a bounded queue and sends each one as an
 * instant message to the peer set by setUid. Each event's bytes are hex-encoded into a JSON body
 * with a running counter and sent on a fixed topic. The thread then waits on the shared lock until
 * the send callback calls notifyAll, on success or failure, so only one message is in flight at a
 * time. release stops the loop by clearing the run flag and interrupting the thread.
 */
package com.hpplay.sdk.sink.reversecontrol;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.imsdk.IMEntrance;
import com.hpplay.sdk.sink.bean.cloud.NetTouchRCBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BuUtils;

/**
 *  IM方式的远端控制指令的数据发送线程
 */
public class IMRcSendHandler extends Thread {

    private static final String TAG = "IMRcSendHandler";
    private RcEventQueue protocolQueues = new RcEventQueue();
    private String mCuid;
    private boolean startHandler = true;
    /**
     * Sequence counter stamped into each message; it is static, so every instance shares it.
     */
    private static int mCount = 0;

    /**
     * Lock that the run loop waits on after each send and that the send callback notifies.
     */
    static Object obj = new Object();

    public synchronized void startSend(RcEventInfo rcEventInfo) {
        try{
            SinkLog.i(TAG,"startSend enqueue");
            protocolQueues.enqueue(rcEventInfo);
        }catch (Exception e){
            SinkLog.w(TAG, e);
        }
    }

    public void setUid(String uid){
        mCuid = uid;
    }

    @Override
    public void run() {
        SinkLog.i(TAG, "start startHandler");
        while (true) {
            synchronized (obj) {
                try {
                    if (!startHandler) {
                        break;
                    }

                    // Blocks inside the queue until an event is enqueued.
                    RcEventInfo protocolInfo = protocolQueues.next();
                    SinkLog.i(TAG, "start protocolInfo:" + protocolInfo);
                    if (protocolInfo != null) {
                        // An event whose encoding yields null is skipped, with no send and no
                        // wait.
                        if (protocolInfo.getData() == null) continue;
                        SinkLog.i(TAG, "start sen data len " + protocolInfo.getData().length);
                        sendRemoteControlEvent(mCuid, protocolInfo.getData());
                        // wait until the send result callback notifies
                        obj.wait();
                    }

                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                    // An interrupt from release, or any other error, ends the thread.
                    break;
                }
            }
        }
    }


    /**
     * Clears and drops the queue, then interrupts the thread so that a wait in the loop throws and
     * the loop exits.
     */
    public synchronized void release() {
        if (protocolQueues != null) {
            protocolQueues.release();
            protocolQueues = null;
        }
        startHandler = false;
        interrupt();
    }

    /**
     * Writes each byte as two upper-case hex digits and pads single digits with a zero, so the
     * bytes 0x0A and 0xFF give "0AFF". Null or empty input gives "".
     */
    private static String bytesToHexString(byte[] src){
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return "";
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase();
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private void sendRemoteControlEvent(String cUid, byte[] rcEventData){
        SinkLog.i(TAG, "sendTouchRCMsg cuid:" + cUid);

        // Resets the counter to 0 after incrementing has wrapped past Integer.MAX_VALUE into
        // negative values.
        if (mCount < 0) {
            mCount = 0;
        }
        NetTouchRCBean msgBean = new NetTouchRCBean();
        msgBean.m = bytesToHexString(rcEventData);
        msgBean.ts = mCount++;
        sendSingleMsg(cUid, 33567999, msgBean.toJson().toString());
    }

    private void sendSingleMsg(String cuid, int topic, String content) {
        IMEntrance.getInstance().sendSingleMsg(topic, content, cuid, BuUtils.getSourceAppId(cuid), new AsyncHttpRequestListener() {
            @Override
            public void onRequestResult(AsyncHttpParameter asyncHttpParameter) {
                if (asyncHttpParameter.out != null && asyncHttpParameter.out.resultType == 0) {
                    SinkLog.i(TAG, "sendSingleMsg success");
                } else {
                    SinkLog.i(TAG, "sendSingleMsg failed");
                }
                // Wakes the run loop whether the send succeeded or failed, so the next event can
                // go out.
                synchronized (obj){
                    obj.notifyAll();
                }
            }
        });
    }
}
