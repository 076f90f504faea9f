package com.hpplay.sdk.sink.dmp;

/**
 * A folder of a media server, filled by the native DMP layer. actionUrl and folderId are the
 * arguments DMPBridge.browseFolder and browseMedia take to open it.
 */
public class FolderBean {
    public String actionUrl;
    public String folderId;
    public String name;
}
