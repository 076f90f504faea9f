/*
 * Holds one episode of a play list: its name, its expiry time and the streams it offers. The
 * episode and each stream can cross process boundaries as a Parcelable, can be turned into a
 * JSONObject, and can be printed for logs. Parceling writes the fields in a fixed order that the
 * protected constructors read back in the same order.
 */
package com.hpplay.sdk.sink.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * One episode of a play list. Each episode offers its stream in one or more resolutions.
 */
public class DramaInfo implements Parcelable {
    public String name;
    /**
     * Absolute expiry time in seconds, 0 when it never expires.
     */
    public long limitTime;
    public UrlBean[] urls;

    public DramaInfo() {
    }

    /**
     * The read order must match writeToParcel exactly (name, limitTime, urls). If a field is added
     * to one side only, every later field is read from the wrong bytes.
     */
    protected DramaInfo(Parcel in) {
        name = in.readString();
        limitTime = in.readLong();
        // writeTypedArray marks a null array, so a null urls array comes back as null rather than
        // as an empty array.
        urls = in.createTypedArray(UrlBean.CREATOR);
    }

    public String getName() {
        return name;
    }

    /**
     * org.json drops a key whose value is null, so a null name is left out rather than written as
     * null. Without urls the "urls" key is missing altogether.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("limitTime", limitTime);
            if (urls != null) {
                JSONArray array = new JSONArray();
                // Null entries are skipped, so urls of {a, null, b} gives a JSON array of two
                // items and the positions shift.
                for (UrlBean urlBean : urls) {
                    if (urlBean != null) {
                        array.put(urlBean.toJson());
                    }
                }
                jsonObject.put("urls", array);
            }
        } catch (Exception e) {
            // JSONObject.put only fails for non-finite numbers, which are not used here
        }
        return jsonObject;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeLong(limitTime);
        dest.writeTypedArray(urls, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by reflection to rebuild a DramaInfo from a Parcel, so its
     * name and type must stay as they are.
     */
    public static final Creator<DramaInfo> CREATOR = new Creator<DramaInfo>() {
        @Override
        public DramaInfo createFromParcel(Parcel in) {
            return new DramaInfo(in);
        }

        @Override
        public DramaInfo[] newArray(int size) {
            return new DramaInfo[size];
        }
    };

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null urls array, so logging an episode without
        // streams does not throw.
        return "DramaInfo{name='" + name + "', limitTime=" + limitTime
                + ", urls=" + Arrays.toString(urls) + '}';
    }

    /**
     * One stream of an episode.
     */
    public static class UrlBean implements Parcelable {
        public String id;
        /**
         * Resolution: "std", "high" or "super".
         */
        public String category;
        public String url;

        public UrlBean() {
        }

        /**
         * Same order as writeToParcel below: id, category, url.
         */
        protected UrlBean(Parcel in) {
            id = in.readString();
            category = in.readString();
            url = in.readString();
        }

        public String getUrl() {
            return url;
        }

        /**
         * Keys whose field is null are left out of the object, as in DramaInfo.toJson.
         */
        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", id);
                jsonObject.put("category", category);
                jsonObject.put("url", url);
            } catch (Exception e) {
                // put with a String value does not fail
            }
            return jsonObject;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(category);
            dest.writeString(url);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<UrlBean> CREATOR = new Creator<UrlBean>() {
            @Override
            public UrlBean createFromParcel(Parcel in) {
                return new UrlBean(in);
            }

            @Override
            public UrlBean[] newArray(int size) {
                return new UrlBean[size];
            }
        };

        @Override
        public String toString() {
            return "UrlBean{id='" + id + "', category='" + category + "', url='" + url + "'}";
        }
    }
}
