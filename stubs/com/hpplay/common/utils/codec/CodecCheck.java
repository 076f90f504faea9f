// Stand-in for the maker's closed common library (com.hpplay.common), which no registry serves.
package com.hpplay.common.utils.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the device's decoders through MediaCodecList. The largest size of each comes from the
 * platform's media_codecs.xml ("size" limit), because old Android versions cannot report it;
 * from API 21 the codec's own video capabilities fill the gap.
 */
public class CodecCheck {
    private static final String TAG = "CodecCheck";
    private static final String[] XML_PATHS = {
            "/vendor/etc/media_codecs.xml",
            "/odm/etc/media_codecs.xml",
            "/system/etc/media_codecs.xml"
    };

    public List<CodecBean> getCodecList() {
        Map<String, String> xmlSizes = readXmlSizes();
        List<CodecBean> list = new ArrayList<>();
        try {
            int count = MediaCodecList.getCodecCount();
            for (int i = 0; i < count; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    CodecBean bean = new CodecBean();
                    bean.name = info.getName();
                    bean.type = type;
                    bean.resolution = xmlSizes.get(key(bean.name, type));
                    if (bean.resolution == null) {
                        bean.resolution = xmlSizes.get(key(bean.name, null));
                    }
                    if (bean.resolution == null) {
                        bean.resolution = getCapabilitySize(info, type);
                    }
                    list.add(bean);
                }
            }
        } catch (Throwable t) {
            Log.w(TAG, "getCodecList " + t);
        }
        return list;
    }

    private static String getCapabilitySize(MediaCodecInfo info, String type) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "";
        }
        try {
            MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
            if (video != null) {
                return video.getSupportedWidths().getUpper() + "x" + video.getSupportedHeights().getUpper();
            }
        } catch (Throwable t) {
            Log.w(TAG, "getCapabilitySize " + t);
        }
        return "";
    }

    /**
     * Maps "name|type" (and "name|" for codecs with a single type attribute) to the max size of
     * every decoder declared in the media_codecs.xml files.
     */
    private static Map<String, String> readXmlSizes() {
        Map<String, String> sizes = new HashMap<>();
        for (String path : XML_PATHS) {
            File file = new File(path);
            if (!file.canRead()) {
                continue;
            }
            InputStream in = null;
            try {
                in = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                boolean inDecoders = false;
                String name = null;
                String type = null;
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    String tag = parser.getName();
                    if (event == XmlPullParser.START_TAG) {
                        if ("Decoders".equals(tag)) {
                            inDecoders = true;
                        } else if (inDecoders && "MediaCodec".equals(tag)) {
                            name = parser.getAttributeValue(null, "name");
                            type = parser.getAttributeValue(null, "type");
                        } else if (inDecoders && "Type".equals(tag) && name != null) {
                            type = parser.getAttributeValue(null, "name");
                        } else if (inDecoders && "Limit".equals(tag) && name != null
                                && "size".equals(parser.getAttributeValue(null, "name"))) {
                            String max = parser.getAttributeValue(null, "max");
                            if (max != null) {
                                sizes.put(key(name, type), max);
                            }
                        }
                    } else if (event == XmlPullParser.END_TAG) {
                        if ("Decoders".equals(tag)) {
                            inDecoders = false;
                        } else if ("MediaCodec".equals(tag)) {
                            name = null;
                            type = null;
                        }
                    }
                    event = parser.next();
                }
            } catch (Exception e) {
                Log.w(TAG, "readXmlSizes " + path + " " + e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return sizes;
    }

    private static String key(String name, String type) {
        return name + "|" + (type == null ? "" : type);
    }
}
