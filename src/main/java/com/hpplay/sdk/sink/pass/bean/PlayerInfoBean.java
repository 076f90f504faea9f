package com.hpplay.sdk.sink.pass.bean;

/**
 * Player info (manifest type 1) sent by the source for one uri. header is the raw "header" JSON
 * item and aes the decryption parameters of the stream.
 */
public class PlayerInfoBean extends BaseBean {
    public String uri;
    public Object header;
    public int loopMode;
    public String vuuid;
    public String vsession;
    public String tid;
    public String mediaCode;
    public String mediaScode;
    public String mediaCpcode;
    public AesBean aes;

    public static class AesBean {
        public int mode;
        public String key;
        public String iv;
    }
}
