/*
 * Holds a cloud-delivered player configuration: a status code plus a DataEntity of integer
 * settings, with named constants for the coded values some of those settings take.
 * DataEntity.toJson copies every field into a JSONObject under a key equal to its field name.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class PlayerConfigBean {
    /**
     * Three-state switch codes. AUTO is 0, which is also the default of an unassigned int field,
     * so a field holding these codes that is never set reads as AUTO.
     */
    public static final int AUTO = 0;
    public static final int ON = 1;
    public static final int OFF = 2;

    public static final int PLAYER_SYSTEM = 1;
    public static final int PLAYER_IJK = 2;

    /**
     * Codes for ph and ph2, matching their field comments: values 1 and 2 apply to both, while 3
     * only appears in the description of ph2.
     */
    public static final int SPS_PPS_NOT_AS_FRAME = 1;
    public static final int SPS_PPS_AS_FRAME = 2;
    public static final int SPS_PPS_USE_TWICE = 3;

    /**
     * Codes for spv and mfc, in the same 1 to 4 order as the field comments of those two fields.
     */
    public static final int FIRST_FRAME_OPTIMIZE_UNSUPPORT = 1;
    public static final int FIRST_FRAME_OPTIMIZE_IDR = 2;
    public static final int FIRST_FRAME_OPTIMIZE_IDR_EOS1 = 3;
    public static final int FIRST_FRAME_OPTIMIZE_IDR_EOS2 = 4;

    /**
     * Codes for mv, matching its field comment.
     */
    public static final int SURFACE_SURFACEVIEW = 1;
    public static final int SURFACE_GLSURFACEVIEW = 2;

    /**
     * Codes for mpu, matching its field comment.
     */
    public static final int PTS_UNIT_MS = 1;
    public static final int PTS_UNIT_US = 2;

    public int status;
    public DataEntity data;

    public static class DataEntity {
        public int ver;
        public int pt; // 播放器类型
        public int spv; // 第一帧渲染方式 1：不支持 2：单idr帧 3：idr帧上报eosmedia 4:idr帧上报eossurface
        public int ph; // h264 sps&pps 提取后是否合并为一帧发送 1：不合并 2：合并
        public int ph2; // h264 第一帧发送内容 1：只发送渲染帧 2：发送sps&pps+渲染帧 3：发送两次sps&pps+渲染帧
        public int ps; // h265 sps&pps 提取后是否合并为一帧发送 1：不合并 2：合并
        public int pv; // 渲染页面类型

        public int mpt;
        public int mv; // 视频播放页面，1：使用surfaceview 2：使用glsurfaceview
        public int mr;
        public int md;
        public int mpu; // mirror中pts单位。1：ms 2：us
        public int ms;
        public int mfc; // 优化镜像第一帧延迟的场景。 1:不支持 2: 单idr帧 3：idr帧+eosmedia方式 4：idr帧+eossurface方式
        public int mffo;

        public int vt;

        /**
         * spl and fps are zeroed explicitly, but like every other int here they would be 0 anyway
         * when never assigned.
         */
        public int spl = 0;
        public int fps = 0;

        /**
         * Builds a fresh JSONObject with all 18 fields under keys equal to their names. If a put
         * throws, the exception is logged and the object is returned holding only the keys written
         * before the failure.
         */
        public JSONObject toJson() {
            JSONObject data = new JSONObject();
            try {
                data.put("ver", ver);
                data.put("pt", pt);
                data.put("spv", spv);
                data.put("ph", ph);
                data.put("ph2", ph2);
                data.put("ps", ps);
                data.put("pv", pv);
                data.put("mpt", mpt);
                data.put("mv", mv);
                data.put("mr", mr);
                data.put("md", md);
                data.put("mpu", mpu);
                data.put("ms", ms);
                data.put("mffo", mffo);
                data.put("mfc", mfc);
                data.put("vt", vt);
                data.put("spl", spl);
                data.put("fps", fps);

            } catch (Exception e) {
                SinkLog.w("DataEntity", e);
            }
            return data;
        }
    }
}
