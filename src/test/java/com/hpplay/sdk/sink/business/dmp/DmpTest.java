/*
 * Runs the media-server flow through the SDK's options and actions. A listener set through
 * setOption collects devices and folder lists. The folders are scripted on the fake sender before
 * the actions start the search, and a device message then reaches onAddDevice. Browsing the device
 * and then a folder each deliver one FolderBean array, so folders.get(0) and get(1) follow the
 * call order. Every SDK call here must return 0.
 */
package com.hpplay.sdk.sink.business.dmp;

import static org.junit.Assert.assertEquals;

import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.dmp.DeviceBean;
import com.hpplay.sdk.sink.dmp.FolderBean;
import com.hpplay.sdk.sink.dmp.OnDMPListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Media servers (DMP): the engine finds a server and browses its folders for the TV app. */
@RunWith(RobolectricTestRunner.class)
public class DmpTest extends CastTestBase {

    @Test
    public void aServerAndItsFoldersReachTheTvApp() throws Exception {
        // Copy-on-write lists let the callbacks add while the waits read.
        final List<DeviceBean> devices = new CopyOnWriteArrayList<>();
        final List<FolderBean[]> folders = new CopyOnWriteArrayList<>();
        assertEquals(0, tv.sdk.setOption(131073, new OnDMPListener() {
            @Override
            public void onAddDevice(DeviceBean deviceBean) {
                devices.add(deviceBean);
            }

            @Override
            public void onRemoveDevice(String domain) {
            }

            @Override
            public void onAddFolders(FolderBean[] folderBeans) {
                folders.add(folderBeans);
            }
        }));
        // Scripted before any browsing: f1 under device d1, and f2 under f1, both with the same
        // actionUrl.
        sender.send("dmp-folder parent=d1 actionUrl=http://127.0.0.1:1/cd folderId=f1 name=Films");
        sender.send("dmp-folder parent=f1 actionUrl=http://127.0.0.1:1/cd folderId=f2 name=2024");
        assertEquals(0, tv.sdk.performAction(8193));
        assertEquals(0, tv.sdk.performAction(8195));
        sender.send("dmp-device domain=d1 name=NAS");
        waitFor(() -> !devices.isEmpty());
        assertEquals("NAS", devices.get(0).name);

        assertEquals(0, tv.sdk.performAction(8196, devices.get(0)));
        // Read with no wait, so the device's folder list must have arrived before performAction
        // returned.
        FolderBean films = folders.get(0)[0];
        assertEquals("Films", films.name);
        // Browsing Films by its actionUrl and folderId yields its child 2024 as the second list.
        assertEquals(0, tv.sdk.performAction(8197, films.actionUrl, films.folderId));
        assertEquals("2024", folders.get(1)[0].name);
        // The sender records the browse of f1 along with the URL it was given.
        waitFor(() -> sender.find("_browseFolder actionUrl=http://127.0.0.1:1/cd folderId=f1") != null);
    }
}
