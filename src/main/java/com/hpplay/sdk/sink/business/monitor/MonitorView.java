/*
 * Builds a three-column on-screen monitor. The left column is refreshed every second with memory,
 * thread, network and CPU text, the middle column briefly shows the latest lag level, and the
 * right column holds running lag counts. One Handler drives both the periodic refresh and the
 * timed clearing of the middle column. Each refresh builds its text through AsyncManager, and the
 * result callback schedules the next tick. startMonitor begins the cycle, and release stops
 * pending messages and drops the beans, after which refresh, lag and info calls do nothing or
 * return empty text.
 */
package com.hpplay.sdk.sink.business.monitor;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hpplay.common.asyncmanager.AsyncCallableListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.business.monitor.bean.CpuBean;
import com.hpplay.sdk.sink.business.monitor.bean.LagBean;
import com.hpplay.sdk.sink.business.monitor.bean.NetBean;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Memory;
import com.hpplay.sdk.sink.util.NetworkUtils;
import com.hpplay.sdk.sink.util.Utils;
import com.hpplay.sdk.sink.util.WifiBean;

import java.util.concurrent.Callable;

public class MonitorView extends LinearLayout {
    private final String TAG = "MonitorView";
    private final String SPACE = "    ";
    /**
     * Refresh period in milliseconds between device-info updates; the lag-tip clear delay in
     * tipLag uses its own literal of the same value.
     */
    private final long CHECK_INTERVAL = 1000L;
    private final int WHAT_CHECK_DEVICE = 0x1;
    private final int WHAT_CLEAR_BAD_TIP = 0x2;
    private TextView mCurrentWifiTxt;
    private TextView mAnalysisTxt;
    private TextView mBadView;
    private Context mContext;
    private Handler mHandler;
    /**
     * Cached network description, filled on the first refresh that yields non-empty text and
     * reused afterwards, so later ticks skip the network scan.
     */
    private String mNetInfo;
    private LagBean mLagBean;
    private NetBean mNetBean;
    private CpuBean mCpuBean;

    public MonitorView(Context context) {
        super(context);
        // Handler(Callback) binds to the looper of the constructing thread, so the view must be
        // created on a thread that has one for these messages to be delivered.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_CHECK_DEVICE:
                        // After release mHandler is null, so a message that slips through starts
                        // no new work.
                        if (null != mCurrentWifiTxt && null != mHandler) {
                            AsyncManager.getInstance().exeCallable(new Callable() {
                                @Override
                                public Object call() throws Exception {
                                    // An empty cache (including an empty result when mNetBean was
                                    // null) makes the next tick try again.
                                    if (TextUtils.isEmpty(mNetInfo)) {
                                        mNetInfo = getNetInfo();
                                    }
                                    // Sections are joined with blank lines in a fixed order:
                                    // memory, threads, network, CPU.
                                    String deviceStr = getMemoryInfo() + "\n\n"
                                        + getThreadInfo() + "\n\n"
                                        + mNetInfo + "\n\n"
                                        + getCpuInfo();
                                    return deviceStr;
                                }
                            }, new AsyncCallableListener() {
                                @Override
                                public void onCallResult(int resultType, Object result) {
                                    // Checked again because release may run while the task is in
                                    // flight; the next tick is scheduled only here, so a new
                                    // refresh never starts before the previous result arrives.
                                    if (null != mCurrentWifiTxt && null != mHandler) {
                                        mCurrentWifiTxt.setText(result.toString());
                                        mHandler.sendEmptyMessageDelayed(WHAT_CHECK_DEVICE, CHECK_INTERVAL);
                                    }
                                }
                            });
                        }
                        break;
                    case WHAT_CLEAR_BAD_TIP:
                        if (null != mBadView) {
                            mBadView.setText("");
                        }
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well, which does
                // nothing by default.
                return false;
            }
        });
        mContext = context;
        initView();
    }

    private void initView() {
        setOrientation(HORIZONTAL);
        mCurrentWifiTxt = new TextView(mContext);
        mCurrentWifiTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mCurrentWifiTxt.setTextColor(Color.RED);
        mCurrentWifiTxt.setBackgroundColor(Color.TRANSPARENT);
        int padding = Utils.getRelativeWidth(20);
        mCurrentWifiTxt.setPadding(padding, padding, padding, padding);
        // Each child gets zero width with weight 1, so the three columns split the width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(mCurrentWifiTxt, params);

        mBadView = new TextView(mContext);
        mBadView.setGravity(Gravity.CENTER);
        mBadView.setTextColor(Color.RED);
        mBadView.setBackgroundColor(Color.TRANSPARENT);
        params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        addView(mBadView, params);

        mAnalysisTxt = new TextView(mContext);
        mAnalysisTxt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mAnalysisTxt.setTextColor(Color.RED);
        mAnalysisTxt.setGravity(Gravity.RIGHT);
        mAnalysisTxt.setBackgroundColor(Color.TRANSPARENT);
        mAnalysisTxt.setPadding(padding, padding, padding, padding);
        params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // Pushes the lag-count column down from the top, relative to screen width.
        params.topMargin = Utils.getRelativeWidth(100);
        addView(mAnalysisTxt, params);

        mNetBean = new NetBean(mContext);
        mLagBean = new LagBean();
        mCpuBean = new CpuBean();
        // CPU name and core count are read once from Session here and never refreshed; only the
        // usage figure changes per tick.
        mCpuBean.cpuName = Session.getInstance().getAVCName();
        mCpuBean.cpuCount = Session.getInstance().getNumCores();
    }

    public void startMonitor() {
        if (null != mHandler) {
            // The first refresh happens one interval after this call, not immediately.
            mHandler.sendEmptyMessageDelayed(WHAT_CHECK_DEVICE, CHECK_INTERVAL);
        }
    }


    public String getCpuInfo() {
        String cpuInfo = "";
        CpuBean cpuBean = mCpuBean;
        if (null != cpuBean) {
            // Lets the bean refresh its own state before the text is assembled.
            cpuBean.update(mContext);
            StringBuilder builder = new StringBuilder("CPU:\n");
            double cpuRate = CpuUtils.getCpuRate();
            // A rate of zero or below is treated as unavailable and only the core count is shown;
            // for example 12.5 with 4 cores gives "已使用:12.5%    4核", while 0 gives "4核".
            if (cpuRate > 0) {
                builder.append("已使用:" + cpuRate + "%" + SPACE + cpuBean.cpuCount + "核");
            } else {
                builder.append(cpuBean.cpuCount + "核");
            }
            builder.append("\n");
            builder.append(cpuBean.cpuName);
            builder.append("\n");
            cpuInfo = builder.toString();
        }
        return cpuInfo;
    }

    public String getMemoryInfo() {
        ActivityManager am = (ActivityManager) (mContext.getSystemService(mContext.ACTIVITY_SERVICE));
        Memory.update(mContext);
        // Each raw value is divided by 1024 twice, so 268435456 prints as 256.0.
        return "内存：\n" +
            "APP已申请：" + Memory.processAllocMemory / 1024f / 1024f + "\n" +
            "APP未使用：" + Memory.processFreeMemory / 1024f / 1024f + "\n" +
            "APP最大可用：" + Memory.processMaxMemory / 1024f / 1024f + "\n" +
            "设备内存:" + Memory.RAM / 1024f / 1024f + "\n" +
            "设备可用内存:" + Memory.freeRAM / 1024f / 1024f;
    }

    public String getThreadInfo() {
        // Shows the count reported by MonitorUtil and AsyncManager's task size, separated by a
        // slash.
        return "线程：" + MonitorUtil.getThreadCount() + "/" + AsyncManager.getInstance().getTaskSize();
    }

    public String getNetInfo() {
        String netInfo = "";
        NetBean netBean = mNetBean;
        if (null != netBean) {
            StringBuilder builder = new StringBuilder("当前网络：" + NetworkUtils.getNetWorkName(mContext));
            // The connected-network line with band, signal and channel is added only when a
            // connected Wi-Fi entry exists; otherwise just the network name is shown.
            if (null != netBean.connectWifiBean) {
                int wifiType = netBean.netType;
                builder.append(SPACE);
                // netType 1 prints 2.4G and 2 prints 5G; any other value leaves only the spacing.
                if (wifiType == 1) {
                    builder.append("2.4G");
                } else if (wifiType == 2) {
                    builder.append("5G");
                }
                builder.append("\n");
                builder.append("信号强度：");
                builder.append(netBean.connectWifiBean.level);
                builder.append(SPACE);
                builder.append(netBean.getLevelDes(netBean.connectWifiBean.level));
                builder.append(SPACE);
                builder.append("信道：");
                builder.append(netBean.connectWifiBean.channel);
                builder.append(SPACE);
                builder.append(netBean.getChannelDes(netBean.connectWifiBean.channel));
            }
            builder.append("\n\n");

            // Every network in wifiBeans is listed with the same signal and channel layout, each
            // block ending in a blank line.
            if (null != netBean.wifiBeans) {
                for (WifiBean bean : netBean.wifiBeans) {
                    builder.append(bean.wifiSSID);
                    builder.append("\n");
                    builder.append("信号强度：");
                    builder.append(bean.level);
                    builder.append(SPACE);
                    builder.append(netBean.getLevelDes(bean.level));
                    builder.append(SPACE);
                    builder.append("信道：");
                    builder.append(bean.channel);
                    builder.append(SPACE);
                    builder.append(netBean.getChannelDes(bean.channel));
                    builder.append("\n\n");
                }
            }
            netInfo = builder.toString();
        }
        return netInfo;
    }

    /**
     * Rebuilds the right column from LagBean's running totals, split into network and decode
     * groups by severity; it runs after every lag tip, so the counts stay current.
     */
    private void analysisLag() {
        if (null != mLagBean) {
            StringBuilder builder = new StringBuilder();
            builder.append("共检测到卡顿" + mLagBean.getLagCount() + "次");
            builder.append("\n");
            builder.append("\n");
            builder.append("网络卡顿" + mLagBean.getNetLagCount() + "次");
            builder.append("\n");
            builder.append("微卡    " + mLagBean.getWeakNetLagCount() + "次");
            builder.append("\n");
            builder.append("卡        " + mLagBean.getNormalNetLagCount() + "次");
            builder.append("\n");
            builder.append("极卡    " + mLagBean.getBadNetLagCount() + "次");
            builder.append("\n");
            builder.append("卡爆了" + mLagBean.getWorstNetLagCount() + "次");
            builder.append("\n");
            builder.append("\n");
            builder.append("解码卡顿" + mLagBean.getDecodeLagCount() + "次");
            builder.append("\n");
            builder.append("微卡    " + mLagBean.getWeakDecodeLagCount() + "次");
            builder.append("\n");
            builder.append("卡        " + mLagBean.getNormalDecodeLagCount() + "次");
            builder.append("\n");
            builder.append("极卡    " + mLagBean.getBadDecodeLagCount() + "次");
            builder.append("\n");
            builder.append("卡爆了 " + mLagBean.getWorstDecodeLagCount() + "次");
            builder.append("\n");
            if (null != mAnalysisTxt) {
                mAnalysisTxt.setText(builder.toString());
            }
        }
    }

    public void netLag(int delay) {
        if (null != mLagBean) {
            // LagBean records the delay and classifies it into a level that decides the tip's
            // label and size.
            int badLevel = mLagBean.netLag(delay);
            // Red marks network lag; decode lag below uses green, so the two sources can be told
            // apart in the same column.
            mBadView.setTextColor(Color.RED);
            tipLag(badLevel, delay);
        }
    }

    public void decodeLag(int decodeTime) {
        if (null != mLagBean) {
            int badLevel = mLagBean.decodeLag(decodeTime);
            mBadView.setTextColor(Color.GREEN);
            tipLag(badLevel, decodeTime);
        }
    }

    public void tipLag(int level, int delay) {
        if (null != mHandler) {
            // Cancelling the pending clear keeps a new tip on screen for a full second instead of
            // being wiped early by an older message.
            mHandler.removeMessages(WHAT_CLEAR_BAD_TIP);
            String levelStr = "";
            // A level matching none of the cases keeps this default size and an empty label, so
            // only the delay text appears.
            int textSize = Utils.getRelativeWidth(30);
            switch (level) {
                case LagBean.LAG_WEAK:
                    levelStr = "微卡";
                    textSize = Utils.getRelativeWidth(30);
                    break;
                case LagBean.LAG_NORMAL:
                    levelStr = "卡";
                    textSize = Utils.getRelativeWidth(40);
                    break;
                case LagBean.LAG_BAD:
                    levelStr = "极卡";
                    textSize = Utils.getRelativeWidth(50);
                    break;
                case LagBean.LAG_WORST:
                    levelStr = "卡爆了";
                    textSize = Utils.getRelativeWidth(70);
                    break;
            }
            // The relative width value is used directly as a pixel size; higher levels get larger
            // text, from 30 for weak up to 70 for worst.
            mBadView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            mBadView.setText(levelStr + "   延时:" + delay);
            // Schedules WHAT_CLEAR_BAD_TIP, which empties the middle column one second later
            // unless another tip arrives first.
            mHandler.sendEmptyMessageDelayed(WHAT_CLEAR_BAD_TIP, 1000);
            analysisLag();
        }
    }

    public void release() {
        SinkLog.i(TAG, "release");
        if (null != mHandler) {
            // Removing both message kinds stops the refresh cycle and the pending clear; nulling
            // mHandler also stops an in-flight refresh result from rescheduling itself.
            mHandler.removeMessages(WHAT_CHECK_DEVICE);
            mHandler.removeMessages(WHAT_CLEAR_BAD_TIP);
            mHandler = null;
        }
        if (null != mLagBean) {
            // With the beans gone, netLag and decodeLag do nothing, and getCpuInfo and getNetInfo
            // return empty text.
            mLagBean = null;
        }
        if (null != mNetBean) {
            mNetBean = null;
        }
        if (null != mCpuBean) {
            mCpuBean = null;
        }
    }
}
