/*
 * Keeps a process-wide map from the real playback URL to the short-video entry being cached, so a
 * player can look up the entry for a URL it is about to play. updateShortVideoList rebuilds the
 * map on a background thread from each new list and fetches covers only for entries it has not
 * seen before. getCacheVideoBean reads the map from any thread. release empties it, and
 * releaseInstance drops the singleton so the next getInstance starts with an empty map.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.pass.bean.ShortVideoListBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.imageproxy.ImageProxy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoCacheUtils {
	private static String TAG = "VideoCacheUtils";
	private static VideoCacheUtils sInstance = null;

	private final boolean disableProxy = true;
	public static final int VIDEO_CACHE_PRE_PERCENT = 10;
	/**
	 * A ConcurrentHashMap because the background update and caller lookups run on different
	 * threads.
	 */
	private ConcurrentHashMap<String, ShortVideoListBean.VideoBean> mCacheVideoMap = new ConcurrentHashMap<>();//保存正在缓存的视频信息

	private VideoCacheUtils() {

	}

	public static synchronized VideoCacheUtils getInstance() {
		if (null == sInstance) {
			sInstance = new VideoCacheUtils();
		}
		return sInstance;
	}

	public void initProxy(Context context) {
	}

	/**
	 * 获取已经缓存的视频信息
	 *
	 * @param url 真实的播放地址
	 */
	public ShortVideoListBean.VideoBean getCacheVideoBean(String url) {
		// TextUtils.isEmpty also catches null, which ConcurrentHashMap.get would reject with an
		// exception.
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		return mCacheVideoMap.get(url);
	}

	/**
	 * 异步更新缓存的短视频列表，新视频预加载封面，并移除不在新列表中的视频
	 */
	public void updateShortVideoList(final List<ShortVideoListBean.VideoBean> videoList, final int playIndex) {
		AsyncManager.getInstance().exeRunnable(new Runnable() {
			@Override
			public void run() {
				Map<String, ShortVideoListBean.VideoBean> newMap = new HashMap<>();
				// Only entries with a non-empty URL that Feature.isSupportProxy accepts are kept.
				// Example: cached {A, B}, new list [B, C]: B is replaced with the new object, C is
				// added and its cover downloaded, and A is removed by the loop below.
				for (ShortVideoListBean.VideoBean videoBean : videoList) {
					if (videoBean == null) {
						continue;
					}
					if (TextUtils.isEmpty(videoBean.url)
							|| !Feature.isSupportProxy(videoBean.url)) {
						continue;
					}
					newMap.put(videoBean.url, videoBean);
					if (mCacheVideoMap.containsKey(videoBean.url)) {//已经预加载过的直接更新
						mCacheVideoMap.put(videoBean.url, videoBean);
						continue;
					}
					mCacheVideoMap.put(videoBean.url, videoBean);
					// 缓存封面
					if (!TextUtils.isEmpty(videoBean.cover)) {
						ImageProxy.with(Utils.getApplication()).load(videoBean.cover).downloadOnly();
					}
				}
				// 替换保存的数据
				Iterator<String> iterator = mCacheVideoMap.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if (!newMap.containsKey(key)) {
						try {
							iterator.remove();
						} catch (Exception e) {
							SinkLog.w(TAG, e);
						}
					}
				}
			}
		}, null);
	}

	public void release(Context context) {
		mCacheVideoMap.clear();
	}


	public static void releaseInstance() {
		sInstance = null;
	}
}
