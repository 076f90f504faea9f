/*
 * Turns a JSON string into a typed bean: formJson dispatches on the requested class, handles only
 * MimeRateBean, and returns null for every other type.
 */
package com.hpplay.sdk.sink.jsonwrapper;

import com.hpplay.sdk.sink.pass.bean.MimeRateBean;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * 通用Json解析
 */
public class JsonResolver {

	private static final String TAG = "JsonResolver";

	public static <T> T formJson(String str, Class<T> type) {
		if (type == MimeRateBean.class) {
			return (T) getMimeRateBean(str);
		}
		return null;
	}

	private static MimeRateBean getMimeRateBean(String data) {
		try {
			JSONObject mimeResponse = new JSONObject(data);
			MimeRateBean response = new MimeRateBean();
			response.manifestVer = mimeResponse.optInt("manifestVer", 0);
			// A missing "rate" key makes opt return null so toString throws, and a non-numeric
			// value makes parseFloat throw; both reach the catch, so the whole bean becomes null.
			response.rate = Float.parseFloat(mimeResponse.opt("rate").toString());
			response.error = mimeResponse.optInt("error", 0);
			response.errMsg = mimeResponse.optString("errMsg");
			return response;
		} catch (Exception e) {
			SinkLog.w(TAG, e);
			return null;
		}
	}
}
