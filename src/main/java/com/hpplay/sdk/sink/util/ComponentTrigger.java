/*
 * Wraps broadcasts and activity launches on a Context so that failures are logged instead of
 * thrown. A failed plain broadcast is retried once with a package-prefixed action. A failed
 * activity launch is logged along with the target class when it is known. sendOrderBroadcast
 * catches only Exception and does no retry.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * 业务触发，广播和Activity的触发
 */
public class ComponentTrigger {
    private static final String TAG = "ComponentTrigger";

    /**
     * 发送广播
     *
     * @param context 上下文
     * @param intent  意图
     */
    public static void sendBroadcast(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception exception) {
            SinkLog.w(TAG, "sendBroadCast failed ", exception);
            // The retry sends a new Intent carrying only "<packageName>.<action>", for example
            // "pkg.ACT". Extras, component and flags from the original intent are not copied.
            sendBroadCastWithPackageName(context, intent);
        } catch (Throwable throwable) {
            SinkLog.w(TAG, "sendBroadCast failed ", throwable);
            sendBroadCastWithPackageName(context, intent);
        }
    }

    /**
     * 发送Action加包名的广播
     *
     * @param context 上下文
     * @param intent  意图
     */
    private static void sendBroadCastWithPackageName(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Intent intent1 = new Intent(context.getPackageName() + "." + action);
            context.sendBroadcast(intent1);
        } catch (Exception exception) {
            SinkLog.w(TAG, "sendBroadCastWithPackageName failed", exception);
        } catch (Throwable throwable) {
            SinkLog.w(TAG, "sendBroadCastWithPackageName failed", throwable);
        }
    }

    /**
     * 启动Activity
     *
     * @param context 上下文
     * @param intent  意图
     */
    public static void startActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (Exception exception) {
            SinkLog.w(TAG, exception);
            // This is nested because getComponent() returns null for an implicit intent. Reading
            // its class name would then throw, and that exception is only logged.
            try {
                SinkLog.e(TAG, "no crash, startActivity " + intent.getComponent().getClassName() + " failed");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        } catch (Throwable throwable) {
            SinkLog.w(TAG, throwable);
            try {
                SinkLog.e(TAG, "no crash, startActivity " + intent.getComponent().getClassName() + " failed");
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Logs the intent before sending. A null permission means no receiver permission is required.
     * Errors other than Exception are not caught here.
     */
    public static void sendOrderBroadcast(Context context, Intent intent) {
        SinkLog.w(TAG, "sendOrderedBroadcast intent: " + intent);
        try {
            context.sendOrderedBroadcast(intent, null);
        } catch (Exception exception) {
            SinkLog.w(TAG, "sendOrderedBroadcast failed ", exception);
        }
    }
}
