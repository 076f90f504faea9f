package com.hpplay.sdk.sink.dmp;

/**
 * Set by the app to receive DMP results relayed by DMPBridge.
 */
public interface OnDMPListener {

    void onAddDevice(DeviceBean deviceBean);

    /**
     * @param domain the domain of the DeviceBean that went away
     */
    void onRemoveDevice(String domain);

    void onAddFolders(FolderBean[] folderBeans);
}
