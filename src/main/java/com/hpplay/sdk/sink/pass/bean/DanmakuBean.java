package com.hpplay.sdk.sink.pass.bean;

/**
 * One danmaku (manifest type 6). content is URL-encoded, fontColor a color string such as
 * "#ffffff", displayTime a play position in milliseconds.
 */
public class DanmakuBean extends BaseBean {
    public String uri;
    public String content;
    public String fontColor;
    public int fontSize;
    public long displayTime;
    public boolean immShow;

    @Override
    public String toString() {
        return "DanmakuBean{" +
                "uri='" + uri + '\'' +
                ", content='" + content + '\'' +
                ", fontColor='" + fontColor + '\'' +
                ", fontSize=" + fontSize +
                ", displayTime=" + displayTime +
                ", immShow=" + immShow +
                '}';
    }
}
