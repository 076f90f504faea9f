package com.hpplay.sdk.sink.feature.telecontrol;

/**
 * Set by the app to see every telecontrol command before the SDK handles it. The app may answer
 * by setting the device's out, which is sent back to the controller unless the SDK overwrites it.
 */
public interface ITelecontrolCallBack {

    void onTelecontrolCallBack(TelecontrolDevice device);
}
