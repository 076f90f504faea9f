/*
 * Prepares HLS (.m3u8) video ads by downloading them and then concatenating them, reporting one
 * ADBean.DataBean to the caller's ProcessResultListener. createM3u8 stores the ad list and
 * listener in fields and hands a download list to M3U8Downloader. Its finish callback passes the
 * stored ads to M3U8Concat, whose onConcat result goes to the listener, while a download failure
 * reports the first stored ad. Because mAds and mProcessResultListener are shared across calls, a
 * new createM3u8 call made before the callbacks arrive redirects the earlier result.
 */
package com.hpplay.sdk.sink.business.ads;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncFileJob;
import com.hpplay.sdk.sink.bean.ADBean;
import com.hpplay.sdk.sink.business.ads.bridge.front.IVideoPatch;
import com.hpplay.sdk.sink.business.ads.cloud.ADConstants;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8Concat;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8Downloader;
import com.hpplay.sdk.sink.business.ads.m3u8.M3U8EffectiveBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

public class M3U8Creator {
    private static final String TAG = "AD_M3U8Creator";
    private List<AsyncFileJob> mAsyncFileJobs;
    private List<ADBean.DataBean> mAds;
    private IVideoPatch.ProcessResultListener mProcessResultListener;
    private M3U8Downloader mDownloader;
    private Context mContext;
    private M3U8Concat mM3U8Concat;

    /**
     * Runs when downloading completes; the concat step receives mAds as set by the most recent
     * createM3u8 call.
     */
    private M3U8Downloader.OnDownloadListener mDownloadListener = new M3U8Downloader.OnDownloadListener() {
        @Override
        public void onDownloadFinish() {
            SinkLog.i(TAG, "onDownloadFinish");
            if (mM3U8Concat != null) {
                mM3U8Concat.concat(mAds);
            }
        }

        @Override
        public void onDownloadFailure() {
            SinkLog.i(TAG, "onDownloadFailure");
            if (mProcessResultListener != null) {
                // On failure the first ad of the stored list is reported in place of a
                // concatenated result.
                mProcessResultListener.onResult(mAds.get(0));
            }
        }
    };

    private M3U8Concat.M3U8ConcatListener mM3U8ConcatListener = new M3U8Concat.M3U8ConcatListener() {
        @Override
        public void onConcat(ADBean.DataBean ad) {
            SinkLog.i(TAG, "onConcat");
            if (mProcessResultListener != null) {
                mProcessResultListener.onResult(ad);
            }
        }
    };

    /**
     * Both listeners are wired once here, so every later createM3u8 call reuses the same
     * downloader and concatenator.
     */
    public M3U8Creator(Context context) {
        this.mContext = context;
        this.mAsyncFileJobs = new ArrayList<>();
        this.mDownloader = new M3U8Downloader();
        this.mDownloader.setDownloadListener(this.mDownloadListener);
        this.mM3U8Concat = new M3U8Concat();
        this.mM3U8Concat.setListener(this.mM3U8ConcatListener);
    }

    /**
     * For a null or empty list the listener gets null at once, and for a failed check it gets the
     * first ad at once; otherwise nothing is reported here and the result arrives later through
     * the download and concat callbacks.
     */
    public void createM3u8(List<ADBean.DataBean> ads, IVideoPatch.ProcessResultListener resultListener) {
        SinkLog.i(TAG, "createM3u8");
        if (ads != null && !ads.isEmpty()) {
            this.mAds = ads;
            this.mProcessResultListener = resultListener;
            boolean isValidAd = checkVideoPatchAd(ads);
            if (!isValidAd) {
                SinkLog.i(TAG, "createM3u8 isValidAd is false");
                if (resultListener != null) {
                    resultListener.onResult(ads.get(0));
                }
            } else {
                List<M3U8EffectiveBean> m3U8EffectiveBeans = new ArrayList<>();
                // Only each ad's URL and md5 go to the downloader, in list order.
                for (ADBean.DataBean ad : ads) {
                    M3U8EffectiveBean effectiveBean = createM3U8EffectiveBean(ad);
                    m3U8EffectiveBeans.add(effectiveBean);
                }
                this.mDownloader.downloadM3U8Files(m3U8EffectiveBeans);
            }
        } else {
            SinkLog.i(TAG, "createM3u8 ads is empty");
            if (resultListener != null) {
                resultListener.onResult(null);
            }
        }
    }
    /**
     * An ad passes only if it is the video type and its surl is non-empty and ends with .m3u8,
     * case-sensitively; a surl ending in .mp4 or .M3U8 rejects the whole list.
     */
    private boolean checkVideoPatchAd(List<ADBean.DataBean> ads) {
        for (ADBean.DataBean ad : ads) {
            if (ad.t != ADConstants.AD_TYPE_VIDEO || TextUtils.isEmpty(ad.surl) || !ad.surl.endsWith(".m3u8")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cancels and clears any jobs in mAsyncFileJobs, then nulls the list so later calls do
     * nothing; the downloader and concatenator are not touched.
     */
    public void release() {
        if (mAsyncFileJobs != null && !mAsyncFileJobs.isEmpty()) {
            for (AsyncFileJob job : mAsyncFileJobs) {
                job.cancel(true);
            }
            this.mAsyncFileJobs.clear();
            mAsyncFileJobs = null;
        }
    }

    /**
     * Copies surl and md5 from the ad and returns null for a null ad.
     */
    private M3U8EffectiveBean createM3U8EffectiveBean(ADBean.DataBean ad) {
        if (ad != null) {
            M3U8EffectiveBean bean = new M3U8EffectiveBean();
            bean.surl = ad.surl;
            bean.md5 = ad.md5;
            return bean;
        }
        return null;
    }
}
