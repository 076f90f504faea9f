/*
 * Builds a pin code offline from the last two octets of the device's IPv4 address and the service
 * port, and can decode such a code back into those values for logging. The code is a flag digit
 * followed by fixed-width fields, so the decoder reads them by position.
 */
package com.hpplay.sdk.sink.pincode;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

public class LocalCodeCreator extends CodeCreator {
    private static final String TAG = "LocalCodeCreator";

    /**
     * The code stores the port as an offset from this base, and decodePinCode adds the base back.
     */
    private static final int BASE_PORT = 52244;

    @Override
    public void createPinCode(Context context, int port) {
        String ip = Session.getInstance().getIPAddress(context);
        if (TextUtils.isEmpty(ip)) {
            SinkLog.w(TAG, "createPinCode should never be here");
            if (mCodeCallback != null) {
                // Type 2 marks the local generator in callbacks.
                mCodeCallback.onError(-1, -1, 2);
            }
            return;
        }

        SinkLog.i(TAG, "createPinCode ip: " + ip + " port: " + port);
        String[] ipSrcArray = ip.split("\\.");
        int[] ips = new int[ipSrcArray.length];
        for (int i = 0; i < ipSrcArray.length; i++) {
            ips[i] = Integer.parseInt(ipSrcArray[i]);
        }
        int num = ips[2] * 256 + ips[3];
        // The divisor is a random integer from 66 to 98, so it is always two digits; 65535/66
        // keeps the quotient at or below 992 (three digits) and the remainder stays below 98 (two
        // digits).
        int divisor = (int) (33 * Math.random()) + 66;
        int quotient = num / divisor;
        int remainder = num % divisor;

        // Example: num 276 with divisor 70 gives quotient 3 and remainder 66, so port 52244 yields
        // "8" + "003" + "66" + "70" + "0" = "80036670".
        String pinCode = "8" //code start flag
                + String.format("%03d", quotient) //3
                + String.format("%02d", remainder) //2
                + divisor //2
                + (port - BASE_PORT); //n
        if (mCodeCallback != null) {
            mCodeCallback.onSuccess(pinCode, 2);
        }
    }

    @Override
    public void release() {
    }

    /**
     * Reverses createPinCode by position: chars 1-3 quotient, 4-5 remainder, 6-7 divisor, the rest
     * the port offset; the result is only logged.
     */
    public static void decodePinCode(String code) {
        //将IP后两段经过运算后得到的pin码进行解析
        if (TextUtils.isEmpty(code)) {
            SinkLog.i(TAG, "decodePinCode null");
            return;
        }
        //code start flag
        int quotient = Integer.parseInt(code.substring(1, 4));
        int remainder = Integer.parseInt(code.substring(4, 6));
        int divisor = Integer.parseInt(code.substring(6, 8));
        int port = Integer.parseInt(code.substring(8, code.length())) + BASE_PORT;
        int num = quotient * divisor + remainder;
        int ip3 = num / 256;
        int ip4 = num % 256;
        SinkLog.i(TAG, "decodePinCode num: " + num
                + " quotient: " + quotient
                + " remainder: " + remainder
                + " divisor: " + divisor);
        SinkLog.i(TAG, "decodePinCode ip : *.*."
                + ip3 + "." + ip4 + ":" + port);
    }
}
