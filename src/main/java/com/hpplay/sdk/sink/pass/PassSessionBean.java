/*
 * Holds one pass-through session's ID and transport type, plus the message types the peer
 * declared. It answers whether a given message type may be sent to that peer. The constructor
 * parses the declaration string once into smMap. isSupportMessage then picks a fixed allow-list by
 * passType, and falls back to that map for types outside the list.
 */
package com.hpplay.sdk.sink.pass;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class PassSessionBean {
    private final String TAG = "PassSessionBean";
    public String passSessionID;
    public int passType;
    public Map<String, String> smMap = new HashMap<String, String>();

    public PassSessionBean(String passSessionID, int passType, String sm) {
        this.passSessionID = passSessionID;
        this.passType = passType;
        // sm is a ';'-separated list of 'key,value' pairs and must be non-null. For "5,a;6;7,b,c"
        // only 5→a is stored: "6" has one part and "7,b,c" has three, so both are skipped. A
        // repeated key keeps its last value, and an empty string yields an empty map.
        String[] sArray = sm.split(";");
        for (String str : sArray) {
            String[] stringSArray = str.split(",");
            if (stringSArray.length != 2) {
                continue;
            }
            smMap.put(stringSArray[0], stringSArray[1]);
        }
    }

    public boolean isSupportMessage(int type) {
        boolean result;
        // Any passType other than the local or net constant reports every message type as
        // unsupported.
        switch (this.passType) {
            case Pass.PASS_THROUGH_LOCAL:
                result = isLocalSupport(type);
                break;
            case Pass.PASS_THROUGH_NET:
                result = isNetSupport(type);
                break;
            default:
                SinkLog.w(TAG, "isSupportMessage never should be here");
                result = false;
        }
        return result;
    }

    private boolean isLocalSupport(int key) {
        boolean result;
        switch (key) {
            case Pass.MANIFEST_ERROR_INFO:
            case Pass.MANIFEST_HARASS:
            case Pass.MANIFEST_CONNECT:
            case Pass.MANIFEST_MULTI_MIRROR_STATE:
            case Pass.MANIFEST_MULTI_MIRROR_DEVICE_INFO:
            case Pass.MANIFEST_REVERSECONTROL:
            case Pass.MANIFEST_ENTERPRISE_RIGHT_UPDATE:
            case Pass.MANIFEST_REVERSEREMOTE_EVENT:
            case Pass.MANIFEST_PASS_LEBO:
            case Pass.MANIFEST_PASS_THIRD:
                result = true;
                break;
            default:
                // Keys are matched as decimal strings, so type 5 counts only if sm declared
                // "5,...".
                result = smMap.containsKey(String.valueOf(key));
        }
        return result;
    }

    private boolean isNetSupport(int key) {
        boolean result;
        switch (key) {
            case Pass.MANIFEST_ERROR_INFO:
            case Pass.MANIFEST_REVERSECONTROL:
            case Pass.MANIFEST_ENTERPRISE_RIGHT_UPDATE:
            case Pass.MANIFEST_REVERSECONTROL_REGIST:
            case Pass.MANIFEST_PASS_LEBO:
            case Pass.MANIFEST_PASS_THIRD:
                result = true;
                break;
            default:
                result = smMap.containsKey(String.valueOf(key));
        }
        return result;
    }
}
