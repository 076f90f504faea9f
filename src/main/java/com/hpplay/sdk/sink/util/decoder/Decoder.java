/*
 * Builds a list of the device's video decoders and the largest resolution each video format can
 * decode. The constructor runs a fixed sequence: it loads decoder records from the CodecCheck XML
 * helper, lists the platform decoders through MediaCodecList, uses the XML records in their place
 * only when that listing found nothing, and then sorts entries into per-format lists while
 * recording a maximum resolution per format. All public getters read state filled once in the
 * constructor. getDeCoderInfo turns the whole list into a JSON array string.
 */
package com.hpplay.sdk.sink.util.decoder;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;

import com.hpplay.common.utils.codec.CodecBean;
import com.hpplay.common.utils.codec.CodecCheck;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Decoder {
    private final String TAG = "Decoder";
    /**
     * MIME strings compared with each entry's type to sort it into one of the four per-format
     * lists and to select a list or maximum in the getters.
     */
    public final static String DECODER_AVC = "video/avc";
    public final static String DECODER_HEVC = "video/hevc";
    public final static String DECODER_VP8 = "video/x-vnd.on2.vp8";
    public final static String DECODER_VP9 = "video/x-vnd.on2.vp9";


    /**
     * Stays null if the helper returns null; both XML fallbacks then do nothing.
     */
    private List<CodecBean> mXMLCodecList = null; // 获取到的xml中的解码器信息
    /**
     * One entry per decoder and MIME type, including non-video types on API 17–20; the per-format
     * lists below hold these same objects.
     */
    private List<DecoderBean> mDecoderList = new ArrayList<DecoderBean>(); // 该环境所有的解码器
    private List<DecoderBean> mAvcList = new ArrayList<DecoderBean>(); // 该环境所有264的解码器
    private List<DecoderBean> mHevcList = new ArrayList<DecoderBean>(); // 该环境所有265的解码器
    private List<DecoderBean> mVP8List = new ArrayList<DecoderBean>(); // 该环境所有VP8的解码器
    private List<DecoderBean> mVP9List = new ArrayList<DecoderBean>(); // 该环境所有VP9的解码器

    /**
     * Each array stays {0, 0} unless some decoder of that format reports a width above zero, in
     * which case analysisFeature raises it to at least 1920x1080.
     */
    private int[] mMaxAvcRes = new int[2]; // 该环境支持的最高264
    private int[] mMaxHevcRes = new int[2]; // 该环境支持的最高265
    private int[] mMaxVP8Res = new int[2]; // 该环境支持的最高VP8
    private int[] mMaxVP9Res = new int[2]; // 该环境支持的最高VP9


    /**
     * 构造方法，初始化XMLCodecList，同步解码器信息，分析解码器能力
     */
    public Decoder() {
        // The XML records must be loaded before getCodecInfo, because on API 17–20 it reads them
        // to fill in resolutions.
        CodecCheck codecCheck = new CodecCheck();
        mXMLCodecList = codecCheck.getCodecList(); // 这里调用SDK中的库获取本地xml中的信息，因为低版本Android获取不到分辨率；
        getCodecInfo(); // 获取解码器信息循环
        syncDecoder(); // 若此时列表中没有解码器，从xml信息中补充
        analysisFeature(); // 分析所有解码器支持的最高分辨率
    }


    /**
     * 同步解码器信息：在本方法中保存硬解码器信息到列表中
     */
    private void syncDecoder() {
        // Platform listing already found decoders, so XML records are not merged in; XML only
        // replaces an empty list, as happens on API 16 and below.
        if (!mDecoderList.isEmpty()) {
            SinkLog.i(TAG, "syncDecoder ignore 1");
            return;
        } else if (mXMLCodecList == null || mXMLCodecList.isEmpty()) {
            SinkLog.i(TAG, "syncDecoder ignore 2");
            return;
        }
        for (CodecBean bean : mXMLCodecList) { //此时解码器里面没有信息，从mXMLCodecList取出所有的信息，保存所有硬解码器信息到mDecoderList列表
            DecoderBean decoderBean = new DecoderBean();
            decoderBean.name = bean.name;
            decoderBean.type = bean.type;
            // A missing or unparseable resolution leaves both dimensions at 0, so the entry is
            // listed but can never set a format maximum.
            int[] res = getRes(bean.resolution);
            if (res != null) {
                decoderBean.maxWidth = res[0];
                decoderBean.maxHeight = res[1];
            }
            mDecoderList.add(decoderBean);
        }
    }

    /**
     * 转化分辨率的格式：如1920×1080
     */
    private int[] getRes(String value) {
        int[] resArray = null;
        if (!TextUtils.isEmpty(value)) {
            try {
                String[] split = null;
                // Separators are tried as 'x', then 'X', then '*'; "1920x1080" gives {1920, 1080}.
                // Null is returned for empty input, no separator, a part count other than two, or
                // a non-integer part, whose NumberFormatException is caught and logged.
                if (value.contains("x")) {
                    split = value.split("x");
                } else if (value.contains("X")) {
                    split = value.split("X");
                } else if (value.contains("*")) {
                    // '*' is a regex metacharacter, so it is escaped for split.
                    split = value.split("\\*");
                }
                if (split != null && split.length == 2) {
                    int width = Integer.valueOf(split[0]);
                    int height = Integer.valueOf(split[1]);
                    resArray = new int[]{width, height};
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return resArray;
    }

    /**
     * 分析解码器能力的方法，保存解码器最大分辨率
     */
    private void analysisFeature() {
        if (mDecoderList == null || mDecoderList.isEmpty()) {
            return;
        }
        //以下四个整型用于进行比较，找到最大分辨率的解码器，确定本机的最大分辨率
        int avcMaxValue = 0;
        int hevcMaxValue = 0;
        int vp8MaxValue = 0;
        int vp9MaxValue = 0;
        // Entries with an empty name or type are skipped; the rest go into the list for their MIME
        // type, while other types, such as audio, remain only in mDecoderList.
        for (DecoderBean decoderBean : mDecoderList) {

            //进行空值检查
            if (TextUtils.isEmpty(decoderBean.name) || TextUtils.isEmpty(decoderBean.type)) {
                continue;
            }

            //如果能力检查的分辨率数值大于上一次记录的分辨率数值，则把此数值进行保存，
            //以找到所有解码器最大分辨率中最大的那个数值
            if (DECODER_AVC.equals(decoderBean.type)) {
                mAvcList.add(decoderBean);

                // Only width picks the winner and the test is strict, so ties keep the first
                // decoder and its height. Each dimension is then raised to at least 1920x1080: a
                // best decoder of 1280x720 stores {1920, 1080}, while 3840x2160 is kept as is.
                if (decoderBean.maxWidth > avcMaxValue) {
                    avcMaxValue = decoderBean.maxWidth;
                    mMaxAvcRes = new int[]{Math.max(decoderBean.maxWidth, 1920), Math.max(decoderBean.maxHeight, 1080)};
                }
            } else if (DECODER_HEVC.equals(decoderBean.type)) {
                mHevcList.add(decoderBean);

                if (decoderBean.maxWidth > hevcMaxValue) {
                    hevcMaxValue = decoderBean.maxWidth;
                    mMaxHevcRes = new int[]{Math.max(decoderBean.maxWidth, 1920), Math.max(decoderBean.maxHeight, 1080)};
                }
            } else if (DECODER_VP8.equals(decoderBean.type)) {
                mVP8List.add(decoderBean);

                if (decoderBean.maxWidth > vp8MaxValue) {
                    vp8MaxValue = decoderBean.maxWidth;
                    mMaxVP8Res = new int[]{Math.max(decoderBean.maxWidth, 1920), Math.max(decoderBean.maxHeight, 1080)};
                }
            } else if (DECODER_VP9.equals(decoderBean.type)) {
                mVP9List.add(decoderBean);

                if (decoderBean.maxWidth > vp9MaxValue) {
                    vp9MaxValue = decoderBean.maxWidth;
                    mMaxVP9Res = new int[]{Math.max(decoderBean.maxWidth, 1920), Math.max(decoderBean.maxHeight, 1080)};
                }
            }

        }
    }

    /**
     * 根据解码器类型显示列表信息，返回mVP8List，mVP9List，mAvcList，mHevcList
     */
    public List<DecoderBean> getList(String type) {
        // Returns the internal list itself, so a caller's changes affect later calls; any other
        // MIME string gives null.
        if (DECODER_AVC.equals(type)) {
            return mAvcList;
        } else if (DECODER_HEVC.equals(type)) {
            return mHevcList;
        } else if (DECODER_VP8.equals(type)) {
            return mVP8List;
        } else if (DECODER_VP9.equals(type)) {
            return mVP9List;
        } else {
            return null;
        }
    }

    /**
     * 返回最大的264，265，VP8或VP9分辨率
     */
    public int[] getMaxResolution(String type) {
        // Returns the stored array itself, and null for any other MIME string.
        if (DECODER_AVC.equals(type)) {
            return mMaxAvcRes;
        } else if (DECODER_HEVC.equals(type)) {
            return mMaxHevcRes;
        } else if (DECODER_VP8.equals(type)) {
            return mMaxVP8Res;
        } else if (DECODER_VP9.equals(type)) {
            return mMaxVP9Res;
        } else {
            return null;
        }
    }

    public boolean isSupportHevc() {
        // True once analysisFeature has placed at least one named entry with the HEVC MIME type.
        return mHevcList != null && !mHevcList.isEmpty();
    }

    /**
     * 获取解码器信息
     */
    private void getCodecInfo() {
        int version = Build.VERSION.SDK_INT;
        // On API 16 and below nothing is listed, leaving mDecoderList empty so syncDecoder fills
        // it entirely from XML.
        if (version <= 16) { //API 17以上系统获取codec列表
            return;
        }

        int codecCount = MediaCodecList.getCodecCount(); //先获取安卓系统中的解码器数量
        for (int i = 0; i < codecCount; i++) { //枚举所有解码器，查看是否支持要求的能力，例如分辨率等
            MediaCodecInfo mediaCodecInfo = MediaCodecList.getCodecInfoAt(i);
            // 不是编码器，保存信息
            if (mediaCodecInfo.isEncoder()) {
                continue;
            }

            // 3. 获取支持的编解码类型、MIME
            String[] types = mediaCodecInfo.getSupportedTypes();
            // Each supported MIME type becomes its own entry with the shared component name, so
            // one decoder handling two formats yields two entries.
            for (String type : types) {
                DecoderBean decoderBean = new DecoderBean();
                decoderBean.type = type;
                decoderBean.name = mediaCodecInfo.getName();
                // 4. 获取编解码能力

                if (version < 21) {
                    // On API 17–20 every entry is added, with a resolution from the XML when a
                    // matching name is found and 0x0 otherwise.
                    try {
                        getResFromXMLInfo(decoderBean);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    mDecoderList.add(decoderBean);
                } else {
                    // From API 21 the entry is added inside resolveCapabilities only when the type
                    // has video capabilities; a Throwable here drops just this type and the loop
                    // goes on.
                    try {
                        MediaCodecInfo.CodecCapabilities caps = mediaCodecInfo.getCapabilitiesForType(type);
                        resolveCapabilities(caps, decoderBean);
                    } catch (Throwable t) {
                        SinkLog.w(TAG, "getCodecInfo," +t);
                    }
                }
            }
        }
    }

    /**
     * 在安卓5.0以上使用此方式获取解码器信息的详细信息
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void resolveCapabilities(MediaCodecInfo.CodecCapabilities caps, DecoderBean decoderBean) {
        if (caps != null) {
            MediaCodecInfo.VideoCapabilities videoCaps = caps.getVideoCapabilities();
            if (videoCaps != null) {
                Range<Integer> widthsRange = videoCaps.getSupportedWidths();
                // Width and height maxima are read from two separate ranges.
                int wInUp = widthsRange.getUpper(); // 支持的最大宽度
                Range<Integer> heightRange = videoCaps.getSupportedHeights();
                int hInUp = heightRange.getUpper(); // 支持的最大高度
                int hInLower = heightRange.getLower(); // 支持的最小高度
                decoderBean.maxWidth = wInUp;
                decoderBean.maxHeight = hInUp;
                // Types without video capabilities, such as audio, return null above and are never
                // added on API 21 and later.
                mDecoderList.add(decoderBean);
                Range<Integer> h = videoCaps.getSupportedHeightsFor(wInUp); // 支持的最大宽度所对应的高度值
                int h2lu = h.getUpper();
                int h2ll = h.getLower();
            }
        }
    }

    /**
     * 更新解码器的属性：从xml中寻找信息填充,重置宽高
     */
    private void getResFromXMLInfo(DecoderBean decoderBean) {
        if (mXMLCodecList != null) {
            for (CodecBean bean : mXMLCodecList) { //如果解码器getCodecInfo()中内置的硬编码信息包含在mXMLCodecList中，则以XML中的数值为准
                // The first XML record with the same name and a parseable resolution is used; a
                // match whose resolution cannot be parsed is passed over and the search continues.
                if (TextUtils.equals(decoderBean.name, bean.name)) {
                    int[] res = getRes(bean.resolution); //传入xml中的解码器信息寻找宽高
                    if (res != null) {
                        decoderBean.maxWidth = res[0];
                        decoderBean.maxHeight = res[1];
                        return;
                    }
                }
            }
        }
    }

    /**
     * 生成DecoderInfo
     */
    public String getDeCoderInfo() {
        // Stays null when there are no entries, so callers get null instead of an empty JSON
        // array.
        String decoderInfo = null;
        if (mDecoderList == null || mDecoderList.size() < 1) {
            SinkLog.w(TAG, "getDeCoderInfo,value is invalid");
        } else {
            SinkLog.w(TAG, "getDeCoderInfo");
            JSONArray jsonArray = new JSONArray();
            for (DecoderBean item : mDecoderList) {
                JSONObject jsonObject = new JSONObject();
                // A failed put is logged and the partly filled object is still appended.
                try {
                    jsonObject.put("type", item.type);
                    jsonObject.put("name", item.name);
                    jsonObject.put("maxWidth", item.maxWidth);
                    jsonObject.put("maxHeight", item.maxHeight);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                jsonArray.put(jsonObject);
            }
            // Produces an array of objects such as
            // {"type":"video/avc","name":…,"maxWidth":1920,"maxHeight":1080}, one per entry in
            // list order.
            decoderInfo = jsonArray.toString();
        }
        return decoderInfo;
    }

}
