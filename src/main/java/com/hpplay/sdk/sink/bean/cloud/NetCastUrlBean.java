package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.jsonwrapper.JsonWrapper;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.DramaInfo;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IM url push. An encrypted push carries its real content AES-encrypted in sbody; pc holds
 * XOR-encoded pass-through messages.
 */
public class NetCastUrlBean {
    private static final String TAG = "NetCastUrlBean";
    private static final int ENCRYPT_AES = 1;

    /**
     * Absolute expiry of the last parsed push in seconds, 0 when it never expires. Set by
     * formJSON for every push.
     */
    public static long limitTime;

    public String sid;
    public String suid;
    public String uri;
    public String url;
    public String header;
    public String app_id;
    public String sdkv;
    public String playid;
    public String pos; // start position in seconds
    public String mt; // media type, see convertMimeType
    public int encrypt; // 1: content is in sbody
    public String sbody;
    public String pc;
    // play list operation: "set-playlist", "append-playlist" or "clear-playlist"
    public String prop_type;
    public int headDuration;
    public int tailDuration;
    public DramaInfo[] playlist;

    /**
     * Null when json is not a JSON object.
     */
    public static NetCastUrlBean formJSON(String json) {
        try {
            JSONObject root = new JSONObject(json);
            NetCastUrlBean bean = new NetCastUrlBean();
            JsonWrapper.json2CommonBean(json, bean);
            limitTime = root.optLong("limitTime");
            JSONArray list = root.optJSONArray("playlist");
            if (list != null && list.length() > 0) {
                bean.playlist = parsePlayList(list);
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w(TAG, "formJSON failed " + e);
        }
        return null;
    }

    private static DramaInfo[] parsePlayList(JSONArray list) {
        List<DramaInfo> dramas = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                continue;
            }
            DramaInfo drama = new DramaInfo();
            drama.name = item.optString("name");
            drama.limitTime = item.optLong("limitTime");
            JSONArray urls = item.optJSONArray("urls");
            if (urls != null) {
                List<DramaInfo.UrlBean> urlBeans = new ArrayList<>();
                for (int j = 0; j < urls.length(); j++) {
                    JSONObject urlItem = urls.optJSONObject(j);
                    if (urlItem == null) {
                        continue;
                    }
                    DramaInfo.UrlBean urlBean = new DramaInfo.UrlBean();
                    urlBean.id = urlItem.optString("id");
                    urlBean.category = urlItem.optString("category");
                    urlBean.url = urlItem.optString("url");
                    urlBeans.add(urlBean);
                }
                drama.urls = urlBeans.toArray(new DramaInfo.UrlBean[0]);
            }
            dramas.add(drama);
        }
        return dramas.toArray(new DramaInfo[0]);
    }

    public boolean isEncrypt() {
        return encrypt == ENCRYPT_AES;
    }

    /**
     * Maps mt to the Bridge mime types: 101 audio, 102 video, 103 photo. Anything else gives 0,
     * which the dispatcher resolves from the url.
     */
    public int convertMimeType() {
        if (mt == null) {
            return Bridge.MIMETYPE_UNKNOWN;
        }
        switch (mt.toLowerCase()) {
            case "101":
            case "audio":
                return Bridge.MIMETYPE_AUDIO;
            case "102":
            case "video":
                return Bridge.MIMETYPE_VIDEO;
            case "103":
            case "photo":
            case "image":
                return Bridge.MIMETYPE_PHOTO;
            default:
                return Bridge.MIMETYPE_UNKNOWN;
        }
    }

    @Override
    public String toString() {
        return "NetCastUrlBean{sid='" + sid + "', suid='" + suid + "', uri='" + uri
                + "', prop_type='" + prop_type + "', playlist=" + (playlist == null ? 0 : playlist.length) + '}';
    }
}
