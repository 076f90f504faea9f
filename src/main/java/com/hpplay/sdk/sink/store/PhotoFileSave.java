/*
 * Saves a photo from a URL into a local cache directory and shows a tip over a given FrameLayout
 * for each stage (saving, saved, failed, storage short). downloadPhoto checks inputs, resolves the
 * directory through getPhotoSaveDir, looks for a cached file whose name holds the MD5 of the URL
 * path, and otherwise starts an AsyncManager file task. A delayed timeout Runnable posted on the
 * layout races the download callback through the shared isReply flag; whichever sets it first
 * reports the outcome. Every outcome goes through showPhotoDownloadStatus, which records
 * downloadStatus and picks the PhotoSaveTipView tip.
 */
package com.hpplay.sdk.sink.store;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.hpplay.common.asyncmanager.AsyncFileJob;
import com.hpplay.common.asyncmanager.AsyncFileParameter;
import com.hpplay.common.asyncmanager.AsyncFileRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.business.view.PhotoSaveTipView;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;

public class PhotoFileSave {
    private static final String TAG = "TIP_PhotoFileSave";

    public static final int DOWNLOAD_STATUS_IDLE = 0;
    public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
    public static final int DOWNLOAD_STATUS_COMPLETE = 2;
    public static final int DOWNLOAD_STATUS_FAIL = 3;
    /**
     * Last status shown by showPhotoDownloadStatus; IDLE is never set again after construction.
     */
    public int downloadStatus = DOWNLOAD_STATUS_IDLE;

    /**
     * Timeout for one download in milliseconds (15 000).
     */
    private static final long TIME_OUT_DOWNLOAD = 15 * 1000;
    /**
     * Set by whichever of the timeout Runnable or the download callback answers first, so only one
     * of them shows a result tip.
     */
    private volatile boolean isReply = false;
    private Runnable mRunnable;
    /**
     * Layout the timeout Runnable is posted on and reports to; release clears it after removing
     * the pending Runnable.
     */
    private FrameLayout mFrameLayout;

    /**
     * Returned by getPhotoSaveDir in place of a path when free space is below MIN_PHOTO_CACHE_SIZE
     * (30 * 1024 * 1024 = 31 457 280 bytes).
     */
    public static final String SDCARD_SPACE_SHORT = "sdcard_space_short";
    private static final long MIN_PHOTO_CACHE_SIZE = 30 * 1024 * 1024; // 图片缓存所需的最小可用空间
    public static final String IMG_SUFFIX = ".jpg";

    private static PhotoFileSave sInstance;
    /**
     * Handle of the latest file task, kept so the timeout can release it.
     */
    private AsyncFileJob mAsyncTask;

    public static synchronized PhotoFileSave getInstance() {
        if (sInstance == null) {
            sInstance = new PhotoFileSave();
        }
        return sInstance;
    }

    /**
     * Builds the timeout Runnable once; every download reuses it, so removeCallbacks with the same
     * object cancels it.
     */
    private PhotoFileSave() {
        mRunnable = new Runnable() {
            @Override
            public void run() {
                //图片下载超时
                if (!isReply) {
                    isReply = true;
                    AsyncManager.getInstance().releaseTask(mAsyncTask);
                    if (mFrameLayout != null) {
                        showPhotoDownloadStatus(DOWNLOAD_STATUS_FAIL, mFrameLayout);
                    }
                }
            }
        };
    }

    /**
     * Does nothing for a null layout or empty URL; every other path ends by showing a tip.
     */
    public void downloadPhoto(final String url, final FrameLayout frameLayout) {
        if (frameLayout == null) {
            SinkLog.w(TAG, "downloadPhoto,frameLayout is null");
            return;
        }
        if (TextUtils.isEmpty(url)) {
            SinkLog.w(TAG, "downloadPhoto,url is invalid");
            return;
        }
        // 已下载完成，直接提示
        if (downloadStatus == DOWNLOAD_STATUS_COMPLETE) {
            showPhotoDownloadStatus(DOWNLOAD_STATUS_COMPLETE, frameLayout);
            return;
        }
        // 获取缓存目录，失败时提示用户
        final String photoSaveDir = getPhotoSaveDir();
        if (TextUtils.isEmpty(photoSaveDir)) {
            showPhotoDownloadStatus(DOWNLOAD_STATUS_FAIL, frameLayout);
            return;
        } else if (photoSaveDir.equalsIgnoreCase(SDCARD_SPACE_SHORT)) {
            // Passing DOWNLOAD_STATUS_FAIL as the fail reason selects the storage-short tip
            // instead of the plain failure tip.
            showPhotoDownloadStatus(DOWNLOAD_STATUS_FAIL, frameLayout, DOWNLOAD_STATUS_FAIL);
            return;
        }
        String finalPhotoSaveDir = photoSaveDir;
        if (!finalPhotoSaveDir.endsWith(File.separator)) {
            finalPhotoSaveDir = finalPhotoSaveDir + File.separator;
        }
        // Stored before any early failure below so the timeout Runnable has a layout to report to.
        mFrameLayout = frameLayout;
        final String urlMd5 = getPhotoUrlMd5(url);
        if (TextUtils.isEmpty(urlMd5)) {
            SinkLog.w(TAG, "downloadPhoto,urlMd5 is invalid");
            showPhotoDownloadStatus(DOWNLOAD_STATUS_FAIL, frameLayout);
            return;
        }
        File file = new File(finalPhotoSaveDir);
        // 遍历目录文件
        if (file != null && file.exists() && file.isDirectory()) {
            String filePath[] = file.list();
            if (filePath != null && filePath.length > 0) {
                String tempFileName;
                for (String s : filePath) {
                    // 文件名通过url的md5进行匹配
                    tempFileName = s;
                    // A match means the photo was saved before, so no task is started.
                    if (tempFileName.contains(urlMd5)) {
                        showPhotoDownloadStatus(DOWNLOAD_STATUS_COMPLETE, frameLayout);
                        return;
                    }
                }
            }
        }
        showPhotoDownloadStatus(DOWNLOAD_STATUS_DOWNLOADING, frameLayout);
        AsyncFileParameter p = new AsyncFileParameter(url, finalPhotoSaveDir + urlMd5 + IMG_SUFFIX);
        // Reset before starting the task so a flag left true by the previous download does not
        // make this callback return early.
        isReply = false;
        mAsyncTask = AsyncManager.getInstance().exeFileTask(p, new AsyncFileRequestListener() {
            @Override
            public void onDownloadFinish(AsyncFileParameter result) {
                // A callback whose input URL differs from this call's URL is ignored without
                // touching isReply or the timeout.
                if (result != null && result.in != null) {
                    // 判断图片是否是当前下载的图片
                    if (!url.equalsIgnoreCase(result.in.fileUrl)) {
                        SinkLog.w(TAG, "onDownloadFinish,photo url is not the same");
                        return;
                    }
                }
                // True when the timeout already fired and reported failure.
                if (isReply) {
                    SinkLog.w(TAG, "onDownloadFinish,time out");
                    return;
                }
                isReply = true;
                frameLayout.removeCallbacks(mRunnable);
                if (result != null && result.out != null) {
                    SinkLog.i(TAG, "onDownloadFinish, resultType: " + result.out.resultType);
                    // Only result type 8 is treated as success; any other type or a null result
                    // falls through to failure.
                    if (result.out.resultType == 8) {
                        showPhotoDownloadStatus(DOWNLOAD_STATUS_COMPLETE, frameLayout);
                        return;
                    }
                }
                showPhotoDownloadStatus(DOWNLOAD_STATUS_FAIL, frameLayout);
            }
        });
        // The timeout is removed once the download callback answers, so it cannot touch a later
        // download.
        frameLayout.postDelayed(mRunnable, TIME_OUT_DOWNLOAD);
    }

    private String getPhotoUrlMd5(String url) {
        String urlMd5 = null;
        try {
            // 跳过协议和主机部分，只对路径及参数计算md5
            int index = url.indexOf("/", 10);
            // Returns null when no such slash exists or nothing follows it, and downloadPhoto then
            // reports failure.
            if (index > 0 && url.length() > (index + 1)) {
                urlMd5 = EncryptUtil.md5EncryData(url.substring(index));
            }
        } catch (Exception e) {
            SinkLog.w(TAG, "downloadPhoto,exception " + e);
            // On an exception the whole URL is hashed instead.
            urlMd5 = EncryptUtil.md5EncryData(url);
        }
        return urlMd5;
    }

    /**
     * Updates downloadStatus and shows the matching tip; IDLE and unknown statuses change nothing.
     */
    private void showPhotoDownloadStatus(int status, FrameLayout frameLayout, int failReason) {
        if (frameLayout == null) {
            SinkLog.w(TAG, "showPhotoDownloadStatus,frameLayout is null");
            return;
        }
        switch (status) {
            case DOWNLOAD_STATUS_DOWNLOADING:
                SinkLog.i(TAG, "onDownloadFinish, downloading");
                downloadStatus = DOWNLOAD_STATUS_DOWNLOADING;
                PhotoSaveTipView.getInstance(frameLayout.getContext()).show(PhotoSaveTipView.TIP_TYPE_PHOTO_SAVE_SAVING, frameLayout);
                break;
            case DOWNLOAD_STATUS_COMPLETE:
                SinkLog.i(TAG, "onDownloadFinish, download ok");
                downloadStatus = DOWNLOAD_STATUS_COMPLETE;
                PhotoSaveTipView.getInstance(frameLayout.getContext()).show(PhotoSaveTipView.TIP_TYPE_PHOTO_SAVE_OK, frameLayout);
                break;
            case DOWNLOAD_STATUS_FAIL:
                SinkLog.i(TAG, "onDownloadFinish, download fail");
                downloadStatus = DOWNLOAD_STATUS_FAIL;
                if (failReason == DOWNLOAD_STATUS_FAIL) {
                    SinkLog.w(TAG, "downloadPhoto,sdcard space short");
                    PhotoSaveTipView.getInstance(frameLayout.getContext()).show(PhotoSaveTipView.TIP_TYPE_PHOTO_SAVE_SDCARD_SHORT, frameLayout);
                } else {
                    PhotoSaveTipView.getInstance(frameLayout.getContext()).show(PhotoSaveTipView.TIP_TYPE_PHOTO_SAVE_FAIL, frameLayout);
                }
                break;
            case DOWNLOAD_STATUS_IDLE:
            default:
        }
    }

    /**
     * Uses fail reason 0, which always gives the plain failure tip.
     */
    private void showPhotoDownloadStatus(int status, FrameLayout frameLayout) {
        showPhotoDownloadStatus(status, frameLayout, 0);
    }

    /**
     * Returns null when external storage is unavailable, SDCARD_SPACE_SHORT when free space is too
     * low, otherwise a directory path that may lack a trailing separator.
     */
    public String getPhotoSaveDir() {
        String downloadCachePath = null;
        // 1、判断基本条件有没有
        if (!BPIFileUtil.isExternalStorageAvailable()) {
            SinkLog.w(TAG, "getPhotoSaveDir,sdcard is not available");
            return downloadCachePath;
        }
        long avaiSize = BPIFileUtil.getSDAvailableSize();
        if (avaiSize < MIN_PHOTO_CACHE_SIZE) {
            SinkLog.w(TAG, "getPhotoSaveDir,sdcard is space short");
            return SDCARD_SPACE_SHORT;
        }
        // 2、缓存目录优先使用共享参数，没有共享参数则使用sdcard图片缓存目录
        downloadCachePath = BuPreference.getPhotoSaveDir();
        if (!TextUtils.isEmpty(downloadCachePath)) {
            SinkLog.i(TAG, "getPhotoSaveDir,shared cache " + downloadCachePath);
        } else {
            downloadCachePath = ContextPath.getPath("sdcard_img");
            File cache = new File(downloadCachePath);
            if (!cache.exists()) {
                // Only the default directory is created here.
                cache.mkdirs();
            }
            SinkLog.i(TAG, "getPhotoSaveDir, cache sdcard " + downloadCachePath);
        }
        return downloadCachePath;
    }

    /**
     * Cancels any pending timeout and clears sInstance, so the next getInstance call builds a
     * fresh object with a new Runnable.
     */
    public void release() {
        if (mFrameLayout != null) {
            mFrameLayout.removeCallbacks(mRunnable);
            mFrameLayout = null;
        }
        mRunnable = null;
        mAsyncTask = null;
        sInstance = null;
    }
}
