package com.hpplay.sdk.sink.business.ads.m3u8;

/**
 * One m3u8 ad playlist to download: its url and the md5 the downloaded file must match.
 */
public class M3U8EffectiveBean {
    public String surl;
    public String md5;
}
