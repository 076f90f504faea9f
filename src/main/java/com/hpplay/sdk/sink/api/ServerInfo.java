package com.hpplay.sdk.sink.api;

/**
 * Server state reported through {@link IServerListener#onStart(int, ServerInfo)}.
 * Optional fields are looked up by name and type through reflection, so keep them as declared.
 */
public class ServerInfo {
    public int serviceStatus;
    public String deviceName;
    public String aliasName;
    public int language;
    public String networkName;
    public int serverPort;
    public int remotePort;
    /**
     * Mirror resolution as "width*height".
     */
    public String resolution;
    public int displayMode;
    public int forceResetMirrorPlayer;
    public int mirrorPinShowType;
    public int surfaceType;
    public int playerType;
    public boolean showFps;
    public int maxFps;
    public int cloudPreemptModel;
    public int localPreemptModel;
    public long netDelay;
    public String uid;
    public String hid;
}
