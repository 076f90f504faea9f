package com.hpplay.sdk.sink.bean.cloud;

/**
 * Business module upgrade reply, filled by JsonWrapper.json2ModuleBean.
 */
public class ModuleBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public int bversion; // module version, 0 or less when there is none
        public String furl; // download url
        public String fmd5; // md5 of the download
    }
}
