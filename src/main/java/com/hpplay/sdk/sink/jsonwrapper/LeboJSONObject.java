/*
 * JSONObject subclass that never returns null for nested objects or arrays, and whose putOpt
 * overloads log and swallow JSONException instead of throwing. Nested values come back as
 * LeboJSONObject or LeboJSONArray instances rebuilt from their text, so the same null-free getters
 * work at every depth. These copies are detached from the parent: writing into a returned child
 * does not change this object.
 */
package com.hpplay.sdk.sink.jsonwrapper;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeboJSONObject extends JSONObject {
	private static final String TAG = "LeboJSONObject";

	public LeboJSONObject() {
	}

	public LeboJSONObject(String json) throws JSONException {
		super(json);
	}

	@Override
	public LeboJSONObject optJSONObject(String key) {
		// A missing key or a non-object value yields an empty object; otherwise the result is a
		// re-parsed copy, so changes to it are not written back here.
		JSONObject jsonObject = super.optJSONObject(key);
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
	public LeboJSONArray optJSONArray(String key) {
		// Same copy-or-empty rule as optJSONObject, applied to arrays: never null, and detached
		// from this object.
		JSONArray jsonArray = super.optJSONArray(key);
		LeboJSONArray array = null;
		if (jsonArray == null) {
			array = new LeboJSONArray();
		} else {
			try {
				array = new LeboJSONArray(jsonArray.toString());
			} catch (JSONException e) {
				SinkLog.w(TAG, e);
				array = new LeboJSONArray();
			}
		}

		return array;
	}

	public LeboJSONObject putOpt(String name, int value) {
		// 此方法会抛出异常,为了防止异常抛出外界判空，提供此方法，但是判空还是需要，此处只是建议
		try {
			// putOpt returns the receiver itself, so the cast to LeboJSONObject always succeeds; a
			// null name or value leaves the object unchanged.
			return (LeboJSONObject) super.putOpt(name, value);
		} catch (JSONException e) {
			SinkLog.w(TAG, e);
		}
		return this;
	}

	public LeboJSONObject putOpt(String name, long value) {
		// 此方法会抛出异常,为了防止异常抛出外界判空，提供此方法，但是判空还是需要，此处只是建议
		try {
			return (LeboJSONObject) super.putOpt(name, value);
		} catch (JSONException e) {
			SinkLog.w(TAG, e);
		}
		return this;
	}

	public LeboJSONObject putOpt(String name, double value) {
		// 此方法会抛出异常,为了防止异常抛出外界判空，提供此方法，但是判空还是需要，此处只是建议
		try {
			// A NaN or infinite value makes the library throw; the catch keeps the object as it
			// was and still returns it for chaining.
			return (LeboJSONObject) super.putOpt(name, value);
		} catch (JSONException e) {
			SinkLog.w(TAG, e);
		}
		return this;
	}

	public LeboJSONObject putOpt(String name, String value) {
		// 此方法会抛出异常,为了防止异常抛出外界判空，提供此方法，但是判空还是需要，此处只是建议
		try {
			return (LeboJSONObject) super.putOpt(name, value);
		} catch (JSONException e) {
			SinkLog.w(TAG, e);
		}
		return this;
	}

	@Override
	public LeboJSONObject putOpt(String name, Object value) {
		// 此方法会抛出异常,为了防止异常抛出外界判空，提供此方法，但是判空还是需要，此处只是建议
		try {
			return (LeboJSONObject) super.putOpt(name, value);
		} catch (JSONException e) {
			SinkLog.w(TAG, e);
		}
		return this;
	}

}
