package com.hpplay.sdk.sink.feature;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/**
 * Look and visibility of the pin code shown on the sink. Colours are ARGB ints, sizes px.
 */
public class PinCodeSetting {
    private static final String TAG = "PinCodeSetting";
    /**
     * 0 hidden, 1 shown for pinCodeShowTime, 2 always shown; -1 unset, then isShow decides.
     */
    public int showType = -1;
    public boolean isShow = true;
    /**
     * Shown time in ms for showType 1.
     */
    public long pinCodeShowTime;
    /**
     * 1 top left, 2 top centre, 3 top right, 4 bottom right, 5 bottom centre, 6 bottom left.
     */
    public int pinCodePosition;
    /**
     * Left and top margin of the pin box.
     */
    public int[] point;
    public int bgColor;
    public int titleTextSize;
    public int titleTextColor;
    public int contentTextSize;
    public int contentTextColor;

    /**
     * Serializes the fields that are persisted: show type and time, position, colours and
     * content size. Returns "" on failure.
     */
    public String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("showType", showType);
            jsonObject.put("contentTextSize", contentTextSize);
            jsonObject.put("contentTextColor", contentTextColor);
            jsonObject.put("bgColor", bgColor);
            jsonObject.put("pinCodePosition", pinCodePosition);
            jsonObject.put("pinCodeShowTime", pinCodeShowTime);
            return jsonObject.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return "";
    }

    /**
     * Reads what toJson wrote. Never returns null; missing keys keep the defaults.
     */
    public static PinCodeSetting formJson(String json) {
        PinCodeSetting setting = new PinCodeSetting();
        try {
            JSONObject jsonObject = new JSONObject(json);
            setting.showType = jsonObject.optInt("showType", setting.showType);
            setting.contentTextSize = jsonObject.optInt("contentTextSize");
            setting.contentTextColor = jsonObject.optInt("contentTextColor");
            setting.bgColor = jsonObject.optInt("bgColor");
            setting.pinCodePosition = jsonObject.optInt("pinCodePosition");
            setting.pinCodeShowTime = jsonObject.optLong("pinCodeShowTime");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return setting;
    }
}
