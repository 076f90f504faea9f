/*
 * Reports which video decoders the device offers, as JSON with manifestVer 1. toJson asks the
 * session's Decoder for one list per MIME type, merges the lists, keeps the result in decs and
 * writes one entry per decoder. The lists are gathered during serialization, so decs is filled
 * only after toJson has run and found at least one decoder.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.decoder.Decoder;
import com.hpplay.sdk.sink.util.decoder.DecoderBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassDecoderBean extends BaseBean {
    private static final String TAG = "PassDecoderBean";
    /**
     * Set by toJson only when at least one decoder was found, and otherwise left unchanged.
     */
    public List<DecoderBean> decs;

    public PassDecoderBean() {
        this.manifestVer = 1;
    }

    public String toJson() {
        String result = "";
        try {
            JSONObject jb = new JSONObject();
            jb.put("manifestVer", manifestVer);

            // The order is fixed: H.264, then H.265, then VP8, then VP9, with each group in the
            // order getList returns it. Null or empty lists are skipped.
            List<DecoderBean> decs = new ArrayList<>();
            Decoder decoder = Session.getInstance().getDecoder();
            List<DecoderBean> h264List = decoder.getList("video/avc");
            if (h264List != null && !h264List.isEmpty()) {
                decs.addAll(h264List);
            }
            List<DecoderBean> h265List = decoder.getList("video/hevc");
            if (h265List != null && !h265List.isEmpty()) {
                decs.addAll(h265List);
            }
            List<DecoderBean> vp8List = decoder.getList("video/x-vnd.on2.vp8");
            if (vp8List != null && !vp8List.isEmpty()) {
                decs.addAll(vp8List);
            }
            List<DecoderBean> vp9List = decoder.getList("video/x-vnd.on2.vp9");
            if (vp9List != null && !vp9List.isEmpty()) {
                decs.addAll(vp9List);
            }
            // When no decoder is found the decs key is left out and the output holds only
            // manifestVer.
            if (decs.size() > 0) {
                this.decs = decs;
                JSONArray array = new JSONArray();
                for (DecoderBean bean : decs) {
                    JSONObject o = new JSONObject();
                    o.put("name", bean.name);
                    o.put("type", bean.type);
                    // res is written only when both limits are positive, so 1920 and 1080 give
                    // "1920x1080", and a zero in either one omits res.
                    if (bean.maxWidth > 0 && bean.maxHeight > 0) {
                        o.put("res", bean.maxWidth + "x" + bean.maxHeight);
                    }
                    array.put(o);
                }
                jb.put("decs", array);
            }
            result = jb.toString();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return result;
    }
}
