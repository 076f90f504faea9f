package com.hpplay.sdk.sink.api;

/**
 * Describes one cast event reported through {@link IServerListener#onCast(int, CastInfo)}.
 * infoType tells the event: 100 start, 101 start play, 102 stop, 103 size changed, 104 prepared,
 * 105 ad loaded, 106 patch ad ended, 107 error, 108 completion.
 * Optional fields are looked up by name and type through reflection, so keep them as declared.
 */
public class CastInfo {
    public String key;
    public String clientID;
    public int castType;
    public int mimeType;
    public int protocol;
    public int infoType;
    public int sourceDeviceType;
    /**
     * True when the SDK plays the cast itself; false hands it to the host.
     */
    public boolean handleInside;
    public String url;
    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public String mediaAlbumUrl;
    public double startPosition;
    public String sourceUid;
    public String sourceAppid;
    public String sourceKey;
    public String sourceManufacture;
    public String castingIp;
    public int audioSessionId;
    public StartInfo startInfo;
    public StopInfo stopInfo;
    public SizeInfo sizeInfo;

    /**
     * Attached to start events (infoType 100).
     */
    public static class StartInfo {
    }

    /**
     * Attached to stop events (infoType 102).
     */
    public static class StopInfo {
        public int stopReason;
        public int stopDetail;
    }

    /**
     * Attached to size events (infoType 103).
     */
    public static class SizeInfo {
        public int width;
        public int height;
    }
}
