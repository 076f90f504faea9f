/*
 * Nested holders follow the reply's layout: status on top, then a data section whose authinfo list
 * holds one entry per right with its limitTime.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

/**
 * VIP auth reply, filled by JsonWrapper.json2VipAuthResultBean.
 */
public class VipAuthResultBean {
    public int status;
    public VipAuthDataEntity data;

    public static class VipAuthDataEntity {
        public int code;
        public String sign;
        public String stime;
        public List<AuthInfo> authinfo;

        public static class AuthInfo {
            public String key; // right name
            public int limitTime;
        }
    }
}
