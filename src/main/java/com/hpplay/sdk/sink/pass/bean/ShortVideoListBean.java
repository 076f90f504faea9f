/*
 * Parses a short-video playlist made of a starting index and a list of VideoBean entries that hold
 * url and cover. Each list element is turned back into text and filled in through
 * JsonWrapper.json2CommonBean. Any failure while parsing discards the whole result as null.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShortVideoListBean extends BaseBean {
    private static final String TAG = "ShortVideoListBean";
    public int index;
    /**
     * Left null when videoList is absent or empty, so callers must check it before use.
     */
    public ArrayList<VideoBean> videoList;

    public static ShortVideoListBean formJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            ShortVideoListBean bean = new ShortVideoListBean();
            bean.manifestVer = jsonObject.optInt("manifestVer");
            bean.index = jsonObject.optInt("index");
            JSONArray jar = jsonObject.optJSONArray("videoList");
            if (jar != null && jar.length() > 0) {
                bean.videoList = new ArrayList<>();
                for (int i = 0, size = jar.length(); i < size; i++) {
                    // optJSONObject gives null for an element that is not an object. The toString
                    // call then throws, and the catch returns null for the whole bean.
                    JSONObject jobj = jar.optJSONObject(i);
                    VideoBean videoBean = new VideoBean();
                    JsonWrapper.json2CommonBean(jobj.toString(), videoBean);
                    bean.videoList.add(videoBean);
                }
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return null;
    }

    public static class VideoBean {
        public String url;
        public String cover;
    }
}
