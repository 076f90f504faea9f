/*
 * Downloads a native library file into the data_common path through AsyncManager, with one shared
 * instance coordinating the attempts. startDownloadIJK ignores calls while a download is running
 * or after one has finished with result 8. Otherwise it starts a file task whose listener clears
 * the running flag, records success, and notifies the registered OnDownloadListener for results 6,
 * 7 and 8. Every finish then clears the singleton. isDownloaded is static, so success is
 * remembered even after the instance is cleared.
 */
package com.hpplay.sdk.sink.business.view;

import android.os.AsyncTask;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class IJKDownLoad {
    private static IJKDownLoad sInstance = null;
    private final String TAG = "IJKDownLoad";
    private OnDownloadListener mListener;
    private AsyncTask mDownloadTask;
    private boolean isDownloading = false;
    /**
     * Static so that a completed download still blocks new attempts after sInstance is reset.
     */
    public static boolean isDownloaded = false;

    private IJKDownLoad() {

    }

    /**
     * Creates the instance lazily. After the finish callback or releaseInstance clears it, the
     * next call creates a fresh instance with isDownloading false and no listener.
     */
    public static synchronized IJKDownLoad getInstance() {
        synchronized (IJKDownLoad.class) {
            if (null == sInstance) {
                sInstance = new IJKDownLoad();
            }
        }
        return sInstance;
    }

    public void startDownloadIJK() {
        SinkLog.i(TAG, "startDownloadIJK " + isDownloading);
        if (isDownloading || isDownloaded) {
            SinkLog.i(TAG, "startDownloadIJK isDownloading or isDownloaded, ignore");
            return;
        }
        AsyncFileRequestListener fileRequestListener = new AsyncFileRequestListener() {
            @Override
            public void onDownloadFinish(AsyncFileParameter asyncFileParameter) {
                int result = asyncFileParameter.out.resultType;
                SinkLog.i(TAG, "startDownloadIJK  result: " + result);
                isDownloading = false;
                // Only results 6, 7 and 8 clear mDownloadTask and notify the listener. Any other
                // result just ends with the flag cleared and the instance dropped.
                switch (result) {
                    case 6:
                    case 7:
                    case 8: {
                        // only result 8 marks the library as downloaded
                        if (8 == result) {
                            isDownloaded = true;
                        }
                        mDownloadTask = null;
                        if (mListener != null) {
                            mListener.onDownloadFinish(result);
                        }
                    }
                    break;
                }
                // Runs for every result, so a listener registered on this instance does not carry
                // over to the instance that getInstance creates next.
                sInstance = null;
            }

            @Override
            public void onDownloadUpdate(long currentSize, long totalSize) {
                SinkLog.i(TAG, "onDownloadUpdate percent: " + currentSize + "/" + totalSize);
                super.onDownloadUpdate(currentSize, totalSize);
                // Progress reports keep the running flag set until the finish callback clears it.
                isDownloading = true;
            }
        };
        String dataCommonPath = ContextPath.getPath("data_common");
        SinkLog.i(TAG, "startDownloadIJK filePath: " + ContextPath.jointPath(dataCommonPath, "liblbffmpeg.so"));
        AsyncFileParameter parameters = new AsyncFileParameter(
                "http://download.example/release/out/20210907/liblbffmpeg.so",
                ContextPath.jointPath(dataCommonPath, "liblbffmpeg.so"));
        // Set before the task starts so that a repeated call made right away is ignored.
        isDownloading = true;
        mDownloadTask = AsyncManager.getInstance().exeFileTask(parameters, fileRequestListener);
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    public static void releaseInstance() {
        sInstance = null;
    }

    public interface OnDownloadListener {
        void onDownloadFinish(int result);
    }
}
