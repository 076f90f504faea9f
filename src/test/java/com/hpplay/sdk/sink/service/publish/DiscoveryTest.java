/*
 * Publishes the TV by BLE and by sound and checks that both stop with the server. It sets up an
 * enabled BLE adapter that can advertise and waits for the cloud's info upload after auth. Two
 * options then turn both publishing paths on. One advertisement must run, the sound module must
 * publish TV0001, and its success must be reported to /service. Action 4099 stops the server, and
 * that must bring the advertisement count back to 0 and clear publishing().
 */
package com.hpplay.sdk.sink.service.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.pm.PackageManager;

import com.hpplay.component.modulelinker.api.ModuleLinker;
import com.hpplay.component.sonic.SonicController;
import com.hpplay.sdk.sink.CastTestBase;
import com.hpplay.sdk.sink.example.TvApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

/** The TV is found by BLE advertising and by its sound code when the TV app asks, until the server stops. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TvApp.TV_SCREEN)
public class DiscoveryTest extends CastTestBase {

    @Test
    public void bleAndSoundPublishTheDeviceCodeUntilTheServerStops() throws Exception {
        // The TV's own Bluetooth: an enabled adapter that can advertise.
        shadowOf(tv.app).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        // The LE feature flag, the enabled adapter and multiple-advertisement support are set so
        // that getBluetoothLeAdvertiser gives an advertiser whose shadow counts requests.
        shadowOf(tv.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothManager bluetooth = (BluetoothManager) tv.app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        bluetooth.getAdapter().setName("Living Room TV");
        shadowOf(bluetooth.getAdapter()).setIsMultipleAdvertisementSupported(true);
        BluetoothLeAdvertiser advertiser = bluetooth.getAdapter().getBluetoothLeAdvertiser();
        ShadowBluetoothLeAdvertiser advertising = shadowOf(advertiser);
        // The sound module is loaded from ModuleLinker by its id. The cast to SonicController lets
        // publishing() show the code it is sending.
        SonicController sonic = (SonicController) ModuleLinker.getInstance().loadModule("0659E74D5AD9B7041D071577472F03D7");

        // The cloud gives the TV its device code after auth.
        waitFor(() -> tv.cloud.find("/vendor-flux-sdk/sdk/info/upload") != null);
        // The pump gives the SDK time to take in the cloud's replies before the options turn
        // publishing on.
        tv.pump(500);
        // Both setOption calls must be accepted with 0, one for each publishing path, before the
        // waits below.
        assertEquals(0, tv.sdk.setOption(65621, 1));
        assertEquals(0, tv.sdk.setOption(65620, 1, 60));
        // Exactly one advertisement request must be open, not one per option.
        waitFor(() -> advertising.getAdvertisementRequestCount() == 1);
        waitFor(() -> "TV0001".equals(sonic.publishing()));
        // The sound publishing's success is reported to the cloud.
        waitFor(() -> tv.cloud.all().stream().anyMatch(r -> r.startsWith("/service?")
                && r.contains("st=13501&sn=105&errorcode=0&status=1")));

        tv.sdk.performAction(4099);
        waitFor(() -> advertising.getAdvertisementRequestCount() == 0);
        assertNull(sonic.publishing());
    }
}
