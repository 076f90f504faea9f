/*
 * Exposes a Java-facing API over native media-browsing routines and relays their results to one
 * listener. The request methods (start, stop, search and the three browse calls) pass their
 * arguments unchanged to private native methods, and start and stop are also logged. Device and
 * folder updates are handed to whatever OnDMPListener was last set through setDMPListener.
 */
package com.hpplay.sdk.sink.business.dmp;

import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class DMPBridge {
    private final String TAG = "DMPBridge";
    /**
     * Single receiver for device and folder updates. It may stay null, in which case those updates
     * are only logged. Each setDMPListener call replaces it rather than adding to it.
     */
    private OnDMPListener mDMPListener;

    public void start(DeviceBean deviceBean, FolderBean folderBean) {
        SinkLog.i(TAG, "start");
        _start(deviceBean, folderBean);
    }

    public void stop() {
        SinkLog.i(TAG, "stop");
        _stop();
    }

    public void search() {
        _search();
    }

    public void browseDevice(DeviceBean deviceBean) {
        _browseDevice(deviceBean);
    }

    /**
     * actionUrl reaches the native side as its ctrlUrl argument, and folderId as firstFolderId.
     */
    public void browseFolder(String actionUrl, String folderId) {
        _browseFolder(actionUrl, folderId);
    }

    public void browseMedia(String actionUrl, String folderId, FolderBean folderBean) {
        _browseMedia(actionUrl, folderId, folderBean);
    }

    public void notifyPublish(int flags) {
    }

    /**
     * Hands a discovered device to the listener. With no listener set, the device is only logged.
     */
    public void addDeviceInfo(DeviceBean deviceBean) {
        SinkLog.i(TAG, "addDeviceInfo " + deviceBean);
        if (mDMPListener != null) {
            mDMPListener.onAddDevice(deviceBean);
        }
    }

    /**
     * Devices are removed by their domain string rather than by DeviceBean.
     */
    public void removeDeviceInfo(String domain) {
        SinkLog.i(TAG, "removeDeviceInfo " + domain);
        if (mDMPListener != null) {
            mDMPListener.onRemoveDevice(domain);
        }
    }

    /**
     * Passes the whole array to onAddFolders in a single call, without checking it for null.
     */
    public void notifyFolder(FolderBean folderBeans[]) {
        SinkLog.i(TAG, "notifyFolder");
        if (mDMPListener != null) {
            mDMPListener.onAddFolders(folderBeans);
        }
    }

    public void notifyMedia(FolderBean folderBean) {
        SinkLog.i(TAG, "notifyMedia");
    }

    /**
     * Passing null detaches the current listener, after which device and folder updates are only
     * logged.
     */
    public void setDMPListener(OnDMPListener listener) {
        mDMPListener = listener;
    }

    //////////////////////////////// native methods ////////////////////////////////
    private native void _start(DeviceBean deviceBean, FolderBean folderBean);

    private native void _stop();

    private native void _search();

    private native void _browseDevice(DeviceBean deviceBean);

    private native void _browseFolder(String ctrlUrl, String firstFolderId);

    private native void _browseMedia(String ctrlUrl, String folderId, FolderBean m);
}
