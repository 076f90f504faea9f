/*
 * Android Service that hosts one DaemonServiceEntity for its whole life and forwards every
 * lifecycle call to it. It hands over the IBPI from LelinkManager when one is already set at
 * creation.
 */
package com.hpplay.sdk.sink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hpplay.sdk.sink.business.LelinkManager;

/**
 * The SDK's daemon Service: hosts DaemonServiceEntity and hands it the running IBPI.
 */
public class DaemonService extends Service {
    private final DaemonServiceEntity mEntity = new DaemonServiceEntity();

    @Override
    public void onCreate() {
        super.onCreate();
        // Attached before the entity's onCreate so that getService already returns this service
        // inside it.
        mEntity.attachService(this);
        mEntity.onCreate();
        // When the IBPI is not set yet, setBPImpl is not called from here at all.
        if (LelinkManager.getInstance().iBPI != null) {
            mEntity.setBPImpl(LelinkManager.getInstance().iBPI);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return mEntity.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mEntity.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return mEntity.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The entity is torn down first, while the service is still alive for it.
        mEntity.onDestroy();
        super.onDestroy();
    }
}
