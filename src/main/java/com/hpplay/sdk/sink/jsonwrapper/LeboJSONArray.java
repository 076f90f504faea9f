/*
 * JSONArray subclass whose optJSONObject never returns null and whose put logs and swallows
 * JSONException instead of throwing, so callers can chain calls without try blocks.
 */
package com.hpplay.sdk.sink.jsonwrapper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeboJSONArray extends JSONArray {
	private static final String TAG = "LeboJSONObject";

	public LeboJSONArray() {
	}

	public LeboJSONArray(String json) throws JSONException {
		super(json);
	}

	@Override
	public LeboJSONObject optJSONObject(int index) {
		// Returns a re-parsed copy rather than the stored element, so edits to the result never
		// reach this array; a missing or non-object element gives an empty object.
		JSONObject jsonObject = super.optJSONObject(index);
		// 此方法会在原JSONObject外部wrap一层LeboJSONObject，确保取出的JSONObject不为空
		LeboJSONObject lebo = null;
		if (jsonObject == null) {
			lebo = new LeboJSONObject();
		} else {
			try {
				lebo = new LeboJSONObject(jsonObject.toString());
			} catch (JSONException e) {
				SinkLog.w(TAG, e);
				lebo = new LeboJSONObject();
			}
		}

		return lebo;
	}

	@Override
	public JSONArray put(int index, Object value) {
		// 此方法会抛出异常,为了防止异常抛出外界判空，提供此方法，但是判空还是需要，此处只是建议
		try {
			// A non-finite number such as NaN makes the library throw here; the catch then returns
			// this array unchanged.
			return super.put(index, value);
		} catch (JSONException e) {
			SinkLog.w(TAG, e);
		}
		return this;
	}
}
