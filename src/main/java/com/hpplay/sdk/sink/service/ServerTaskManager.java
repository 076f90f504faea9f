/*
 * Runs start and stop requests for the cast server one at a time through a queue of start/stop
 * tasks, and passes the Bridge's server callbacks on to an outside listener. startServer and
 * stopServer clear the queue, pick which tasks to add from the type of the last task sent out, and
 * then call trigTask. trigTask runs the next task only while no task is in flight. onStart, onStop
 * and onError, or a 15-second timeout, clear the in-flight flag and call trigTask again, so a stop
 * always finishes before a queued start begins. A start task waits for a local IP by going back
 * into the queue and polling every second, and WHAT_SERVER_ERROR errors schedule a restart after 3
 * seconds, up to 30 times in a row.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.DeviceUtil;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.api.ServerInfo;
import com.hpplay.sdk.sink.bean.ServerTaskBean;
import com.hpplay.sdk.sink.bean.cloud.BusinessDataBean;
import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.cloud.AuthPreId;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.control.ControlManager;
import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.middleware.OutsideReverseControl;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.telecontrol.ITelecontrolListener;
import com.hpplay.sdk.sink.telecontrol.Telecontrol;
import com.hpplay.sdk.sink.telecontrol.TelecontrolProcessor;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.Utils;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Serves as the IServerListener whose callbacks end the in-flight task and forward events to
 * mApiServerListener and, for casts, to OutsideReverseControl.
 */
public class ServerTaskManager implements IServerListener {
    private static final String TAG = "ServerTaskManager";
    private Context mContext;
    private static ServerTaskManager instance;
    /**
     * Pending tasks in run order; startServer and stopServer clear it first, so only the most
     * recent request's task sequence is kept.
     */
    private ConcurrentLinkedQueue<ServerTaskBean> mTaskList = new ConcurrentLinkedQueue<>();
    /**
     * The last task handed to the bridge. It stays set after that task's callback arrives, so
     * startServer and stopServer decide from the type of the last task dispatched.
     */
    private ServerTaskBean mRunningServerTask = null;
    private Bridge mBridge;
    private IServerListener mApiServerListener;
    private IServerStartListener mServerStartListener;
    private ServerBusiness mServerBusiness;
    /**
     * True while an error restart is scheduled; onStop then does not forward the stop to the API
     * listener.
     */
    private boolean isStopByError = false;
    private Telecontrol mPlayControl;
    /**
     * Restarts scheduled for consecutive WHAT_SERVER_ERROR errors; it is reset only when the limit
     * is hit or cancelErrorTask runs.
     */
    private int mErrorRetryCount = 0;

    private boolean isServerStarted;
    private static final int TYPE_SERVER_START = 1;
    private static final int TYPE_SERVER_STOP = 2;
    private final int SPACE_GET_IP = 1000;
    /**
     * Milliseconds to wait for onStart/onStop/onError after a task is dispatched before the queue
     * moves on anyway.
     */
    private final int TIMEOUT_SERVER_TASK = 15000;

    /**
     * With RESTART_INTERVAL this allows 30 restarts about 3 s apart before the error is passed to
     * the listener.
     */
    private final int MAX_ERROR_RETRY = 30;
    private final long RESTART_INTERVAL = 3 * 1000;

    /**
     * Gate checked by trigTask; set when a task is dispatched and cleared by every completion
     * callback and by the timeout.
     */
    private boolean isRunningTask;
    private static final int WHAT_RESTART = 1;

    /**
     * Runs on the main looper. WHAT_RESTART goes back through startServer, which queues STOP then
     * START if the last task was a start, or just START otherwise.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_RESTART:
                    SinkLog.i(TAG, "restart by error");
                    startServer();//拉起服务会停止和开启投屏服务
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Set when a start task is dispatched; lelinkServiceReport reports the time elapsed since then
     * as the duration.
     */
    private static long mStartTime = 0L;//服务启动时间

    /**
     * 任务超时检查
     */
    private Runnable mTimeOutCheckRunnable = new Runnable() {
        @Override
        public void run() {
            // A missing callback is treated as completion, so a bridge that never answers cannot
            // block the queue forever.
            SinkLog.i(TAG, "task run out of time");
            cancelTimeOutCheck();
            isRunningTask = false;
            trigTask();
        }
    };

    private ServerTaskManager(Context context) {
        mContext = context;
        mServerBusiness = new ServerBusiness(context);
    }

    public void setServerStartListener(IServerStartListener l) {
        mServerStartListener = l;
    }

    /**
     * Only the first context is kept; later calls do nothing while an instance exists.
     */
    public static void initInstance(Context context) {
        synchronized (ServerTaskManager.class) {
            if (instance == null) {
                instance = new ServerTaskManager(context);
            }
        }
    }

    /**
     * Builds the instance from the application context when initInstance was not called first or
     * after release().
     */
    public static synchronized ServerTaskManager getInstance() {
        synchronized (ServerTaskManager.class) {
            if (instance == null) {
                initInstance(Utils.getApplication());
            }
        }
        return instance;
    }

    public int startServer() {
        //检查服务是否允许启动
        if (!ControlManager.getInstance().canStartServer()) {
            SinkLog.i(TAG, "startServer ignore, server not allow start now");
        } else {
            SinkLog.i(TAG, "startServer");

            // Drops a pending IP poll and error restart so they do not queue a second start on top
            // of this one.
            mHandler.removeCallbacks(mGetIpRunnable);
            mHandler.removeMessages(WHAT_RESTART);

            isServerStarted = false;
            mTaskList.clear();
            // Example: if the last task sent out was a START, the queue becomes [STOP(event 0),
            // START], and trigTask sends the STOP unless a task is still in flight.
            if (mRunningServerTask == null) {
                SinkLog.i(TAG, "startServer add, reason: server start first or server was stopped");
                addStartTask();
            } else if (mRunningServerTask.type == TYPE_SERVER_START) {
                SinkLog.i(TAG, "startServer add, reason:  server is starting or running");
                addStopTask();
                addStartTask();
            } else if (mRunningServerTask.type == TYPE_SERVER_STOP) {
                SinkLog.i(TAG, "startServer add, reason:  server is stopping");
                addStartTask();
            }
            //从队列里面取，执行队列
            //单线程单任务系统，onStop -> onStart
            trigTask();
        }
        return 0;
    }

    public int stopServer() {
        return stopServer(true);
    }

    /**
     * 停止服务
     *
     * @param keepPush true 保持推送，仅关闭投屏服务；false 不保持推送，彻底关闭推送服务
     */
    public int stopServer(boolean keepPush) {
        SinkLog.i(TAG, "stopServer,keepPush " + keepPush);

        mHandler.removeCallbacks(mGetIpRunnable);
        mHandler.removeMessages(WHAT_RESTART);
        isStopByError = false;

        isServerStarted = false;
        mTaskList.clear();
        // No stop is queued when the last task was a stop or there was none; trigTask then finds
        // the queue empty and only logs.
        if (mRunningServerTask != null && mRunningServerTask.type == TYPE_SERVER_STOP) {
            SinkLog.i(TAG, "stopServer ignore, reason: server is stopping");
        } else if (mRunningServerTask == null) {
            SinkLog.i(TAG, "stopServer ignore, reason: server was stopped or not lunched");
        } else {
            addStopTask(keepPush ? 1 : 0);
        }
        //从队列里面取，执行队列
        trigTask();
        return 0;
    }

    /**
     * 触发执行任务队列
     */
    public synchronized void trigTask() {
        if (isRunningTask) {
            SinkLog.w(TAG, "trigTask ignore, reason: task is executing");
            return;
        }
        exeTask();
    }

    /**
     * 执行任务队列
     */
    private synchronized void exeTask() {
        // Takes one task per call; the next one runs only when a callback or the timeout calls
        // trigTask again.
        if (mTaskList.size() > 0) {
            ServerTaskBean taskBean = mTaskList.poll();
            if (taskBean == null) {
                SinkLog.i(TAG, "exeTask ignore ");
                return;
            }
            if (taskBean.type == TYPE_SERVER_STOP) {
                // Without a bridge the task is discarded and isRunningTask stays false, so the
                // next queued task waits for another trigTask call.
                if (mBridge != null) {
                    SinkLog.i(TAG, "exeTask stopServer ");
                    mRunningServerTask = taskBean;
                    isRunningTask = true;
                    mBridge.stopServer(taskBean.event == 1 ? true : false);
                    startTimeOutCheck();
                    mServerBusiness.stopDaemonBusiness();
                } else {
                    SinkLog.i(TAG, "exeTask stopServer ignore, reason: bridge is null");
                }

            } else if (taskBean.type == TYPE_SERVER_START) {
                if (mBridge != null) {
                    // A start needs a local IP. Without one, the task goes back to the tail of the
                    // queue and mGetIpRunnable polls every SPACE_GET_IP ms.
                    String localIp = Session.getInstance().syncIPAddress(mContext);
                    if (TextUtils.isEmpty(localIp)) {
                        SinkLog.w(TAG, "exeTask startServer, need wait for ip");
                        // 重新入队，等拿到ip后再执行
                        mTaskList.offer(taskBean);
                        mHandler.postDelayed(mGetIpRunnable, SPACE_GET_IP);
                    } else {
                        SinkLog.i(TAG, "exeTask startServer ");
                        mRunningServerTask = taskBean;
                        isRunningTask = true;
                        //启动lelink相关服务
                        AsyncManager.getInstance().exeRunnable(new Runnable() {
                            @Override
                            public void run() {
                                mServerBusiness.startDaemonBusiness();
                            }
                        }, null);
                        mBridge.startServer();
                        startTimeOutCheck();
                        mStartTime = System.currentTimeMillis();
                    }
                } else {
                    SinkLog.i(TAG, "exeTask startServer ignore, reason: bridge is null");
                }
            }
        } else {
            SinkLog.i(TAG, "exeTask ignore, reason: TaskList is clear");
        }
    }

    /**
     * 获取ip
     */
    private Runnable mGetIpRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls with getIPAddress and, once it has an IP, calls trigTask so exeTask reads it
            // again through syncIPAddress and sends the queued start.
            String localIp = Session.getInstance().getIPAddress(mContext);
            SinkLog.i(TAG, "get local ip:" + localIp);
            if (!TextUtils.isEmpty(localIp)) {
                // Drops any duplicate poll still posted, so only one poll is pending.
                mHandler.removeCallbacks(mGetIpRunnable);
                trigTask();
            } else {
                mHandler.postDelayed(mGetIpRunnable, SPACE_GET_IP);
            }
        }
    };

    /**
     * The same listener is also given to OutsideReverseControl when one exists, so outside cast
     * handling reports to the same place.
     */
    public void setServerListener(IServerListener listener) {
        mApiServerListener = listener;
        Session.getInstance();
        // 若存在外部的reverseControl
        if (OutsideReverseControl.getInstance() != null) {
            OutsideReverseControl.getInstance().setServerListener(listener);
        }
    }

    public IServerListener getServerListener() {
        return mApiServerListener;
    }

    public void setBridge(Bridge bridge) {
        mBridge = bridge;
    }

    public void setDispatcher(Dispatcher dispatcher) {
        mServerBusiness.setDispatcher(dispatcher);
    }

    /**
     * 添加启动服务任务
     */
    private void addStartTask() {
        SinkLog.i(TAG, "addStartTask");
        ServerTaskBean taskBean = new ServerTaskBean();
        taskBean.type = TYPE_SERVER_START;
        mTaskList.offer(taskBean);
    }

    /**
     * 添加停止服务任务
     */
    private void addStopTask() {
        addStopTask(0);
    }

    /**
     * event 1 means keep push and only close the cast service; 0 closes the push service as well.
     */
    private void addStopTask(final int event) {
        SinkLog.i(TAG, "addStopTask");
        ServerTaskBean taskBean = new ServerTaskBean();
        taskBean.type = TYPE_SERVER_STOP;
        taskBean.event = event;
        mTaskList.offer(taskBean);
    }

    /**
     * 开始启动/停止服务任务的超时检查
     */
    private void startTimeOutCheck() {
        SinkLog.i(TAG, "startTimeOutCheck");
        // Each dispatch posts one check; every completion callback removes it through
        // cancelTimeOutCheck.
        mHandler.postDelayed(mTimeOutCheckRunnable, TIMEOUT_SERVER_TASK);
    }

    /**
     * 取消超时检查
     */
    private void cancelTimeOutCheck() {
        SinkLog.i(TAG, "cancelTimeOutCheck");
        mHandler.removeCallbacks(mTimeOutCheckRunnable);
    }

    private int onErrorDispatcher(int errorCode) {
        SinkLog.w(TAG, "onErrorDispatcher errorCode:" + errorCode);
        // These two codes also clear DeviceUtil's cached permission data. The method returns 0
        // every time, so the -1 check in onError always passes.
        if (errorCode == -2005 || errorCode == -2006) {
            DeviceUtil.clearPermissionDidCach(mContext);
        }
        return 0;
    }

    public interface IServerStartListener {
        /**
         * Called when the service is started and obtains a local IP address correctly
         */
        int onServerStart(String ip);
    }

    public ServerBusiness getServerBusiness() {
        return mServerBusiness;
    }

    /**
     * status "1" is sent from onStart and "0" with error code 100106003 from onError; duration is
     * in milliseconds since mStartTime.
     */
    private void lelinkServiceReport(String status, String errorcode) {
        BusinessDataBean businessDataBean = new BusinessDataBean();
        businessDataBean.st = "13501";
        businessDataBean.sn = "101";
        businessDataBean.status = status;
        businessDataBean.errorcode = errorcode;
        businessDataBean.duration = "" + (System.currentTimeMillis() - mStartTime);//做耗时统计
        SinkDataReport.getInstance().publishServiceReport(businessDataBean);
    }

    @Override
    public void onStart(final int serviceId, ServerInfo info) {
        SinkLog.i(TAG, "onStart");
        lelinkServiceReport("1", "0");
        isServerStarted = true;
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_RESTART);
        }
        if (mServerStartListener != null) {
            // The start listener gets the IP read now, which may differ from the one read when the
            // task was sent.
            mServerStartListener.onServerStart(Session.getInstance().getIPAddress(mContext));
        }
        if (mApiServerListener != null) {
            mApiServerListener.onStart(serviceId, info);
        }
        cancelTimeOutCheck();
        isRunningTask = false;
        isStopByError = false;
        //生成二维码和Pin码
        CreateUtils.createQrAndPinCode(mContext, mServerBusiness);
        CreateUtils.notifyDirectionQRReady(mContext);
        AuthSDK.getInstance().checkAuthConnected();
        AuthPreId.getInstance().checkAuthPreId();
        Conference.getInstance().init();
        ServiceUpdater.getInstance().updateServiceInfo();

        // Remote control runs only when Feature.getConferenceType() is 0 and a Telecontrol is not
        // already serving.
        if (Feature.getConferenceType() == 0) {
            if (mPlayControl != null && mPlayControl.isServerStarted()) {
                SinkLog.i(TAG, "onStart start tele ignore, it is already started");
            } else {
                // Listens on the saved port; when the processor moves to a new port, that port is
                // saved and pushed to the bridge.
                int port = BuPreference.getTeleControlPort();
                mPlayControl = new Telecontrol();
                ITelecontrolListener listener = new TelecontrolProcessor() {
                    @Override
                    public void onChangeServerPort(int port) {
                        SinkLog.i(TAG, "startDaemonBusiness PlayControl restart at new port : " + port);
                        BuPreference.saveTeleControlPort(port);
                        mBridge.changeTeleControlPort(port);
                    }
                };
                mPlayControl.setControlListener(listener);
                mPlayControl.startControl(port);
            }
        }
        trigTask();

        // 上报已安装APP
        SinkDataReport.getInstance().onInstallAppListReportAsyn();
        // 更新投屏能力集
        PublicCastClient.getInstance().updateCapability();

    }

    @Override
    public void onStop(int serviceId) {
        // Ends a stop task. During an error restart the stop is kept from the API listener so the
        // retry looks seamless.
        SinkLog.i(TAG, "onStop retry:" + isStopByError);
        if (mHandler != null) {
            if (!isStopByError) {
                isStopByError = false;
                if (mApiServerListener != null) {
                    mApiServerListener.onStop(serviceId);
                }
            }
        }
        isServerStarted = false;
        cancelTimeOutCheck();
        isRunningTask = false;
        // The telecontrol is dropped so the next onStart creates a fresh one and the sync methods
        // do nothing meanwhile.
        if (mPlayControl != null) {
            mPlayControl.stopControl();
            mPlayControl = null;
        }
        // 串行操作
        trigTask();
    }

    @Override
    public void onError(int serviceId, int what, int extra) {
        SinkLog.e(TAG, "onError " + what + "/" + extra + " " + mApiServerListener);
        cancelTimeOutCheck();
        isRunningTask = false;
        isServerStarted = false;
        lelinkServiceReport("0", "100106003");//上报投屏服务错误
        //错误码处理
        if (-1 != onErrorDispatcher(extra)) {
            if (what == Bridge.WHAT_SERVER_ERROR && mHandler != null && mErrorRetryCount < MAX_ERROR_RETRY) {
                SinkLog.i(TAG, "onError retry later");
                isStopByError = true;
                mErrorRetryCount++;
                mHandler.removeMessages(WHAT_RESTART);
                // Replaces any earlier pending restart, so repeated errors within 3 s still lead
                // to one restart.
                mHandler.sendEmptyMessageDelayed(WHAT_RESTART, RESTART_INTERVAL);
            } else {
                mErrorRetryCount = 0;
                isStopByError = false;
                if (mApiServerListener != null) {
                    mApiServerListener.onError(serviceId, what, extra);
                }
                // Only the non-retry path moves the queue here; on the retry path the handler's
                // startServer rebuilds the queue instead.
                trigTask();
            }
        }
    }

    @Override
    public void onAuthSDK(int serviceId, int restCode) {
        if (mApiServerListener != null) {
            mApiServerListener.onAuthSDK(serviceId, restCode);
        }
    }

    public void onAuthConnect(int serviceId, String authCode, int expiry) {
    }

    @Override
    public void onConnect(int serviceId, ClientInfo info) {
        if (mApiServerListener != null) {
            mApiServerListener.onConnect(serviceId, info);
        }
    }

    @Override
    public void onDisconnect(int serverId, ClientInfo info) {
        if (mApiServerListener != null) {
            mApiServerListener.onDisconnect(serverId, info);
        }
    }

    @Override
    public void onCast(int objCode, CastInfo info) {
        // Mirror casts set the governor from info.infoType before routing.
        if (info != null && info.castType == Bridge.CASTTYPE_MIRROR) {
            Feature.setGovernor(info.infoType);
        }
        // Casts marked handleInside go to the API listener. Others go to OutsideReverseControl
        // when present, otherwise also to the API listener.
        if (info != null && info.handleInside) {
            SinkLog.i(TAG, "onCast mApiServerListener:" + mApiServerListener);
            if (mApiServerListener != null) {
                mApiServerListener.onCast(objCode, info);
            }
        } else {
            Session.getInstance();
            if (OutsideReverseControl.getInstance() != null) {
                OutsideReverseControl.getInstance().onCast(objCode, info);
            } else {
                SinkLog.i(TAG, "onCast getExternalReverseControl null, mApiServerListener:" + mApiServerListener);
                if (mApiServerListener != null) {
                    mApiServerListener.onCast(objCode, info);
                }
            }
        }
    }

    /**
     * 取消错误重试的任务
     */
    public void cancelErrorTask() {
        SinkLog.i(TAG, "cancelErrorTask");
        mErrorRetryCount = 0;
        isStopByError = false;
        if (mHandler != null) {
            mHandler.removeMessages(WHAT_RESTART);
        }
    }

    /**
     * Only drops the static reference; the next getInstance builds a new manager from the
     * application context.
     */
    public static void release() {
        SinkLog.i(TAG, "release");
        instance = null;
    }

    /**
     * Each sync call does nothing unless a telecontrol is running, that is between onStart and
     * onStop.
     */
    public void syncPlayState() {
        if (mPlayControl != null) {
            mPlayControl.syncPlayState();
        }
    }

    public void syncVolume() {
        if (mPlayControl != null) {
            mPlayControl.syncVolume();
        }
    }

    public void syncFileName() {
        if (mPlayControl != null) {
            mPlayControl.syncFileName();
        }
    }

    /**
     * True from onStart until the next startServer, stopServer, onStop or onError.
     */
    public boolean isServerStarted() {
        return isServerStarted;
    }
}
