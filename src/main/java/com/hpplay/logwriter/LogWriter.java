/*
 * Buffers log and logcat strings through one singleton and writes them to disk in batches through
 * a lazily created Cache. writeLog and writeLogcat only post messages; the background
 * HandlerThread runs the Impl methods, which queue each string and drain the queue into Cache once
 * adding it would reach 100 KB. cacheLog and cacheLogcat also run from caller threads through
 * flushLog, getLogFile and stopWrite. They synchronize on this instance, as do writeLog and the
 * Cache release. startWrite has to set mLogDirPath before the first drain creates the Cache.
 */
package com.hpplay.logwriter;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * log writer , 将log和logcat转为文件，并存放在磁盘中
 * <p>
 * 后台开启一个 {@link HandlerThread} 处理写入
 */
public class LogWriter {
    private static final String TAG = "hpplay-java:LW";
    
    private Context mContext;
    
    private Cache mCache;
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private volatile static LogWriter sLogWriter;
    
    private boolean isStartCollectLog = false;
    
    // lelog
    private volatile ConcurrentLinkedQueue<String> mLogQueue = new ConcurrentLinkedQueue<String>();
    
    /**
     * Running byte total of mLogQueue since its last drain, touched only on the handler thread and
     * in closeTask.
     */
    private volatile long mLogSize = 0;
    
    // logcat
    private volatile ConcurrentLinkedQueue<String> mLogcatQueue = new ConcurrentLinkedQueue<String>();
    
    private volatile long mLogcatSize = 0;
    
    public static final long MAX_CACHE_SIZE = 100 * 1024;
    
    public static final long MAX_CACHE_WRITE_SIZE = 200 * 1024;
    
    private ILogcatCollect mLogcat;
    
    private String mLogDirPath;
    
    public static final int LOG_LELOG = 1;
    
    public static final int LOG_LOGCAT = 2;
    
    public static final int LOG_ALL = 100;
    
    public static final int LOG_DISABLE = 0;
    
    /**
     * Only read by flushLog. startWrite's collectType does not change it; that value only decides
     * whether the logcat collector starts.
     */
    private int mCollectType = LOG_ALL;
    
    private Handler mHandler;
    
    private static final int WHAT_WRITE_LOG = 1;
    
    private static final int WHAT_WRITE_LOGCAT = 11;
    
    private HandlerThread mLogThread = new HandlerThread("log write thread");
    
    private LogWriter() {
        // The thread must be started before getLooper, so that handleMessage runs on it instead of
        // on the caller's thread.
        mLogThread.start();
        mHandler = new Handler(mLogThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case WHAT_WRITE_LOG:
                            // A null message object throws here; the catch hands the exception to
                            // Print, which prints nothing.
                            writeLogImpl(msg.obj.toString());
                            break;
                        case WHAT_WRITE_LOGCAT:
                            writeLogcatImpl(msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    Print.print(TAG, e);
                }
            }
        };
    }
    
    public static LogWriter getInstance() {
        if (sLogWriter == null) {
            synchronized (LogWriter.class) {
                if (sLogWriter == null) {
                    sLogWriter = new LogWriter();
                }
            }
        }
        return sLogWriter;
    }
    
    public void setLogCat(ILogcatCollect logcat) {
        mLogcat = logcat;
    }
    
    /**
     * 使用该方法默认输出log和logcat
     * 
     * @param context
     * @param dir
     *            存储路径
     */
    public void startWrite(Context context, String dir) {
        startWrite(context, dir, LOG_ALL);
    }
    
    /**
     * 开始输出log
     * 
     * @param context
     * @param dir
     *            存储路径
     * @param collectType
     *            log收集类型
     */
    public void startWrite(Context context, String dir, int collectType) {
        // Repeated calls do nothing until stopWrite clears the flag. closeTask(false) discards
        // anything queued before start without writing it.
        if (!isStartCollectLog && context != null && !TextUtils.isEmpty(dir)) {
            this.mContext = context;
            this.mLogDirPath = dir;
            closeTask(false);
            isStartCollectLog = true;
            if (collectType == LOG_LOGCAT || collectType == LOG_ALL) {
                if (mLogcat != null) {
                    mLogcat.start();
                }
            }
        }
    }
    
    /**
     * Messages are posted whether or not startWrite has run; the directory is only needed when a
     * drain first creates the Cache.
     */
    public synchronized void writeLog(String logJson) {
        try {
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_WRITE_LOG, logJson));
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }
    
    private void writeLogImpl(String log) {
        try {
            int len = log.getBytes().length;
            
            // 当前容量不足时，写入文件
            if (mLogSize + len >= MAX_CACHE_SIZE) {
                cacheLog();
                mLogSize = 0;
            }
            
            mLogQueue.add(log);
            mLogSize = mLogSize + len;
            
        } catch (Exception e) {
            Print.print(TAG, e);
        }
        
    }
    
    /**
     * 强制写入文件
     */
    public void flushLog() {
        switch (mCollectType) {
            case LOG_LELOG:
                cacheLog();
                break;
            case LOG_LOGCAT:
                cacheLogcat();
                break;
            case LOG_ALL:
                cacheLog();
                cacheLogcat();
                break;
        }
    }
    
    /**
     * Removes entries in order and appends a newline to each. It stops once the text passes 200
     * KB.
     */
    private synchronized void cacheLog() {
        try {
            StringBuilder cacheLogBuilder = new StringBuilder();
            Iterator iter = mLogQueue.iterator();
            while (iter.hasNext()) {
                String s = (String) iter.next();
                cacheLogBuilder.append(s);
                cacheLogBuilder.append("\n");
                try {
                    iter.remove();
                } catch (Exception e) {
                    Print.print(TAG, e);
                }
                if (cacheLogBuilder.length() > MAX_CACHE_WRITE_SIZE) {
                    break;
                }
            }
            if (mCache == null) {
                mCache = new Cache();
                mCache.setLogDir(mLogDirPath);
            }
            byte[] temByte = cacheLogBuilder.toString().getBytes();
            // A batch that reaches 200 KB has already been removed from the queue but is not
            // passed to Cache. Example: a single 250 KB entry is dropped.
            if (temByte.length < MAX_CACHE_WRITE_SIZE) {
                mCache.writeLog(temByte);
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }
    
    public void writeLogcat(String log) {
        try {
            mHandler.sendMessage(mHandler.obtainMessage(WHAT_WRITE_LOGCAT, log));
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }
    
    /**
     * Same batching rule as writeLogImpl, applied to the logcat queue and its own byte total.
     */
    private void writeLogcatImpl(String log) {
        try {
            int len = log.getBytes().length;
            
            if (mLogcatSize + len >= MAX_CACHE_SIZE) {
                cacheLogcat();
                mLogcatSize = 0;
            }
            
            mLogcatQueue.add(log);
            mLogcatSize = mLogcatSize + len;
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }
    
    private synchronized void cacheLogcat() {
        try {
            StringBuilder cacheLogcatBuilder = new StringBuilder();
            Iterator iter = mLogcatQueue.iterator();
            while (iter.hasNext()) {
                String s = (String) iter.next();
                cacheLogcatBuilder.append(s);
                cacheLogcatBuilder.append("\n");
                try {
                    iter.remove();
                } catch (Exception e) {
                    Print.print(TAG, e);
                }
                if (cacheLogcatBuilder.length() > MAX_CACHE_WRITE_SIZE) {
                    break;
                }
            }
            if (mCache == null) {
                mCache = new Cache();
                mCache.setLogDir(mLogDirPath);
            }
            byte[] temByte = cacheLogcatBuilder.toString().getBytes();
            if (temByte.length < MAX_CACHE_WRITE_SIZE) {
                mCache.writeLogcat(temByte);
            }
        } catch (Exception e) {
            Print.print(TAG, e);
        }
    }
    
    /**
     * 刷新缓存并将日志目录压缩输出
     */
    public void getLogFile(String outPutPath) {
        // The drains flush buffered entries into the directory before zipping. Cache writes each
        // batch with a flush, so the open files are current.
        cacheLog();
        cacheLogcat();
        FileUtils.zipFolder(mLogDirPath, outPutPath);
    }
    
    /**
     * The collector stops first so no new logcat arrives during the final drain. Releasing under
     * the lock keeps it from interleaving with a drain; the next drain builds a new Cache, which
     * rescans the directory.
     */
    public void stopWrite() {
        isStartCollectLog = false;
        if (mLogcat != null) {
            mLogcat.stop();
        }
        
        this.closeTask(true);
        
        synchronized (this) {
            if (mCache != null) {
                mCache.release();
                mCache = null;
            }
        }
    }
    
    /**
     * 清空缓存队列
     * 
     * @param clear
     *            是否先将缓存写入文件
     */
    private void closeTask(boolean clear) {
        try {
            // Each drain takes only one batch of up to about 200 KB, so anything still queued
            // after it is removed by the clears below.
            if (clear) {
                cacheLog();
                cacheLogcat();
            }
            mLogQueue.clear();
            mLogSize = 0;
            mLogcatQueue.clear();
            mLogcatSize = 0;
        } catch (Exception e) {
            Print.print(TAG, e);
        }
        
    }
    
    public String getLogDirPath() {
        return mLogDirPath;
    }
    
    public boolean isStartCollectLog() {
        return isStartCollectLog;
    }
}
