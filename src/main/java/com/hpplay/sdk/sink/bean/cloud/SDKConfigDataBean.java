/*
 * Parses a cloud SDK configuration JSON string into a status code and, when present, a DataEntity
 * of settings, logging the switch and config values it read.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.common.log.LeLog;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class SDKConfigDataBean {

	public int status;
	public DataEntity data;

	public static class DataEntity {
		/**
		 * The default of 5 only survives when DataEntity is built outside parseJson, because
		 * parseJson always overwrites this field.
		 */
		public int slimit = 5;
		public String jdpack;
		public int cyclean;
		public String H5_URL;
		public int Switch_BZAndTCL;
		public String Bili_Config;
	}

	private static final String TAG = "SDKConfigDataBean";

	/**
	 * Never returns null. On malformed JSON the exception is logged and an object with status 0
	 * and null data is returned. Data also stays null when the "data" object is absent.
	 */
	public static SDKConfigDataBean parseJson(String json) {
		SinkLog.i(TAG, "parseJson");
		SDKConfigDataBean sdkConfigDataBean = new SDKConfigDataBean();
		try {
			JSONObject jsonObject = new JSONObject(json);
			sdkConfigDataBean.status = jsonObject.optInt("status");
			JSONObject data = jsonObject.optJSONObject("data");
			SinkLog.i(TAG, "parseJson,parse config start");
			if (data != null) {
				sdkConfigDataBean.data = new DataEntity();
				// optInt yields 0 for a missing key, replacing the default of 5. optString yields
				// an empty string, not null, for a missing key.
				sdkConfigDataBean.data.slimit = data.optInt("slimit");
				sdkConfigDataBean.data.jdpack = data.optString("jdpack");
				sdkConfigDataBean.data.cyclean = data.optInt("cyclean");
				sdkConfigDataBean.data.H5_URL = data.optString("H5_URL");
				sdkConfigDataBean.data.Switch_BZAndTCL = data.optInt("Switch_BZAndTCL");
				sdkConfigDataBean.data.Bili_Config = data.optString("Bili_Config");
				SinkLog.i(TAG, "parseJson,switch:" + sdkConfigDataBean.data.Switch_BZAndTCL + " bili_config: " + sdkConfigDataBean.data.Bili_Config);
			}
		} catch (Exception e) {
			LeLog.w(TAG, e);
		}
		return sdkConfigDataBean;
	}
}
