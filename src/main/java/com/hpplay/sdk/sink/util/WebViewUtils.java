package com.hpplay.sdk.sink.util;

import android.os.Build;
import android.os.Process;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * WebViewFactory refuses to create a WebView in privileged processes (system, phone and similar
 * uids), which TV builds of the host app often run as.
 */
public class WebViewUtils {
    private static final String TAG = "WebViewUtils";
    /**
     * Uids below this (per user) belong to the system rather than to installed apps.
     */
    private static final int FIRST_APPLICATION_UID = 10000;
    private static final int PER_USER_RANGE = 100000;

    /**
     * Call before creating a WebView. In a privileged process it creates the WebView provider
     * itself and stores it in WebViewFactory, so the factory's uid check is never reached. In an
     * ordinary app process, or when a provider already exists, it does nothing. Failures are only
     * logged.
     */
    public static void hookWebView() {
        if (Process.myUid() % PER_USER_RANGE >= FIRST_APPLICATION_UID) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field providerField = factoryClass.getDeclaredField("sProviderInstance");
            providerField.setAccessible(true);
            Object providerInstance = providerField.get(null);
            if (providerInstance != null) {
                return;
            }
            Method getProviderClass;
            if (sdkInt > 22) {
                getProviderClass = factoryClass.getDeclaredMethod("getProviderClass");
            } else if (sdkInt == 22) {
                getProviderClass = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                SinkLog.i(TAG, "hookWebView ignore, sdk " + sdkInt);
                return;
            }
            getProviderClass.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClass.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Object delegate = delegateConstructor.newInstance();
            if (sdkInt < 26) {
                Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
                providerConstructor.setAccessible(true);
                providerInstance = providerConstructor.newInstance(delegate);
            } else {
                Field methodNameField = factoryClass.getDeclaredField("CHROMIUM_WEBVIEW_FACTORY_METHOD");
                methodNameField.setAccessible(true);
                String methodName = (String) methodNameField.get(null);
                if (methodName == null) {
                    methodName = "create";
                }
                Method createMethod = providerClass.getMethod(methodName, delegateClass);
                providerInstance = createMethod.invoke(null, delegate);
            }
            if (providerInstance != null) {
                providerField.set(null, providerInstance);
                SinkLog.i(TAG, "hookWebView done");
            }
        } catch (Throwable e) {
            SinkLog.w(TAG, "hookWebView failed " + e);
        }
    }
}
