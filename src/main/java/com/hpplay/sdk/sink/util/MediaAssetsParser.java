/*
 * Fills the title, artist, album and album-art fields of an OutParameters from the metadata that
 * came with a cast, choosing the decoder by protocol. DLNA metadata is XML and is parsed with SAX
 * through the nested XMLHandler, which writes straight into the same OutParameters. Lelink FP
 * metadata is a block of tagged, length-prefixed records. Any other protocol looks up pass-through
 * data by urlID. After decoding, the raw mediaAssets bytes are dropped unless redirecting to other
 * apps is supported. The filled object is then handed to PlayerActiveControl when that singleton
 * exists. Decoding errors are logged, and any fields set before the error keep their values.
 */
package com.hpplay.sdk.sink.util;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.adapter.BuFeature;
import com.hpplay.sdk.sink.middleware.playercontrol.PlayerActiveControl;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.pass.bean.MediaBean;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MediaAssetsParser {
    private static final String TAG = "MediaAssetsParser";
    /**
     * An item start tag whose attributes run together with no whitespace is not well-formed XML
     * and would stop the SAX parse, so parserDLNA removes this exact text before parsing.
     */
    private static final String KG_WRONG_XML="<item id=\"\"parentID=\"-1\"restricted=\"1\">";
    // dlna
    static class XMLHandler extends DefaultHandler {
        /**
         * Holds the character data since the most recent start tag. It is cleared only at start
         * tags, so leaf elements such as title yield their exact text, while a parent's value also
         * holds its last child's text.
         */
        private StringBuilder stringBuilder = new StringBuilder();
        private OutParameters mPlayInfo;
        /**
         * Creator is kept aside rather than written at once, so that endDocument can use it only
         * when no artist element supplied a value.
         */
        private String mCreator;

        public XMLHandler(OutParameters playInfo) {
            mPlayInfo = playInfo;
        }

        /**
         * Every external entity or DTD resolves to empty input, so parsing never opens a resource
         * that the metadata points to.
         */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            // 不加载外部实体
            return new InputSource(new StringReader(""));
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            // Clearing here means each element's value starts empty, even when the previous
            // element had trailing text.
            stringBuilder.setLength(0);
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {
            super.characters(ch, start, length);
            // SAX may deliver one text node in several chunks, so the chunks are appended rather
            // than assigned.
            stringBuilder.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            String elementValue = stringBuilder.toString();
            // Empty elements leave the existing fields untouched. Matching on localName works for
            // prefixed tags because the factory is namespace-aware; for example, dc:title arrives
            // with localName "title".
            if (!TextUtils.isEmpty(elementValue)) {
                if ("title".equals(localName)) {// 歌曲名称
                    mPlayInfo.mediaTitle = elementValue;
                } else if ("artist".equals(localName)) {// 艺人
                    mPlayInfo.mediaArtist = elementValue;
                } else if ("creator".equals(localName)) {// 作者
                    mCreator = elementValue;
                } else if ("album".equals(localName)) {// 专辑
                    mPlayInfo.mediaAlbum = elementValue;
                } else if ("albumArtURI".equals(localName)) {// 专辑封面
                    mPlayInfo.mediaAlbumArtURI = elementValue;
                }
            }

            SinkLog.i(TAG, "endElement localName = " + localName + ",elementValue="
                    + elementValue);
        }

        /**
         * 文档解析结束，艺人为空时用作者补充
         */
        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            // This runs after the whole document, so an artist element anywhere in the XML takes
            // precedence over creator.
            if (!TextUtils.isEmpty(mCreator) && TextUtils.isEmpty(mPlayInfo.mediaArtist)) {
                mPlayInfo.mediaArtist = mCreator;
            }
        }
    }


    /**
     * A null playInfo returns without notifying anyone. For Lelink FP, an album-URL message skips
     * decoding but still goes through the mediaAssets clearing and the notification below.
     */
    public static void parserMediaAssets(Context context, OutParameters playInfo) {
        if (playInfo == null) {
            SinkLog.i(TAG, "parserMediaAssets ignore, invalid input");
            return;
        }
        SinkLog.i(TAG, "parserMediaAssets playInfo out:" + System.identityHashCode(playInfo));
        switch (playInfo.protocol) {
            case Bridge.PROTOCOL_LELINK_FP:
                if (playInfo.what != Bridge.WHAT_LELINK_FP_ALBUM_URL) {
                    parserLelinkFP(playInfo);
                }
                break;
            case Bridge.PROTOCOL_DLNA:
                parserDLNA(playInfo);
                break;
            default:
                parserPassData(context, playInfo);
                break;
        }
        // Clearing must come after the protocol-specific parse, because every decoder reads
        // mediaAssets.
        if (!BuFeature.isSupportRedirectOtherApp()) {
            playInfo.mediaAssets = null;
        }
        SinkLog.i(TAG, "parserMediaAssets album: " + playInfo.mediaAlbum + " title: " + playInfo.mediaTitle +
                " artist:" + playInfo.mediaArtist + " url:" + playInfo.mediaAlbumArtURI);
        if (PlayerActiveControl.getInstance() != null) {
            PlayerActiveControl.getInstance().updateMediaAssets(playInfo);
        }
    }

    /**
     * The bytes are turned into a String and back with the platform default charset before the SAX
     * parser sees them.
     */
    private static void parserDLNA(OutParameters playInfo) {
        if (playInfo.mediaAssets != null && playInfo.mediaAssets.length > 0) {
            InputStream is = null;
            try {
                String dlnaAssets = new String(playInfo.mediaAssets);
                // 过滤格式错误的item标签
                if (dlnaAssets.contains(KG_WRONG_XML)) {
                    dlnaAssets = dlnaAssets.replace(KG_WRONG_XML, "");
                }

                is = new ByteArrayInputStream(dlnaAssets.getBytes());
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Needed so that endElement receives local names without namespace prefixes.
                factory.setNamespaceAware(true);
                SAXParser parser = factory.newSAXParser();
                // The handler writes into playInfo during parsing, so a later parse error leaves
                // the earlier fields set.
                parser.parse(is, new XMLHandler(playInfo));
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception exc) {
                        SinkLog.w(TAG, exc);
                    }
                }
            }
        }
    }

    /**
     * Expects an 8-byte header starting with "mlit", then records each made of a 4-byte tag, a
     * 4-byte big-endian length and that many value bytes. Input shorter than the reads it needs,
     * including a last record header with fewer than 8 bytes left, throws inside the try and is
     * only logged.
     */
    private static void parserLelinkFP(OutParameters playInfo) {
        if (playInfo.mediaAssets != null && playInfo.mediaAssets.length > 0) {
            try {
                byte[] bytes = playInfo.mediaAssets;
                byte[] byteSig = new byte[4];
                System.arraycopy(bytes, 0, byteSig, 0, 4);
                String sigMlit = new String(byteSig);
                if (!"mlit".equals(sigMlit)) {
                    SinkLog.i(TAG, "parserLelinkFP ignore, not mlit");
                    return;
                }

                // Decoding starts at offset 8, so bytes 4 to 7 of the header are never read.
                int shift = 8;
                int len = 0;
                byte[] byteVal = null;
                Vector<String> vecSig = new Vector<String>();
                Vector<String> vecVal = new Vector<String>();
                // The "mlit"/" " pair at index 0 keeps the two vectors the same length, so an
                // index found in vecSig selects the matching value in vecVal.
                vecSig.add("mlit");        //0
                vecVal.addElement(" ");
                do {
                    System.arraycopy(bytes, shift, byteSig, 0, 4);
                    String sig = new String(byteSig);
                    vecSig.addElement(sig);
                    // 4字节大端长度
                    len = ((bytes[shift + 4] & 0xff) << 24) + ((bytes[shift + 5] & 0xff) << 16) + ((bytes[shift + 6] & 0xff) << 8) + (bytes[shift + 7] & 0xff);
                    shift = shift + 8;

                    // A length running past the end of the buffer abandons the whole block before
                    // any field is set.
                    if (len > bytes.length - shift) {
                        SinkLog.i(TAG, "parserLelinkFP ignore, invalid length");
                        return;
                    }

                    // A zero-length record still adds a " " placeholder value, so tags and values
                    // stay aligned.
                    if (len > 0) {
                        byteVal = new byte[len];
                        System.arraycopy(bytes, shift, byteVal, 0, len);
                        String val = new String(byteVal);
                        vecVal.addElement(val);
                        shift = shift + len;
                    } else {
                        vecVal.addElement(" ");
                    }

                } while (bytes.length > shift);
                // A missing tag makes indexOf return -1, and elementAt(-1) throws into the catch.
                // For example, with asal present but minm absent, the album is set while the title
                // and artist are not.
                int index = 0;
                index = vecSig.indexOf("asal");
                playInfo.mediaAlbum = vecVal.elementAt(index);
                index = vecSig.indexOf("minm");
                playInfo.mediaTitle = vecVal.elementAt(index);
                index = vecSig.indexOf("asar");
                playInfo.mediaArtist = vecVal.elementAt(index);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Only URL casts with a non-empty urlID are looked up. When a bean is found, its name, actor
     * and albumArtURI overwrite the three fields with whatever values the bean holds.
     */
    private static void parserPassData(Context context, OutParameters playInfo) {
        // 根据urlID获取透传的媒体信息
        if (playInfo.castType == Bridge.CASTTYPE_URL && !TextUtils.isEmpty(playInfo.urlID)) {
            Parser parser = Parser.getInstance();
            MediaBean bean = parser.getMediaBean(playInfo.urlID);
            if (bean != null) {
                playInfo.mediaTitle = bean.name;
                playInfo.mediaArtist = bean.actor;
                playInfo.mediaAlbumArtURI = bean.albumArtURI;
            }
        }
    }
}
