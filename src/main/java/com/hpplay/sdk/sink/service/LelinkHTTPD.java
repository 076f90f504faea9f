/*
 * Runs an embedded NanoHTTPD server for local network peers. GET requests are routed by URI to a
 * status probe, a JSON dump of stored DNS TXT key/value data, file downloads limited to three
 * configured directories, a QR redirect, a fail redirect, or the log file. POST requests are
 * handed to the Conference singleton. File and log downloads share serveFile, which handles byte
 * ranges, ETag, If-Range and If-None-Match. The redirect handlers read the CustomSetting held by
 * the Session singleton, and a successful redirect also registers the caller's IP with the active
 * Bridge.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.logwriter.LogWriter;
import com.hpplay.nanohttpd.protocols.http.IHTTPSession;
import com.hpplay.nanohttpd.protocols.http.NanoHTTPD;
import com.hpplay.nanohttpd.protocols.http.request.Method;
import com.hpplay.nanohttpd.protocols.http.response.Response;
import com.hpplay.nanohttpd.protocols.http.response.Status;
import com.hpplay.sdk.sink.cloud.CloudAPI;
import com.hpplay.sdk.sink.custom.Conference;
import com.hpplay.sdk.sink.feature.CustomSetting;
import com.hpplay.sdk.sink.protocol.Bridge;
import com.hpplay.sdk.sink.protocol.BridgeContext;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.store.LogCache;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.DeviceUtils;
import com.hpplay.sdk.sink.util.MacUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LelinkHTTPD extends NanoHTTPD {
    private static final String TAG = "LelinkHTTPD";

    /**
     * Kept for lookups that need a Context: the unique MAC, the domain name and the log output
     * path.
     */
    private Context mContext;

    LelinkHTTPD(Context context, int port) {
        super(port);
        mContext = context;
    }

    /**
     * Dispatches on the HTTP method only; any method other than GET or POST goes to NanoHTTPD's
     * default serve.
     */
    @Override
    protected Response serve(IHTTPSession session) {
        SinkLog.i(TAG, "hostName:" + session.getRemoteHostName() + "\nurl:" + session.getUri());
        Method remethod = session.getMethod();
        if (remethod.equals(Method.GET)) {
            return handleGetRequest(session);
        } else if (remethod.equals(Method.POST)) {
            return handlePostRequest(session);
        } else {
            return super.serve(session);
        }
    }

    /**
     * Branch order decides routing. The file-path test runs before the /log suffix test, so a
     * download path ending in /log is served as a file. The generic QR-path branch is reached only
     * when the URI is not a suffix of CloudAPI.mDirectionQrUrl.
     */
    private Response handleGetRequest(IHTTPSession session) {
        Response resp;
        String url = session.getUri();
        SinkLog.i(TAG, "handleGetRequest uri:" + url);
        //控制台用来获取当前连接状态
        if (url.endsWith("/AskConnectStatus")) {
            SinkLog.i(TAG, "***********AskConnectStatus*********");
            resp = Response.newFixedLengthResponse("OK");
            /**接收端之间dns查询的解析*/
        } else if (url.endsWith("/DnsTxtInfo")) {
            SinkLog.i(TAG, "****DnsTxtInfo");

            JSONObject dnstxtindodata = new JSONObject();
            try {

                // Each of the three stored strings is parsed as &-separated key=value pairs. A
                // pair is kept only when splitting on = gives exactly two parts, so "a=b=c" or
                // "flag" are dropped. A null stored string leaves its object empty.
                JSONObject lelinkfpJSON = new JSONObject();
                String lelinkfpDataStr = BuPreference.getLelinkfpData();
                if (null != lelinkfpDataStr) {
                    // deviceid and rhd are appended before splitting, so they come out as ordinary
                    // keys. JSONObject.put overwrites, so if the stored data already has an rhd
                    // pair, the appended value wins.
                    lelinkfpDataStr = lelinkfpDataStr + "&deviceid=" + MacUtil.getUniqueMac(mContext);
                    lelinkfpDataStr = lelinkfpDataStr + "&rhd=" + "6.0.44";
                    String[] adsDatas = lelinkfpDataStr.split("&");
                    if (adsDatas.length > 0) {
                        for (String data : adsDatas) {
                            if (!TextUtils.isEmpty(data)) {
                                String values[] = data.split("=");
                                if (values.length == 2) {
                                    lelinkfpJSON.put(values[0], values[1]);
                                }
                            }
                        }
                    }
                }

                JSONObject raopJSON = new JSONObject();
                String raopDataStr = BuPreference.getRaopData();
                if (null != raopDataStr) {
                    raopDataStr = raopDataStr + "&rhd=" + "6.0.44";
                    String[] adsDatas = raopDataStr.split("&");
                    if (adsDatas.length > 0) {
                        for (String data : adsDatas) {
                            if (!TextUtils.isEmpty(data)) {
                                String values[] = data.split("=");
                                if (values.length == 2) {
                                    raopJSON.put(values[0], values[1]);
                                }
                            }
                        }
                    }
                }
                // Unlike the two blocks above, this data gets no extra fields appended.
                JSONObject lelinkJSON = new JSONObject();
                String lelinkDataStr = BuPreference.getLelinkData();
                if (null != lelinkDataStr) {
                    String[] adsDatas = lelinkDataStr.split("&");
                    if (adsDatas.length > 0) {
                        for (String data : adsDatas) {
                            if (!TextUtils.isEmpty(data)) {
                                String values[] = data.split("=");
                                if (values.length == 2) {
                                    lelinkJSON.put(values[0], values[1]);
                                }
                            }
                        }
                    }
                }
                dnstxtindodata.put("leboPlayTxt", lelinkfpJSON);
                dnstxtindodata.put("leboRaopTxt", raopJSON);
                dnstxtindodata.put("leLinkTxt", lelinkJSON);
                dnstxtindodata.put("hostName", DeviceUtils.getDomain(mContext));
                dnstxtindodata.put("serviceName", BuPreference.getDeviceName());

            } catch (JSONException e) {
                // A JSON failure is only logged; the response is still sent with whatever fields
                // were put before the exception.
                SinkLog.w(TAG, e);

            }
            try {
                ByteArrayInputStream mdnsinfo = new ByteArrayInputStream(dnstxtindodata.toString().getBytes("UTF-8"));
                resp = Response.newChunkedResponse(Status.OK, "text/plain", mdnsinfo);
                // Lets browser pages from any origin read this JSON.
                resp.addHeader("Access-Control-Allow-Origin", "*");
            } catch (UnsupportedEncodingException e) {
                SinkLog.w(TAG, e);
                resp = Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
            }
            /**文件下载*/
        } else if (url.contains(ContextPath.getPath("sdcard_hpplay"))
                || url.contains(ContextPath.getPath("cache_hpplay"))
                || url.contains(ContextPath.getPath("data_hpplay"))) {
            // This is only a substring test on the raw URI; fileRespond does the real containment
            // check on the canonical path.
            resp = fileRespond(session);
            //重定向
        } else if (!TextUtils.isEmpty(CloudAPI.mDirectionQrUrl) && CloudAPI.mDirectionQrUrl.endsWith(url)) {
            resp = redirectUrl(session);
        } else if (url.contains("/direction/broadcast/qr/") && (Session.getInstance().getCustomSetting() == null
                || Session.getInstance().getCustomSetting().redirectUrl == null
                || !url.contains(Session.getInstance().getCustomSetting().redirectUrl))) {
            // Any other QR-style path gets the error redirect when there is no CustomSetting, no
            // redirectUrl, or the URI does not contain that redirectUrl.
            resp = redirectFailUrl(session);
        } else if (url.endsWith("/log")) {
            resp = logRespond(session);
        } else {
            resp = Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return resp;
    }

    /**
     * Conference returns null for requests it does not handle, and those become 400 Bad Request.
     */
    private Response handlePostRequest(IHTTPSession session) {
        SinkLog.i(TAG, "handlePostRequest");
        Conference conference = Conference.getInstance();
        Response resp = conference.handlePostRequest(session);
        if (resp == null) {
            resp = Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return resp;
    }


    /**
     * The URI path is used directly as an absolute filesystem path. For example,
     * "/sdcard/x/a.mp4?t=1" has its query cut off and becomes the file "/sdcard/x/a.mp4".
     */
    private Response fileRespond(IHTTPSession session) {
        Response res;
        String uri = session.getUri();
        uri = uri.trim().replace(File.separatorChar, '/');
        if (uri.indexOf('?') >= 0) {
            uri = uri.substring(0, uri.indexOf('?'));
        }
        String mimeTypeForFile = getMimeTypeForFile(uri);
        File file = new File(uri);
        // The canonical check is the one that rejects paths escaping the allowed directories
        // through "..". Existence is checked after it.
        if (!isInsideHpplayPath(file) || !file.exists()) {// 不存在我就返回404
            res = Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
            return res;
        }
        // 如果文件存在我就直接返回附件
        res = serveFile(session.getHeaders(), new File(uri), mimeTypeForFile);
        // serveFile turns IO failures into 403 itself, so this null guard is only a fallback.
        if (res == null) {
            res = Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
        }
        return res;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so "base/../other" does not pass. A
     * separator is appended to each base, so a base "/x/hp" does not accept "/x/hp2/f". Empty
     * configured bases are skipped, and an IOException yields false.
     */
    private static boolean isInsideHpplayPath(File file) {
        String[] keys = {"sdcard_hpplay", "cache_hpplay", "data_hpplay"};
        try {
            String target = file.getCanonicalPath();
            for (String key : keys) {
                String base = ContextPath.getPath(key);
                if (TextUtils.isEmpty(base)) {
                    continue;
                }
                String basePath = new File(base).getCanonicalPath();
                String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
                if (target.equals(basePath) || target.startsWith(prefix)) {
                    return true;
                }
            }
        } catch (IOException e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    private Response logRespond(IHTTPSession session) {
        Response res;
        String zipFilePath = LogCache.getLogOutputFilePath(mContext);
        if (TextUtils.isEmpty(zipFilePath)) {
            SinkLog.i(TAG, "logRespond,log zipFilePath is null ");
            res = Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, log file not found.");
            return res;
        }
        // Called before the existence check, so whatever it leaves at zipFilePath is what gets
        // checked and served.
        LogWriter.getInstance().getLogFile(zipFilePath);
        File file = new File(zipFilePath);
        if (!file.exists()) {// 不存在我就返回404
            res = Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
            return res;
        }
        // 如果文件存在我就直接返回附件
        res = serveFile(session.getHeaders(), file, "text/plain");
        if (res == null) {
            res = Response.newFixedLengthResponse(Status.NOT_FOUND, "text/plain", "Error 404, file not found.");
        }
        return res;
    }

    private Response serveFile(Map<String, String> header, File file, String mime) {
        Response res;
        FileInputStream fis = null;
        try {
            // 声明对象获取比较来自浏览器HEADER If-Range是否change
            String etag = Integer.toHexString((file.getAbsolutePath() + file.lastModified() + "" + file.length()).hashCode());

            long startFrom = 0;
            long endAt = -1;
            // 如果header中包含range关键字
            String range = header.get("range");

            // Parsing traces: "bytes=100-199" gives 100..199. "bytes=100-" sets startFrom to 100,
            // then parseLong("") throws, so endAt stays -1. "bytes=-500" has minus at 0, so both
            // stay at 0 and -1. In every case range remains non-null, which later selects the
            // partial branch.
            if (range != null) {
                if (range.startsWith("bytes=")) {
                    range = range.substring("bytes=".length());
                    int minus = range.indexOf('-');
                    try {
                        if (minus > 0) {
                            // 从哪开始
                            startFrom = Long.parseLong(range.substring(0, minus));
                            // 到哪结取中
                            endAt = Long.parseLong(range.substring(minus + 1));
                        }
                    } catch (NumberFormatException ignored) {
                    }
                }
            }

            String ifRange = header.get("if-range");
            boolean headerIfRangeMissingOrMatching = (ifRange == null || etag.equals(ifRange));

            String ifNoneMatch = header.get("if-none-match");
            boolean headerIfNoneMatchPresentAndMatching = ifNoneMatch != null && ("*".equals(ifNoneMatch) || ifNoneMatch.equals(etag));

            // 获取文件的总长度
            long fileLen = file.length();

            // A partial reply is built only when If-Range is absent or matches and the start lies
            // inside the file. A matching If-None-Match still turns it into 304.
            if (headerIfRangeMissingOrMatching && range != null && startFrom >= 0 && startFrom < fileLen) {
                if (headerIfNoneMatchPresentAndMatching) {
                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    // -1 endAt 就是默认没有给定 则文件的总长-1
                    if (endAt < 0 || endAt >= fileLen) {
                        // Worked case: fileLen 1000, "bytes=900-" gives endAt 999, newLen 100 and
                        // Content-Range "bytes 900-999/1000".
                        endAt = fileLen - 1;
                    }

                    // 请求的总长
                    long newLen = endAt - startFrom + 1;
                    // Happens when end is before start, e.g. "bytes=500-100" on a 1000-byte file
                    // gives -399, clamped to 0.
                    if (newLen < 0) {
                        newLen = 0;
                    }
                    FileInputStream fileInputStream = new FileInputStream(file);
                    // fis tracks the stream only until the response owns it. If skip throws first,
                    // the finally block closes it.
                    fis = fileInputStream;
                    fileInputStream.skip(startFrom);
                    res = Response.newFixedLengthResponse(Status.PARTIAL_CONTENT, mime, fileInputStream, newLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", "" + newLen);
                    res.addHeader("Content-Range", "bytes " + startFrom + "-" + endAt + "/" + fileLen);
                    res.addHeader("ETag", etag);
                    // the response reads the stream while sending, so it must stay open
                    fis = null;
                }
            } else {
                // A start at or past the end gets 416 with the real size in Content-Range, so the
                // client can retry with a valid range.
                if (headerIfRangeMissingOrMatching && range != null && startFrom >= fileLen) {
                    // return the size of the file
                    // 4xx responses are not trumped by if-none-match
                    res = Response.newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, "text/plain", "");
                    res.addHeader("Content-Range", "bytes */" + fileLen);
                    res.addHeader("ETag", etag);
                } else if (range == null && headerIfNoneMatchPresentAndMatching) {
                    // full-file-fetch request
                    // would return entire file
                    // respond with not-modified
                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else if (!headerIfRangeMissingOrMatching && headerIfNoneMatchPresentAndMatching) {
                    // range request that doesn't match current etag
                    // would return entire (different) file
                    // respond with not-modified
                    res = Response.newFixedLengthResponse(Status.NOT_MODIFIED, mime, "");
                    res.addHeader("ETag", etag);
                } else {
                    // This stream is not tracked by fis; it is handed to the response like the
                    // partial one.
                    res = Response.newFixedLengthResponse(Status.OK, mime, new FileInputStream(file), fileLen);
                    res.addHeader("Accept-Ranges", "bytes");
                    res.addHeader("Content-Length", String.valueOf(fileLen));
                    res.addHeader("ETag", etag);
                }
            }

        } catch (IOException ioe) {
            // Any IOException, including a failure to open the file, is reported as 403 with the
            // exception text.
            res = Response.newFixedLengthResponse(Status.FORBIDDEN, "text/plain", "Reading file failed " + ioe);
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        return res;
    }

    /**
     * Only a non-empty redirectUrl is acted on. The caller's IP is broadcast first, then the reply
     * is a 302 when the value contains "http", or otherwise the value itself is returned as the
     * 200 body.
     */
    private Response redirectUrl(IHTTPSession session) {
        Response response;
        CustomSetting customSetting = Session.getInstance().getCustomSetting();
        final String publishIp = session.getRemoteIpAddress();
        SinkLog.i(TAG, "redirectUrl publishIp:" + publishIp);
        if (customSetting != null && !TextUtils.isEmpty(customSetting.redirectUrl)) {
            SinkLog.i(TAG, "redirectUrl url:" + customSetting.redirectUrl);
            //广播推屏信令
            broadcastIp(publishIp);
            if (customSetting.redirectUrl.contains("http")) {
                response = Response.newFixedLengthResponse(Status.FOUND, "text/html", Status.FOUND.getDescription());
                response.addHeader("Location", customSetting.redirectUrl);
            } else {
                response = Response.newFixedLengthResponse(customSetting.redirectUrl);
            }

        } else {
            response = Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }
        return response;
    }

    /**
     * Mirrors redirectUrl with errorUrl, but does not broadcast the caller's IP.
     */
    private Response redirectFailUrl(IHTTPSession session) {
        Response response;
        CustomSetting customSetting = Session.getInstance().getCustomSetting();
        if (customSetting != null) {
            SinkLog.i(TAG, "redirectFailUrl : " + customSetting.errorUrl);
            if (customSetting.errorUrl.contains("http")) {
                response = Response.newFixedLengthResponse(Status.FOUND, "text/html", Status.FOUND.getDescription());
                response.addHeader("Location", customSetting.errorUrl);
            } else {
                response = Response.newFixedLengthResponse(customSetting.errorUrl);
            }
        } else {
            SinkLog.i(TAG, "redirectFailUrl BAD_REQUEST");
            response = Response.newFixedLengthResponse(Status.BAD_REQUEST, "text/html", Status.BAD_REQUEST.getDescription());
        }

        return response;
    }

    public static String getFileDwonloadUrl(String pathName) {
        String lastUrl = "";
        if (!TextUtils.isEmpty(pathName)) {
            try {
                pathName = URLEncoder.encode(pathName, "utf-8");
            } catch (UnsupportedEncodingException e) {
                SinkLog.w(TAG, e);
            }
            //拼接url
            int port = BuPreference.getRemotePort();
            lastUrl = "http://127.0.0.1:" + port + File.separator + pathName;
        }
        return lastUrl;
    }

    /**
     * Registers the IP with the active control Bridge, then reports it to the session's direction
     * listener; Session.mDirectionListener must be set before a redirect is served.
     */
    private void broadcastIp(String ip) {
        Session session = Session.getInstance();
        Bridge bridge = BridgeContext.getInstance().activeControl;
        bridge.addBroadcastIp(ip);
        session.mDirectionListener.onBroadcastResult(1, ip, 1);
    }

}
