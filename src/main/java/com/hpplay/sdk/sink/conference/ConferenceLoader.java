/*
 * Chooses and builds a conference client implementation by reflection, based on the configured
 * conference type. The general type requires a non-empty conference server URL and receives a
 * Builder filled from preferences and the session's server port. The other type is built from the
 * Context alone. Every failure path returns null instead of throwing, so callers must null-check
 * the result.
 */
package com.hpplay.sdk.sink.conference;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.Feature;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Constructor;

/**
 * @description loader conference client class
 */

public class ConferenceLoader {
    private static final String TAG = "ConferenceLoader";
    private static final String DEFAULT_CONFERENCE_CLIENT = "com.hpplay.sdk.sink.conference.program.ConferenceClientImpl";
    private static final String BAIDU_CONFERENCE_CLIENT = "com.hpplay.sdk.sink.conference.program.BaiduConferenceClient";

    /**
     * 根据conference type 加载不同的实现类
     * 1是默认实现 2是Baidu
     */
    public static IConferenceClient loadConferenceClient(Context context, IConferenceCallback callback) {
        IConferenceClient conferenceClient = null;
        // Only the two known type values lead to a load. Any other value from
        // Feature.getConferenceType leaves the result null.
        if (Feature.CONFERENCE_GENERAL == Feature.getConferenceType()) {
            conferenceClient = loadDefaultConferenceClient(context, callback);
        } else if (Feature.CONFERENCE_BAIDU == Feature.getConferenceType()) {
            conferenceClient = loadBaiduConferenceClient(context);
        }
        return conferenceClient;
    }

    private static IConferenceClient loadDefaultConferenceClient(Context context, IConferenceCallback callback) {
        IConferenceClient conferenceClient = null;
        String className = DEFAULT_CONFERENCE_CLIENT;
        // Without a server URL, no reflection is attempted and null is returned.
        if (TextUtils.isEmpty(CloudAPI.sConferenceServerUrl)) {
            SinkLog.w(TAG, "init ConferenceServerUrl is empty");
        } else {
            Session session = Session.getInstance();
            int remotePort = BuPreference.getRemotePort();
            // All four service ports (AirPlay, Lelink, mirror, RAOP) share session.serverPort,
            // while the agent port and the remote port both get the same preference value.
            IConferenceClient.Builder builder = new IConferenceClient.Builder(callback)
                    .setName(BuPreference.getDeviceName())
                    .setAgentPort(remotePort)
                    .setAirPlayPort(session.serverPort)
                    .setLelinkPort(session.serverPort)
                    .setMirrorPort(session.serverPort)
                    .setRaopPort(session.serverPort)
                    .setIv(BuPreference.getConferenceIv())
                    .setRemotePort(remotePort);
            long time = System.currentTimeMillis();
            try {
                Class cls = Class.forName(className);
                // The implementation class must declare a public constructor taking exactly
                // (Context, IConferenceClient.Builder), or getConstructor throws.
                Constructor creator = cls.getConstructor(Context.class, IConferenceClient.Builder.class);
                conferenceClient = (IConferenceClient) creator.newInstance(context, builder);
                time = System.currentTimeMillis() - time;
                SinkLog.i(TAG, "loadDefaultConferenceClient time:" + time);
                SinkLog.i(TAG, className + " initializ success");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return conferenceClient;
    }

    private static IConferenceClient loadBaiduConferenceClient(Context context) {
        IConferenceClient conferenceClient = null;
        String className = BAIDU_CONFERENCE_CLIENT;
        long time = System.currentTimeMillis();
        try {
            SinkLog.i(TAG, className + " initializ");
            Class cls = Class.forName(className);
            // This implementation is constructed from the Context only, so it receives neither the
            // Builder configuration nor the callback.
            Constructor creator = cls.getConstructor(Context.class);
            conferenceClient = (IConferenceClient) creator.newInstance(context);
            time = System.currentTimeMillis() - time;
            SinkLog.i(TAG, "loadBaiduConferenceClient time:" + time);
            SinkLog.i(TAG, className + " initializ success");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return conferenceClient;
    }
}
