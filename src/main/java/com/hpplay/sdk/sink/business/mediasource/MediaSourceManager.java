/*
 * Looks up a display name for a play URL from a cloud service and caches it in a shared map keyed
 * by that URL. A lazily created singleton owns the map. requestMediaSource sends an asynchronous
 * HTTP request, and its response callback replaces the map's contents. Because of that, a lookup
 * made right after the request may find nothing until the callback has run.
 */
package com.hpplay.sdk.sink.business.mediasource;

import android.text.TextUtils;

import com.hpplay.common.asyncmanager.AsyncHttpParameter;
import com.hpplay.common.asyncmanager.AsyncHttpRequestListener;
import com.hpplay.common.asyncmanager.AsyncManager;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class MediaSourceManager {

	private static final String TAG = "MediaSourceManager";
	private static MediaSourceManager singleInstance = null;
	public Map<String, String> mediaSourceMap = new HashMap<>();

	/**
	 * Synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized MediaSourceManager getSingleInstance() {
		if (singleInstance == null) {
			singleInstance = new MediaSourceManager();
		}
		return singleInstance;
	}

	private MediaSourceManager() {

	}

	public void requestMediaSource(final OutParameters outParameters) {
		SinkLog.i(TAG, "requestMediaSource");
		// Query parameters are fixed c and a values, the session app id, cappid only when
		// sourceChannel is non-empty, and the UTF-8 URL-encoded play URL. If encoding throws, the
		// url parameter is left out.
		Map<String, String> map = new HashMap<>();
		map.put("c", "tv");
		map.put("a", "videosource");
		map.put("appid", Session.getInstance().mAppId);
		if (!TextUtils.isEmpty(outParameters.sourceChannel)) {
			map.put("cappid", outParameters.sourceChannel);
		}
		try {
			map.put("url", URLEncoder.encode(outParameters.getPlayUrl(), "utf-8"));
		} catch (UnsupportedEncodingException e) {
			SinkLog.w(TAG, "requestMediaSource " + e);
		}
		SinkLog.debug(TAG, "requestMediaSource url = " + CloudAPI.sVideoLogoUrl + Utils
				.getMapParams(map));
		AsyncHttpParameter asyncHttpParameter = new AsyncHttpParameter(CloudAPI.sVideoLogoUrl,
				Utils.getMapParams(map));

		AsyncHttpRequestListener asyncHttpRequestListener = new AsyncHttpRequestListener() {
			@Override
			public void onRequestResult(AsyncHttpParameter httpParameter) {
				// A resultType of 0 is treated as success. Any other value leaves the map
				// untouched.
				if (httpParameter.out.resultType == 0) {
					SinkLog.debug(TAG, "requestLogo result: " + httpParameter.out.result);
					MediaSourceBean parse = JsonWrapper.fromJson(httpParameter.out.result, MediaSourceBean
							.class);
					if (parse != null && parse.data != null && mediaSourceMap != null) {
						// Clearing first means the map holds at most one entry: the name for the
						// latest successful response.
						mediaSourceMap.clear();
						if (!TextUtils.isEmpty(parse.data.vname)) {
							try {
								// If decoding fails, the still-encoded name is stored.
								parse.data.vname=URLDecoder.decode(parse.data.vname,"utf-8");
							} catch (Exception e) {
								SinkLog.w(TAG, e);
							}
						}
						// The key is the raw, unencoded play URL, so lookups must use the same
						// string that getPlayUrl returns.
						mediaSourceMap.put(outParameters.getPlayUrl(), parse.data.vname);
					}

				}
			}
		};
		AsyncManager.getInstance().exeHttpTask(asyncHttpParameter, asyncHttpRequestListener);
	}

}
