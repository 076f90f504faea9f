/*
 * Holds process-wide configuration for the sink in a lazily created singleton. Construction reads
 * hpplay/config.xml to set the public static FEATURE_* flags, then reads hpplay/dat/feature.dat
 * into a list of permitted API ids. After both passes, the signal-source flag is OR-ed with device
 * rules. hasFeature answers permission queries from that list. The IS_* and DLNA_* constants are
 * fixed at class load from build configuration.
 */
package com.hpplay.sdk.sink.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.common.utils.EncryptUtil;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigControl {
    private static final String TAG = "ConfigControl";
    private static ConfigControl mInstance;
    private Context mContext;
    private String mAppKey;

    /**
     * ########################################### ConfigControl
     * 外部方法和属性
     * ###########################################
     */
    public static boolean FEATURE_STICKY_SERVICE = false;
    /**
     * These static flags are written by XMLHandler during construction, so reads made before the
     * singleton exists see only these defaults.
     */
    public static boolean FEATURE_SIGNAL_SOURCE_CHANGE = false;
    public static boolean FEATURE_SIGNAL_SOURCE_CHANGE_HENANYOUXIAN = false;
    public static boolean FEATURE_CH_LOG = false;
    public static boolean FEATURE_CH_PREEMPT = false;

    public static final boolean IS_LEBO_APP = "leboapk".equals(BuildConfigSupport.getFLAVOR());
    /**
     * When the feature DLNA valid model is 2, the enable and disable values are 9999 and 8888;
     * otherwise they are 1 and 0.
     */
    public static final int DLNA_ENABLE = BuildConfigSupport.getFeatureDlnaValidModel() == 2 ? 9999 : 1;
    public static final int DLNA_DISABLE = BuildConfigSupport.getFeatureDlnaValidModel() == 2 ? 8888 : 0;
    public static final boolean IS_TEST_CHANNEL = "happytest".equals(BuildConfigSupport.getFLAVOR()) || "develop".equalsIgnoreCase(BuildConfigSupport.getFLAVOR());

    /**
     * Only the first call creates the instance. Later calls return it unchanged and ignore their
     * context and appKey, so the config lookup key is whichever came first.
     */
    public static synchronized ConfigControl initInstance(Context context, String appKey) {
        SinkLog.i(TAG, "initInstance key:" + appKey);
        synchronized (ConfigControl.class) {
            if (mInstance == null) {
                mInstance = new ConfigControl(context, appKey);
            }
        }
        return mInstance;
    }

    public static synchronized ConfigControl getInstance() {
        synchronized (ConfigControl.class) {
            // With no instance yet, one is built from the application context and Session.mAppId.
            // If that context is null, the method returns null, so callers must handle it.
            if (mInstance == null) {
                Context context = Utils.getApplication();
                if (context != null) {
                    return initInstance(context, Session.getInstance().mAppId);
                }
            }
        }
        return mInstance;
    }

    /**
     * ##################################################################
     * 构造方法
     * ##################################################################
     */
    private ConfigControl(Context context, String appKey) {
        mContext = context;
        // The prefix forms the XML element name that holds this app's settings; for example,
        // appKey "123" selects element APP_KEY_123.
        mAppKey = "APP_KEY_" + appKey;
        initData();
        initFeature();

        //长虹及tcl设备默认开启信号源切换处理
        FEATURE_SIGNAL_SOURCE_CHANGE = FEATURE_SIGNAL_SOURCE_CHANGE || Feature.isChangHong() || "tcl".equalsIgnoreCase(Session.getInstance().getManufacturer());
    }

    /**
     * ###########################################################################
     * 解析读出来的XML配置
     * ###########################################################################
     */
    private void initData() {
        InputStream inputStream = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX fill localName, which XMLHandler compares. Without it,
            // localName may be empty and no element would match.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            // A missing file is logged and leaves every flag at its default. Exceptions and Errors
            // are caught and logged the same way, keeping any flags already set before the
            // failure.
            inputStream = Utils.getFileInputStream(mContext, "hpplay/config.xml");
            if (inputStream != null) {
                parser.parse(inputStream, new XMLHandler());
            } else {
                SinkLog.i(TAG, "inputStream = null");
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        } catch (Error e) {
            SinkLog.w(TAG, e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Reads flags only inside the element named mAppKey. canParse turns on at that element's start
     * and off at its end, and each element start inside it clears the buffer, so a child's end
     * sees only that child's text. For example, appKey "123" with
     * <APP_KEY_123><FEATURE_STICKY_SERVICE>true</FEATURE_STICKY_SERVICE></APP_KEY_123> sets
     * FEATURE_STICKY_SERVICE true; the same child outside that block is ignored.
     */
    class XMLHandler extends DefaultHandler {

        StringBuilder stringBuilder = new StringBuilder();
        boolean canParse = false;

        /**
         * 不解析外部实体
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // Every external entity is answered with empty input, so nothing is fetched and
            // parsing continues as if the entity had no content.
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if (localName.equals(mAppKey)) {
                canParse = true;
                stringBuilder.setLength(0);
            }
            if (canParse) {
                stringBuilder.setLength(0);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
            if (canParse) {
                stringBuilder.append(ch, start, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            super.endElement(uri, localName, qName);
            if (localName.equals(mAppKey)) {
                canParse = false;
            }
            if (canParse) {
                String element = stringBuilder.toString();
                // Empty text leaves a flag unchanged. Otherwise Boolean.valueOf gives true only
                // for "true" ignoring case, so surrounding whitespace or any other text sets the
                // flag false.
                if (!TextUtils.isEmpty(element)) {
                    if ("FEATURE_STICKY_SERVICE".equals(localName)) {
                        FEATURE_STICKY_SERVICE = Boolean.valueOf(element);
                    } else if ("FEATURE_SIGNAL_SOURCE_CHANGE".equals(localName)) {
                        FEATURE_SIGNAL_SOURCE_CHANGE = Boolean.valueOf(element);
                    } else if ("FEATURE_SIGNAL_SOURCE_CHANGE_HENANYOUXIAN".equals(localName)) {
                        FEATURE_SIGNAL_SOURCE_CHANGE_HENANYOUXIAN = Boolean.valueOf(element);
                    }
                }
            }
        }
    }

    /**
     * hasFeatureMd5 records whether the build carries a feature MD5. mFeatureList holds the parsed
     * API ids and stays empty when the file is missing, empty or fails the MD5 check.
     */
    private boolean hasFeatureMd5 = false;
    private List<Integer> mFeatureList = new ArrayList<Integer>();

    /**
     * 读取feature.dat
     */
    private final void initFeature() {
        hasFeatureMd5 = !BuildConfigSupport.getFeatureMd5().isEmpty();
        if (hasFeatureMd5) {
            InputStream assetIS = null;
            InputStreamReader assetISR = null;
            BufferedReader assetBR = null;
            try {
                // A missing file returns early with an empty list; with an MD5 configured,
                // hasFeature is then false for every api.
                assetIS = Utils.getFileInputStream(mContext, "hpplay/dat/feature.dat");
                if (assetIS == null) {
                    SinkLog.w(TAG, "initFeature null file stream");
                    return;
                }

                assetISR = new InputStreamReader(assetIS);
                assetBR = new BufferedReader(assetISR);

                StringBuffer sb = new StringBuffer();
                while (true) {
                    // Lines are joined with no separator, so the MD5 covers the content without
                    // its line breaks, and entries must be separated by commas, not by lines.
                    String ss = assetBR.readLine();
                    if (ss == null) {
                        break;
                    }
                    sb.append(ss);
                }
                String jsonStr = sb.toString();
                if (!TextUtils.isEmpty(jsonStr)) {
                    String md5 = EncryptUtil.md5EncryData(jsonStr);
                    // Only content whose MD5 equals the build value is parsed; a mismatch is
                    // logged and leaves the list empty.
                    if (TextUtils.equals(BuildConfigSupport.getFeatureMd5(), md5)) {
                        parseFeature(jsonStr);
                    } else {
                        SinkLog.w(TAG, "initFeature wrong md5: " + md5 + "\n" + BuildConfigSupport.getFeatureMd5());
                    }
                } else {
                    SinkLog.w(TAG, "initFeature empty content");
                }

            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } finally {
                try {
                    if (assetIS != null) {
                        assetIS.close();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                try {
                    if (assetISR != null) {
                        assetISR.close();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                try {
                    if (assetBR != null) {
                        assetBR.close();
                    }
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        } else {
            SinkLog.i(TAG, "initFeature has no feature md5");
        }
    }


    private final void parseFeature(String featureInfo) {
        try {
            // Each comma-separated entry is parsed as hex, dropping its first two characters when
            // it contains "0x"; for example, "0x1A,2B" gives 26 and 43. A bad entry throws and
            // ends the loop, keeping only the entries before it.
            String[] signList = featureInfo.split(",");
            for (String str : signList) {
                if (str.indexOf("0x") != -1) {
                    str = str.substring(2);
                }
                int sign = Integer.parseInt(str, 16);
                mFeatureList.add(sign);
            }
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
    }

    /**
     * 查询api是否拥有权限
     *
     * @param api
     * @return result
     */
    public final boolean hasFeature(int api) {
        // With an MD5 configured, only listed ids pass; without one, every api is allowed.
        if (hasFeatureMd5) {
            return mFeatureList.contains(api);
        }
        // 如果没有md5，就没有权限判断
        return true;
    }
}
