/*
 * Holds everything the receiver knows about one cast request: connection details, source device
 * details, the media URL or playlist, the start position and playback options. Instances travel
 * between components as Bundles through toBundle and toOutParameters(Bundle). They are also stored
 * in Session's sourceMap, where the lookup in toOutParameters(Intent) uses the key from getKey.
 * That key is built from sessionID, castType, mimeType and urlID, and covertSessionID can turn it
 * back into the session ID when no map entry exists. getPlayUrl chooses the URL to play, taking it
 * from the playlist by dramaID or falling back to the plain url.
 */
package com.hpplay.sdk.sink.protocol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class OutParameters implements Cloneable {
    private static final String TAG = "OutParameters";
    public static final int TIME_UNIT_MILLISECONDS = 1;
    public static final int TIME_UNIT_SECONDS = 2;
    public static final int CAST_TYPE_URL = Bridge.CASTTYPE_URL;
    public static final int CAST_TYPE_MIRROR = Bridge.CASTTYPE_MIRROR;
    public static final int MIMETYPE_AUDIO = Bridge.MIMETYPE_AUDIO;
    public static final int MIMETYPE_VIDEO = Bridge.MIMETYPE_VIDEO;
    public static final int MIMETYPE_IMAGE = Bridge.MIMETYPE_PHOTO;

    /**
     * Separates the parts of the key built by getKey; getKey also rewrites any '-' inside
     * sessionID, so splitting a key on '-' always gives the session ID back as its first part.
     */
    private static final String SPLIT_SESSION = "-";
    /**
     * Stands in for '-' inside sessionID within a key, and covertSessionID swaps it back; neither
     * string holds regex metacharacters, so replaceAll treats them literally.
     */
    private static final String REPLACE_SPLIT = "@lb#";

    public int what = -1;
    public int port;
    public String deviceName = "";
    public String dlnaName = "";
    public String regType = "";
    public String localIp = "";
    public String sessionID = "";
    public String realSessionID = "";
    public int castType = -1;
    public String url = "";
    //列表id
    public String dramaID = "";
    public String userAgent = "";
    @Deprecated
    public byte[] header;
    public String urlID = "";
    /**
     * Starts at -1; the value is read in the unit held by positionUnit, which is seconds unless
     * set otherwise.
     */
    public double position = -1;
    public int positionUnit = TIME_UNIT_SECONDS;
    public int mimeType = -1;
    public byte[] mediaAssets;
    @Deprecated
    public byte[] sourceClientInfo;
    @Deprecated
    public byte[] sourceDeviceInfo;
    public int headduration;
    public int tailduration;
    public Map<String, String> headers = null;
    public long limitTime;

    public byte[] sourceInfo;

    public int plugin;
    public String mediaTitle;
    public String mediaArtist;
    public int period;
    public String mediaAlbum;
    public String mediaAlbumArtURI;
    public MultiSession multiSession;
    //播放列表
    public DramaInfo[] urls;

    public int extra = -1;
    public int protocol = -1;
    public String lelinkVer = "";
    public String pinCode = "";
    //停止投屏的原因
    public int stopReason = -1;
    //停止投屏的详细信息
    public int stopDetail = -1;
    public String sourceChannel = "";
    public String sourceUid = "";
    public String sourceHID = "";
    public String sourceSDKVersion = "";
    public String sourceAPPVersion = "";
    public String sourceDeviceName = "";
    public String sourceDeviceModel = "";
    public String sourceID = "";
    public String sourceOSVersion = "";
    public String sourceMac = "";
    public String sourceIp = "";
    public String sinkIp = "";
    public int sourceDeviceType = -1;
    //声音播放ID
    public int audioSessionId = -1;
    public int playerChoice = 0;
    public boolean isAD = false;
    public float playSpeed = 0;
    public boolean handleInside = true;
    public int volume = -1;
    public int audiotrackIndex = -1;
    public int frameHandleType = -1;
    public int castHandleType = -1;
    /**
     * Read from Preference each time an instance is built, with 0 when the preference is unset;
     * clone copies the value rather than reading it again.
     */
    public int videoDecoder = Preference.getInstance().getInt("video_decode", 0);
    public boolean isMultiMirror = false;

    @Override
    public OutParameters clone() {
        OutParameters obj = null;
        try {
            obj = (OutParameters) super.clone();
        } catch (Exception e) {
            SinkLog.w(TAG, "clone failed", e);
            obj = this;
        }
        return obj;
    }

    public void postProcess() {
        //去掉userAgent两端的引号
        if (!TextUtils.isEmpty(userAgent)) {
            // Strips only a pair of enclosing quotes, so "\"Mozilla\"" becomes Mozilla, while a
            // value quoted on one side only is left unchanged.
            if (userAgent.startsWith("\"") && userAgent.endsWith("\"")) {
                userAgent = userAgent.substring(1, userAgent.length() - 1);
            }
        }

    }

    /**
     * Builds sessionID-castType-mimeType-urlID, with each '-' in sessionID replaced first. For
     * example, sessionID "a-b", castType 2, mimeType 3 and urlID "u1" give "a@lb#b-2-3-u1". An
     * empty sessionID gives "" whatever the other fields hold.
     */
    public String getKey() {
        if (TextUtils.isEmpty(sessionID)) {
            return "";
        }
        return new StringBuilder().append(sessionID.replaceAll(SPLIT_SESSION, REPLACE_SPLIT)).append(SPLIT_SESSION).append(castType)
                .append(SPLIT_SESSION).append(mimeType).append(SPLIT_SESSION).append(urlID).toString();
    }

    /**
     * Gives the same text as getKey without urlID and ends with the separator, so for the same
     * object it is a prefix of getKey(), for example "a@lb#b-2-3-".
     */
    public String getKeyWithoutUri() {
        if (TextUtils.isEmpty(sessionID)) {
            return "";
        }
        return new StringBuilder().append(sessionID.replaceAll(SPLIT_SESSION, REPLACE_SPLIT)).append(SPLIT_SESSION).append(castType)
                .append(SPLIT_SESSION).append(mimeType).append(SPLIT_SESSION).toString();
    }

    /**
     * Appends the identity hashCode (not overridden here) to the key, so two objects sharing one
     * key usually still get different sub-session strings.
     */
    public String getSubSession() {
        return new StringBuilder().append(getKey()).append(":").append(hashCode()).toString();
    }

    /**
     * A sourceMap entry under the given string takes priority, and the stored object's sessionID
     * is returned. Otherwise the string is treated as a key: the text before the first '-' is kept
     * and REPLACE_SPLIT is turned back into '-', so "a@lb#b-2-3-u1" becomes "a-b". A string with
     * no '-' is returned unchanged, and one starting with '-' yields "".
     */
    public static String covertSessionID(String sessionID) {
        OutParameters out = Session.getInstance().sourceMap.get(sessionID);
        if (out != null) {
            sessionID = out.sessionID;
        } else {
            SinkLog.i(TAG, "covertSessionID by rule");
            //由key转出sessionID的特殊逻辑
            if (sessionID.contains(SPLIT_SESSION)) {
                String[] info = sessionID.split(SPLIT_SESSION);
                String session = info[0] != null ? info[0] : "";
                if (!TextUtils.isEmpty(session) && session.contains(REPLACE_SPLIT)) {
                    sessionID = session.replaceAll(REPLACE_SPLIT, SPLIT_SESSION);
                } else {
                    sessionID = session;
                }
            }
        }
        return sessionID;
    }

    public static OutParameters toOutParameters(Bundle bundle) {
        OutParameters out = new OutParameters();
        if (bundle != null) {
            try {
                // Lets the DramaInfo parcelables under "urls" be unmarshalled; if this fails, the
                // error is logged and the other fields are still read.
                bundle.setClassLoader(DramaInfo.class.getClassLoader());
            } catch (Exception e) {
                SinkLog.w(TAG, "toOutParameters setClassLoader:" + e);
            }
            // A key that is missing from the Bundle reads as 0, null, false or 0.0, not as the
            // field defaults such as -1 or "".
            out.what = bundle.getInt("what");
            out.port = bundle.getInt("port");
            out.deviceName = bundle.getString("deviceName");
            out.regType = bundle.getString("regType");
            out.localIp = bundle.getString("localIp");
            out.sessionID = bundle.getString("sessionID");
            out.realSessionID = bundle.getString("realSessionID");
            out.castType = bundle.getInt("castType");
            out.url = bundle.getString("url");
            Parcelable[] array = bundle.getParcelableArray("urls");
            // Each element is cast to DramaInfo; an absent or empty array leaves urls null.
            if (array != null && array.length > 0) {
                out.urls = new DramaInfo[array.length];
                for (int i = 0; i < array.length; i++) {
                    out.urls[i] = (DramaInfo) array[i];
                }
            }

            out.dramaID = bundle.getString("dramaID");
            out.userAgent = bundle.getString("userAgent");
            // toBundle writes "" for a null header, and getBytes turns "" back into null.
            out.header = getBytes(bundle.getString("header"));
            out.urlID = bundle.getString("urlID");
            out.position = bundle.getDouble("position");
            out.positionUnit = bundle.getInt("positionUnit");
            out.mimeType = bundle.getInt("mimeType");
            out.extra = bundle.getInt("extra");
            out.protocol = bundle.getInt("protocol");
            out.plugin = bundle.getInt("plugin");
            out.lelinkVer = bundle.getString("lelinkVer");
            out.sourceChannel = bundle.getString("sourceChannel");
            out.sourceUid = bundle.getString("sourceUid");
            out.sourceSDKVersion = bundle.getString("sourceSDKVersion");
            out.sourceAPPVersion = bundle.getString("sourceAPPVersion");
            out.sourceDeviceName = bundle.getString("sourceDeviceName");
            out.sourceDeviceModel = bundle.getString("sourceDeviceModel");
            out.sourceID = bundle.getString("sourceID");
            out.sourceHID = bundle.getString("sourceHID");
            out.sourceOSVersion = bundle.getString("sourceOSVersion");
            out.sourceMac = bundle.getString("sourceMac");
            out.sourceIp = bundle.getString("sourceIp");
            out.sourceDeviceType = bundle.getInt("sourceDeviceType");
            out.playerChoice = bundle.getInt("playerChoice");
            out.handleInside = bundle.getBoolean("handleInside");
            out.castHandleType = bundle.getInt("castHandleType");
            out.frameHandleType = bundle.getInt("frameHandleType");
            out.mediaTitle = bundle.getString("mediaTitle");
            out.mediaArtist = bundle.getString("mediaArtist");
            out.mediaAlbum = bundle.getString("mediaAlbum");
            out.mediaAlbumArtURI = bundle.getString("mediaAlbumArtURI");
            out.playSpeed = bundle.getFloat("playSpeed");
        }
        return out;
    }

    private static byte[] getBytes(String str) {
        // Uses the platform default charset, the same one new String(header) uses in toBundle.
        return TextUtils.isEmpty(str) ? null : str.getBytes();
    }

    public Bundle toBundle() {
        // Keys here must match toOutParameters(Bundle). A field that should survive the trip has
        // to be written here and read there under the same name. Fields in neither method, such as
        // headers, volume or dlnaName, come out with their declared defaults on the receiving
        // side.
        Bundle bundle = new Bundle();
        bundle.putInt("what", what);
        bundle.putInt("port", port);
        bundle.putString("deviceName", deviceName);
        bundle.putString("regType", regType);
        bundle.putString("localIp", localIp);
        bundle.putString("sessionID", sessionID);
        bundle.putString("realSessionID", realSessionID);
        bundle.putInt("castType", castType);
        bundle.putString("url", url);
        bundle.putParcelableArray("urls", urls);
        bundle.putString("dramaID", dramaID);
        bundle.putString("userAgent", userAgent);
        bundle.putString("header", header == null ? "" : new String(header));
        bundle.putString("urlID", urlID);
        bundle.putDouble("position", position);
        bundle.putInt("positionUnit", positionUnit);
        bundle.putInt("mimeType", mimeType);
        bundle.putInt("extra", extra);
        bundle.putInt("protocol", protocol);
        bundle.putInt("plugin", plugin);
        bundle.putString("sourceChannel", sourceChannel);
        bundle.putString("sourceUid", sourceUid);
        bundle.putString("sourceSDKVersion", sourceSDKVersion);
        bundle.putString("sourceAPPVersion", sourceAPPVersion);
        bundle.putString("sourceDeviceName", sourceDeviceName);
        bundle.putString("sourceDeviceModel", sourceDeviceModel);
        bundle.putString("sourceID", sourceID);
        bundle.putString("sourceHID", sourceHID);
        bundle.putString("sourceOSVersion", sourceOSVersion);
        bundle.putString("sourceMac", sourceMac);
        bundle.putString("sourceIp", sourceIp);
        bundle.putInt("sourceDeviceType", sourceDeviceType);
        bundle.putInt("playerChoice", playerChoice);
        bundle.putString("lelinkVer", lelinkVer);
        bundle.putBoolean("handleInside", handleInside);
        bundle.putInt("castHandleType", castHandleType);
        bundle.putInt("frameHandleType", frameHandleType);
        bundle.putString("mediaTitle", mediaTitle);
        bundle.putString("mediaArtist", mediaArtist);
        bundle.putString("mediaAlbum", mediaAlbum);
        bundle.putString("mediaAlbumArtURI", mediaAlbumArtURI);
        bundle.putFloat("playSpeed", playSpeed);
        return bundle;
    }

    public static OutParameters toOutParameters(Intent intent) {
        // Expects the URL-encoded key that toCustomJson puts under "keySession". If decoding
        // fails, the raw value is used. Returns null when sourceMap has no entry for the key.
        String key = intent.getStringExtra("keySession");
        try {
            key = URLDecoder.decode(key, "utf-8");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        SinkLog.i(TAG, "toOutParameters key " + key);
        OutParameters out = Session.getInstance().sourceMap.get(key);
        SinkLog.i(TAG, "toOutParameters out: " + out);
        return out;
    }

    /**
     * Writes one {"key":name,"value":value,"type":type} object followed by a comma, so a run of
     * calls leaves a trailing comma. Null fields write nothing. With encode set, mediaTitle goes
     * through Utils.string2Json and every other value is URL-encoded as UTF-8; if encoding throws,
     * the plain toString value is used.
     */
    private void append(StringBuilder sb, Field field, String type, boolean encode) throws IllegalAccessException {
        String value = null;
        Object object = field.get(this);
        if (object != null) {
            value = object.toString();
        } else {
            SinkLog.i(TAG, "ignore null field: " + field.getName());
            return;
        }
        if (encode) {
            try {
                if ("mediaTitle".equals(field.getName())) {
                    value = Utils.string2Json(value);
                } else {
                    value = URLEncoder.encode(value, "utf-8");
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                value = object.toString();
            }
        }
        sb.append("{");
        sb.append("\"key\":").append("\"").append(field.getName()).append("\"").append(",");
        sb.append("\"value\":").append("\"").append(value).append("\"").append(",");
        sb.append("\"type\":").append("\"").append(type).append("\"");
        sb.append("},");
    }

    public String toCustomJson() {
        // Produces a single entry in the same key/value/type shape, carrying the URL-encoded
        // getKey() under "keySession" so toOutParameters(Intent) can decode it and find this
        // object. If encoding throws, the JSON holds only the fields put before the failure.
        JSONObject obj = new JSONObject();
        try {
            obj.put("key", "keySession");
            obj.put("value", URLEncoder.encode(getKey(), "utf-8"));
            obj.put("type", "String");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }

        return obj.toString();
    }

    /**
     * Without a playlist, returns url. With a playlist and an empty dramaID, it picks the first
     * entry of the first DramaInfo and records its id in dramaID. Otherwise it searches every
     * entry for that id; if there is no match, it falls back to the first entry and overwrites
     * dramaID. Any exception while indexing, such as a first DramaInfo with no urls, is logged and
     * url is returned.
     */
    public String getPlayUrl() {
        try {
            if (urls != null && urls.length > 0) {
                if (TextUtils.isEmpty(dramaID)) {
                    dramaID = urls[0].urls[0].id;
                    return urls[0].urls[0].getUrl();
                }
                for (DramaInfo info : urls) {
                    if (info.urls != null && info.urls.length > 0) {
                        for (DramaInfo.UrlBean urlBean : info.urls) {
                            if (TextUtils.equals(dramaID, urlBean.id)) {
                                return urlBean.getUrl();
                            }
                        }
                    }
                }
                dramaID = urls[0].urls[0].id;
                return urls[0].urls[0].getUrl();
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return url;
    }

    public String getDramaId() {
        return dramaID;
    }

    @Override
    public String toString() {
        // Combines the key, the field dump from Utils.obj2String and Object.toString, which gives
        // the class name and hash, so equal keys can still be told apart in logs.
        return new StringBuilder()
                .append(TAG).append(":").append(getKey()).append("{")
                .append(Utils.obj2String(this))
                .append("}")
                .append(super.toString())
                .toString();
    }
}
