/*
 * Downloads a zip of native libraries and unpacks it into the folder under the data_file path.
 * This only happens while the API version is at or below 60002 and the extracted liblbffmpeg.so is
 * absent. upgrade() checks ijkNeedDownLoad() and starts an asynchronous file download to
 * UPDATE_ZIP. The listener calls parseZip() when the download finishes, which extracts into
 * UPDATE_PATH and then removes the zip.
 */
package com.hpplay.sdk.sink.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.BuUtils;

import java.io.File;

public class IjkUpgrade {
    public static String IJK_UPDATE_ZIP = "ijk_update.zip";
    public static String IJK_UPDATE_DIR = "ijk_update";
    private static final String TAG = "IjkUpgrade";
    /**
     * An empty BuUtils.API_VERSION maps to 0, which always passes the version check in
     * ijkNeedDownLoad.
     */
    private static final int API_VERSION = BuUtils.API_VERSION.equals("") ? 0 : Integer.parseInt(BuUtils.API_VERSION);
    private static final String UPDATE_ZIP = ContextPath.jointPath(ContextPath.getPath("data_file"), IJK_UPDATE_ZIP);
    /**
     * 更新后so文件解压到的文件夹
     */
    public static final String UPDATE_PATH = ContextPath.jointPath(ContextPath.getPath("data_file"), IJK_UPDATE_DIR);
    private static final int OLD_VERSION_IJK_IN_API = 60002;
    private Context mContext;

    public IjkUpgrade(Context context) {
        mContext = context;
    }

    public void upgrade() {
        if (ijkNeedDownLoad()) {
            startDownloadZip();
        }
    }

    public static boolean ijkNeedDownLoad() {
        String ffmpegDownloadPath = ContextPath.jointPath(UPDATE_PATH, "liblbffmpeg.so");
        File file = new File(ffmpegDownloadPath);
        // Both conditions must hold: API_VERSION 60002 with no library file gives true, while
        // 60010 gives false even if the file is missing.
        return API_VERSION <= OLD_VERSION_IJK_IN_API && !file.exists();
    }

    private synchronized void startDownloadZip() {
        SinkLog.i(TAG, "startDownloadZip path" + UPDATE_ZIP);
        AsyncFileRequestListener fileRequestListener = new AsyncFileRequestListener() {
            @Override
            public void onDownloadFinish(AsyncFileParameter asyncFileParameter) {
                int result = asyncFileParameter.out.resultType;
                SinkLog.i(TAG, "onDownloadFinish  result: " + result);
                switch (result) {
                    // Only result type 8 leads to extraction; any other outcome is just logged and
                    // the zip is left where it is.
                    case 8:
                        parseZip();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onDownloadUpdate(long currentSize, long totalSize) {
                SinkLog.i(TAG, "onDownloadUpdate percent: " + currentSize + "/" + totalSize);
                super.onDownloadUpdate(currentSize, totalSize);
            }
        };
        AsyncFileParameter parameter = new AsyncFileParameter("http://cdn.vendor.example/release/out/ijkupdate.60010-18901.zip", UPDATE_ZIP);
        AsyncManager.getInstance().exeFileTask(parameter, fileRequestListener);
    }

    private boolean parseZip() {
        SinkLog.i(TAG, "parseZip:" + UPDATE_ZIP);
        String downLoadPath = null;
        boolean ret = true;
        try {
            // An empty or null returned path is treated as a failure below, the same as an
            // exception from unzipping.
            downLoadPath = BPIFileUtil.unzipFileToPath(UPDATE_ZIP, UPDATE_PATH);
        } catch (Exception e) {
            SinkLog.w(TAG, "parseDownload failed, cause: unZip failed " + e);
            ret = false;
        }

        if (TextUtils.isEmpty(downLoadPath)) {
            ret = false;
        }

        // The zip is deleted on success and on failure alike, so if extraction left no
        // liblbffmpeg.so, the next upgrade() call downloads it again.
        final File file = new File(UPDATE_ZIP);
        file.delete();
        return ret;
    }


}
