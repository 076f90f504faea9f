/*
 * Shared base for content-control checks. It holds the on/off switch, the callback that results go
 * to, and the background task a subclass may start. Subclasses implement the server and content
 * authorisation checks. This class provides the wrapping of a server-auth result into a bean and
 * cancellation of the pending task on release.
 */
package com.hpplay.sdk.sink.control;

import android.os.AsyncTask;

import com.hpplay.sdk.sink.control.bean.CastAuthRequestBean;
import com.hpplay.sdk.sink.control.bean.ServerAuthResultBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public abstract class BaseControl {

    private static final String TAG = "BaseControl";
    /**
     * Switch that owners toggle from outside; subclasses read it to decide whether control
     * applies.
     */
    public boolean isControlOn = false;
    public IControlCallback iControlCallback;
    public AsyncTask mAsyncTask;

    /**
     * 接收参数 通知设备服务是否能启动
     */
    public void callbackServerAuthResult(boolean canStartServer) {
        // With no callback set, the result is silently dropped.
        if (iControlCallback != null) {
            ServerAuthResultBean result = new ServerAuthResultBean();
            result.canStartServer = canStartServer;
            iControlCallback.onAppAuthCallback(result);
        }
    }

    /**
     * 检测服务授权
     */
    public abstract void checkServerAuth();

    /**
     * 检测内容的合法性
     *
     * @param authRequestBean 请求参数
     */
    public abstract void checkContentAuth(CastAuthRequestBean authRequestBean);

    /**
     * 接收参数 通知电视端内容是否合法
     */
    public abstract void callbackContentAuthResult(boolean contentAuthAble, String businessID);

    /**
     * Cancels the pending task, allowing interruption, and clears the reference, so a second
     * release is a no-op.
     */
    public void release() {
        SinkLog.i(TAG, "release");
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
    }
}
