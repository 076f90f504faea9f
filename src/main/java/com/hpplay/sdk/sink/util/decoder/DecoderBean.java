/*
 * Plain mutable record for one decoder and MIME type; sizes stay 0 when unknown.
 */
package com.hpplay.sdk.sink.util.decoder;

public class DecoderBean {
    /**
     * 解码类型
     */
    public String type;
    /**
     * 解码器名称
     */
    public String name;
    /**
     * 最大分辨率
     */
    public int maxWidth;
    public int maxHeight;

}
