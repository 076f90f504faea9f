package com.hpplay.sdk.sink.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.hpplay.sdk.sink.bpi.IBPI;

/**
 * Base of the service entity (DaemonServiceEntity). The shell's DaemonService creates the entity,
 * attaches itself and forwards each Service call to it.
 */
public class BaseService {
    private Service mService;

    void attachService(Service service) {
        mService = service;
    }

    public Service getService() {
        return mService;
    }

    public void setBPImpl(IBPI impl) {
    }

    public void onCreate() {
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean onUnbind(Intent intent) {
        return false;
    }

    public void onDestroy() {
    }
}
