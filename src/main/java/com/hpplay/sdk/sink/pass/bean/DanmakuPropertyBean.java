package com.hpplay.sdk.sink.pass.bean;

/**
 * Danmaku display settings (manifest type 5): on/off switch, number of lines and scroll speed.
 */
public class DanmakuPropertyBean extends BaseBean {
    public boolean swch;
    public int lines;
    public int speed;

    @Override
    public String toString() {
        return "DanmakuPropertyBean{" +
                "swch=" + swch +
                ", lines=" + lines +
                ", speed=" + speed +
                '}';
    }
}
