/*
 * Downloads each ad's HLS playlist into the local m3u8 folder and reports whether the whole set
 * arrived intact. downloadM3U8Files starts one async file job per entry, saving to the per-URL
 * path M3U8Concat later reads, and keeps the jobs so release can cancel them. The shared listener
 * counts completions and, after each successful one, checks every file for presence and an MD5
 * match. It fires onDownloadFinish the first time all files pass, and onDownloadFailure on a
 * failed job or when the last job completes without the check passing.
 */
package com.hpplay.sdk.sink.business.ads.m3u8;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileJob;
import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class M3U8Downloader {
    private final String TAG = "AD_M3U8Downloader";
    private OnDownloadListener mDownloadListener;
    private List<M3U8EffectiveBean> mEffectiveBeans;
    /**
     * These flags live in one listener instance and are never reset, so each callback fires at
     * most once for the life of the downloader.
     */
    private AsyncFileRequestListener mFileRequestListener = new AsyncFileRequestListener() {
        private boolean isCompletedDownload;
        private boolean isFailed;
        private volatile int mCompletedCout;

        private synchronized void addCompletedCout() {
            mCompletedCout++;
        }

        @Override
        public void onDownloadFinish(AsyncFileParameter result) {
            SinkLog.i(TAG, "onDownloadFinish result:" + result.out.resultType);
            addCompletedCout();
            // Result type 8 counts as success; any other result reports failure, at most once.
            if (result.out.resultType != 8) {
                SinkLog.w(TAG, "onDownloadFinish failed:" + result.in.fileUrl);
                if (mDownloadListener != null && !isFailed) {
                    isFailed = true;
                    mDownloadListener.onDownloadFailure();
                }
            } else {
                if (mDownloadListener != null) {
                    // Jobs finish in any order, so every success rechecks all files for existence
                    // and matching MD5.
                    if (!isCompletedDownload && checkAllDownloadFinish(mEffectiveBeans)) {
                        SinkLog.i(TAG, "onDownloadFinish all download complete");
                        isCompletedDownload = true;
                        mDownloadListener.onDownloadFinish();
                    } else if (!isCompletedDownload && mCompletedCout == mEffectiveBeans.size()) {
                        SinkLog.i(TAG, "onDownloadFinish all download complete compare size");
                        if (mDownloadListener != null && !isFailed) {
                            isFailed = true;
                            mDownloadListener.onDownloadFailure();
                        }

                    }
                }
            }
        }

        @Override
        public void onDownloadUpdate(long currentSize, long totalSize) {
            SinkLog.i(TAG, "currentSize " + currentSize);
        }
    };
    private List<AsyncFileJob> mAsyncFileJobs = new ArrayList<>();

    public void setDownloadListener(OnDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    /**
     * Checks every entry without stopping early; a missing file, an unmappable URL or an MD5
     * mismatch makes the result false.
     */
    private boolean checkAllDownloadFinish(List<M3U8EffectiveBean> list) {
        boolean allComplete = true;
        for (M3U8EffectiveBean info : list
        ) {
            File file = getM3U8FileByUrl(info.surl);
            if (file == null || !file.exists() || !checkAdFileMD5(info, file)) {
                allComplete = false;
            }
        }
        return allComplete;
    }

    /**
     * 校验ADM3U8文件的md5
     */
    private boolean checkAdFileMD5(M3U8EffectiveBean info, File file) {
        // An empty expected md5 never matches, and the comparison ignores case, so upper- and
        // lower-case hex digests compare equal.
        String fileMd5 = EncryptUtil.getMd5ByFile(file.getAbsolutePath());
        final boolean md5Matches = !TextUtils.isEmpty(info.md5) && info.md5.equalsIgnoreCase(fileMd5);
        if (!md5Matches) {
            SinkLog.i(TAG, "checkAdFileMD5 ad md5:" + info.md5 + " file:" + fileMd5);
        }
        return md5Matches;
    }


    /**
     * The list is stored before the empty check so the listener compares against it. An entry
     * whose path cannot be resolved ends the loop, leaving jobs already started running and making
     * no callback.
     */
    public void downloadM3U8Files(List<M3U8EffectiveBean> list) {
        mEffectiveBeans = list;
        if (list == null || list.isEmpty()) {
            SinkLog.i(TAG, "downloadM3U8Files list is empty");
            return;
        }
        for (M3U8EffectiveBean info : list
        ) {
            File file = getM3U8FileByUrl(info.surl);
            if (file == null) {
                SinkLog.i(TAG, "downloadM3U8Files error,cause:getFilePath error");
                return;
            } else {
                SinkLog.i(TAG, "downloadM3U8Files,surl " + info.surl);
                AsyncFileParameter asyncFileParameter = new AsyncFileParameter(info.surl, file.getAbsolutePath());
                mAsyncFileJobs.add(AsyncManager.getInstance().exeFileTask(asyncFileParameter, mFileRequestListener));
            }
        }
    }

    /**
     * 根据url获取m3u8文件
     */
    private File getM3U8FileByUrl(String url) {
        String savePath = getDownloadM3U8Path();
        if (!TextUtils.isEmpty(savePath)) {
            try {
                // Keeps the URL from its last slash, the same mapping M3U8Concat uses, so both
                // classes agree on each file's location.
                return new File(savePath, url.substring(url.lastIndexOf("/")));
            } catch (Exception e) {
                SinkLog.w(TAG, "getM3U8FileNameByUrl error", e);
            }
        }
        return null;
    }


    /**
     * Chooses the folder the same way as M3U8Concat: the sdcard path first, the data path second,
     * and null if neither exists.
     */
    private String getDownloadM3U8Path() {
        File file = new File(ContextPath.jointPath(ContextPath.getPath("sdcard_file")), "m3u8");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.exists()) {
            file = new File(ContextPath.jointPath(ContextPath.getPath("data_file"), "m3u8"));
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Cancels every started job, then clears the job list and sets it to null.
     */
    public void release() {
        if (mAsyncFileJobs != null && !mAsyncFileJobs.isEmpty()) {
            for (AsyncFileJob job : mAsyncFileJobs
            ) {
                job.cancel(true);
            }
            mAsyncFileJobs.clear();
            mAsyncFileJobs = null;
        }
    }

    public interface OnDownloadListener {
        void onDownloadFinish();

        void onDownloadFailure();
    }
}
