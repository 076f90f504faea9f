/*
 * Holds an ad response as public fields: a status and three integer settings at the top, then a
 * list of DataBean entries. Each entry can carry an SdBean, a SubCreativeBean and a list of
 * CustomMonitorBean. The classes do no parsing or checks, so any field may be left at its Java
 * default.
 */
package com.hpplay.sdk.sink.bean;

import java.util.List;

public class ADBean {

    public int status;
    public int adrnum;
    public int adtout;
    public int spacetime;

    /**
     * Entries are kept in list order; nothing here enforces a count.
     */
    public List<DataBean> data;

    public static class DataBean {

        public int t;
        public String ads;
        public String vtips;
        public int postua;
        public int tpos;
        public int vmill;
        public int pt;
        public int showt;
        public int st;
        public String txt;
        public String er;
        public int ise;
        public String is;
        public int jts;
        public int itc;
        public String jtxt;
        public int lse;
        public int visfree;
        public int cid;
        public String brgb;
        public String tips;
        public String surl;
        public SdBean sd;
        public String purl;
        public int et;
        public int fstart;
        public int finx;
        public String curl;
        public int fend;
        public String md5;
        public int fs;
        public int ef;
        public String furl;
        public int ijp;
        public int jinx;
        public int spos;
        public SubCreativeBean subCreative;
        public List<String> tpurl;
        public List<String> tcurl;
        public List<String> tpurl2;

        /**
         * Each entry pairs a numeric time with its own list of strings.
         */
        public List<CustomMonitorBean> tpurlArr;

        public static class CustomMonitorBean {
            public double time;
            public List<String> mtors;
        }

        public static class SdBean {
            public int ef;
        }

        public static class SubCreativeBean {

            public int t;

            /**
             * Marked deprecated, so the compiler warns wherever it is still used.
             */
            @Deprecated
            public int ct;
            /**
             * Starts at -1 instead of 0, so it reads -1 whenever nothing assigns it.
             */
            public int cid = -1;
            public int lqt;
            public int lpos;
            public int ef;
            public String purl;
            public int vmill;
            public int et;
            public int st;
            public String curl;
            public int lst;
            public String surl;
            public int d;
            public String md5;
            public int showt;
            public String txt;
            public int lt;
            public int tpos;
            public List<String> tpurl2;
            public List<String> tpurl;
        }
    }
}
