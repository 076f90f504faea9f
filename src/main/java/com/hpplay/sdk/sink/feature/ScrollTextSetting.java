package com.hpplay.sdk.sink.feature;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Scrolling text overlay shown on the sink. Colours are ARGB ints, sizes px.
 */
public class ScrollTextSetting {
    private static final String TAG = "ScrollTextSetting";
    public String contentText;
    public float rollingSpeed;
    /**
     * 0 hidden, 1 shown for showTime, 2 always shown.
     */
    public int showType;
    /**
     * Shown time in ms for showType 1.
     */
    public long showTime;
    /**
     * 1 top, anything else bottom.
     */
    public int showPosition;
    public int textSize;
    public int textColor;
    public int bgColor;

    /**
     * Returns "" on failure.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("contentText", contentText);
            jsonObject.put("rollingSpeed", (double) rollingSpeed);
            jsonObject.put("showType", showType);
            jsonObject.put("showTime", showTime);
            jsonObject.put("showPosition", showPosition);
            jsonObject.put("textSize", textSize);
            jsonObject.put("textColor", textColor);
            jsonObject.put("bgColor", bgColor);
            return jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return "";
    }

    /**
     * Reads what toJson wrote. Never returns null; an unparsable text gives an empty setting.
     */
    public static ScrollTextSetting formJson(String json) {
        ScrollTextSetting setting = new ScrollTextSetting();
        try {
            JSONObject jsonObject = new JSONObject(json);
            setting.contentText = jsonObject.optString("contentText", null);
            setting.rollingSpeed = (float) jsonObject.optDouble("rollingSpeed", 0);
            setting.showType = jsonObject.optInt("showType");
            setting.showTime = jsonObject.optLong("showTime");
            setting.showPosition = jsonObject.optInt("showPosition");
            setting.textSize = jsonObject.optInt("textSize");
            setting.textColor = jsonObject.optInt("textColor");
            setting.bgColor = jsonObject.optInt("bgColor");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return setting;
    }
}
