// Stand-in for the maker's cloud (SDK auth, service roots, data reports, rights), which can't be
// had here. A plain HTTP server on 127.0.0.1; the auth reply's serv_list points every root at it.
package cloud;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

/**
 * Answers the auth POST (/Author/TVAuthor/) with the given status and tip, echoing the uid and hid
 * it was sent; the data reports (/loginr, /push ...) with status 200; /VipAuth with no rights
 * (unpaid), or the auth status when that is a failure; /code/gainCode with a PIN code made of the
 * port in the request's data and the count of PIN requests, valid 10 minutes; the device-info
 * upload (/vendor-flux-sdk/sdk/info/upload) with the device code {@link #deviceCode}; the plugin
 * list (/?a=getPluginInfoList) with the Ding mirror plugin, served as a zip it builds; the business
 * upgrade query (/Author/UpdateApp/) with a zip it builds; the auth reply carries {@link #switches}
 * when set (system property cloud.switches); a request for
 * liblbffmpeg.so (the player library's fixed host, when a test makes the stand-in its HTTP proxy)
 * with plain bytes; the ad engine (/adEngine/fetchCreative, /adEngine/queryCreative) with an image
 * ad for each position in {@link #adPositions}, its image and its monitor hits (/admonitor); the
 * configs: player (/player/conf, fps {@link #playerFps}), SDK (/receiver/conf, feedback page),
 * business (/sender/conf, a DLNA description file /conf/dlna.xml), resource positions
 * (/?a=sourceinfo, a page per sidStr) and the watermark (/?a=watermark, logo /img/logo.png); images
 * /img/NAME.png are generated; the IM lookup (/Author/GetImServer) with its IM line server; the cast control
 * (/CastMgr) with allowcast unless {@link #castRefusal} is set; the log upload with code 200.
 * Anything else gets HTTP 404. Every request is kept as "path?query body".
 */
public class CloudStandIn extends NanoHTTPD {
    private static final List<String> REPORTS = Arrays.asList("/loginr", "/logoutr", "/conn", "/push",
            "/mirror", "/keepalive", "/adreport", "/subadreport", "/scandev", "/addev", "/scan_useless",
            "/service", "/env", "/applist", "/conn_live");
    private static final String[] ROOTS = {"report", "gslb", "imdns", "fix", "adengine", "conf", "pin",
            "shorturl", "vipauth", "tvapp", "logreport", "meeting"};
    /** http://127.0.0.1:PORT */
    public final String root;
    /** Status of the auth and rights replies; tip is the auth reply's tip. */
    public volatile int status = 200;
    public volatile String tip = "";
    /** The device code the cloud gives this TV on its device-info upload. */
    public volatile String deviceCode = "TV0001";
    /** The Ding plugin's zip: a jar that is no dex, which a JVM can't load. */
    public static final byte[] DING_ZIP = zip("hpplay-ding-dex.jar", "plain text from the cloud stand-in, no dex");
    /** The player library file served for liblbffmpeg.so: plain bytes, not the real library. */
    public static final byte[] PLAYER_LIBRARY = "plain bytes from the cloud stand-in, no library".getBytes(StandardCharsets.UTF_8);
    /** The md5 the plugin list gives; null gives the zip's own md5. */
    public volatile String pluginMd5;
    /** The switches the auth reply gives (plain JSON, coded with the app's secret), e.g. {"fixupdate":1}; none by default. */
    public volatile String switches = System.getProperty("cloud.switches");
    /** The secret the cloud issued for the app key (the example's). */
    public volatile String appSecret = System.getProperty("example.appSecret", "example-secret");
    /** The md5 the business upgrade reply gives; null gives the zip's own md5. */
    public volatile String updateMd5;
    private volatile byte[] updateZip;
    /** The cast-control verdict of /CastMgr: null allows every cast, a text refuses it with that reason. */
    public volatile String castRefusal;
    private final List<String> requests = new ArrayList<>();
    private int pinCodes;

    public CloudStandIn() throws IOException {
        super("127.0.0.1", 0);
        start(SOCKET_READ_TIMEOUT, true);
        root = "http://127.0.0.1:" + getListeningPort();
    }

    /** The first request whose path starts with the prefix, or null. */
    public String find(String prefix) {
        synchronized (requests) {
            return requests.stream().filter(r -> r.startsWith(prefix)).findFirst().orElse(null);
        }
    }

    public List<String> all() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            String length = session.getHeaders().get("content-length");
            byte[] body = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(session.getInputStream()).readFully(body);
            if ("chunked".equalsIgnoreCase(session.getHeaders().get("transfer-encoding"))) {
                body = chunked(session.getInputStream());
            }
            boolean upload = String.valueOf(session.getHeaders().get("content-type")).startsWith("multipart/form-data");
            String text = upload ? upload(session, body) : new String(body, StandardCharsets.UTF_8);
            String path = session.getUri();
            // nanohttpd keeps a kept-alive connection's last query string for a request without one;
            // its parameters are parsed anew for each request.
            String query = session.getParms().isEmpty() ? "" : session.getQueryParameterString();
            synchronized (requests) {
                requests.add(path + "?" + query + (text.isEmpty() ? "" : " " + text));
            }
            if (path.startsWith("/Author/TVAuthor")) {
                return json(auth(new JSONObject(text)));
            } else if (path.equals("/VipAuth")) {
                return json(status != 200 ? "{\"status\":" + status + "}"
                        : "{\"status\":200,\"data\":{\"code\":0,\"sign\":\"\",\"stime\":\"\",\"authinfo\":[]}}");
            } else if (path.equals("/code/gainCode")) {
                JSONObject data = (JSONObject) new JSONTokener(text.substring(text.indexOf("data=") + 5)).nextValue();
                return json(new JSONObject().put("status", 200).put("data", new JSONObject()
                        .put("code", data.optString("port") + (++pinCodes)).put("codeTime", 10)).toString());
            } else if (path.equals("/vendor-flux-sdk/sdk/info/upload")) {
                return json(new JSONObject().put("status", 200)
                        .put("data", new JSONObject().put("id", deviceCode)).toString());
            } else if (path.equals("/") && "getPluginInfoList".equals(session.getParms().get("a"))) {
                return json(pluginList());
            } else if (path.equals("/Author/UpdateApp/")) {
                return json(update(session.getParms()));
            } else if (path.equals("/update/bu.zip")) {
                return file(updateZip);
            } else if (path.equals("/plugin/DINGDING-1.zip")) {
                return file(DING_ZIP);
            } else if (path.endsWith("/liblbffmpeg.so")) {
                // The player library's fixed download host, reached when a test makes this its proxy.
                return file(PLAYER_LIBRARY);
            } else if (path.equals("/Author/GetImServer")) { // the imdns lookup: where the IM server below is
                return json(new JSONObject().put("status", 200)
                        .put("data", new JSONObject().put("server", "127.0.0.1:" + imPort())).toString());
            } else if (path.equals("/CastMgr")) { // Hpplay cast control: the verdict on one cast
                return json(new JSONObject().put("status", 200).put("data", new JSONObject()
                        .put("allowcast", castRefusal == null).put("reason", castRefusal == null ? "" : castRefusal)).toString());
            } else if (upload) { // the log upload (to the logreport root), kept as its eid and zip entries
                return json("{\"code\":\"200\",\"msg\":\"log received\"}");
            } else if (path.equals("/standin/im")) { // for runs (curl): push the body as an IM message
                return json("{\"sent\":" + imSend(Long.decode(session.getParms().get("action")), text) + "}");
            } else if (path.equals("/standin/castmgr")) { // for runs: set castRefusal (empty: allow)
                String refuse = session.getParms().get("refuse");
                castRefusal = refuse == null || refuse.isEmpty() ? null : refuse;
                return json("{\"refuse\":" + JSONObject.quote(String.valueOf(castRefusal)) + "}");
            } else if (REPORTS.contains(path)) {
                return json("{\"status\":200}");
            } else if (path.equals("/adEngine/fetchCreative") || path.equals("/adEngine/queryCreative")) {
                return json(ads(path, form(text)));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                return image(path.substring(5, path.length() - 4));
            } else if (path.equals("/admonitor")) {
                return json("{\"status\":200}");
            } else if (path.equals("/") && "watermark".equals(session.getParms().get("a"))) {
                return json(watermark(session.getParms()));
            } else if (path.equals("/") && "sourceinfo".equals(session.getParms().get("a"))) {
                return json(new JSONObject().put("status", 200).put("data", new JSONArray()
                        .put(new JSONObject().put("sourceId", session.getParms().get("sidStr"))
                                .put("url", root + "/page/" + session.getParms().get("sidStr")))).toString());
            } else if (path.equals("/player/conf")) {
                return json(new JSONObject().put("status", 200).put("data", new JSONObject()
                        .put("ver", 1).put("fps", playerFps)).toString());
            } else if (path.equals("/receiver/conf")) {
                return json(new JSONObject().put("status", 200).put("data", new JSONObject().put("slimit", 5)
                        .put("H5_URL", new JSONObject().put("feedbackUrl", root + "/page/feedback?appid="
                                + session.getParms().get("appid")).toString())).toString());
            } else if (path.equals("/sender/conf")) {
                return json(new JSONObject().put("status", 200).put("data", new JSONObject().put("dlnatp",
                        new JSONObject().put("enable", 1).put("url", root + "/conf/dlna.xml").put("md5", md5(DLNA)))).toString());
            } else if (path.equals("/conf/dlna.xml")) {
                return newFixedLengthResponse(Response.Status.OK, "text/xml", DLNA);
            }
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", e.toString());
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not served by the stand-in");
    }

    private String auth(JSONObject request) throws Exception {
        JSONArray urls = new JSONArray();
        for (String name : ROOTS) {
            urls.put(new JSONObject().put("name", name).put("url", root));
        }
        JSONObject data = new JSONObject()
                .put("uid", request.optString("uid")).put("hid", request.optString("hid"))
                .put("token", "token-" + request.optString("appid") + "-" + request.optString("uid"))
                .put("tid", "tid-" + request.optString("uid")).put("tip", tip).put("msg", status == 200 ? "ok" : "refused")
                .put("token_time", 24).put("expire_time", 24).put("scan_time", 60)
                .put("server_time", System.currentTimeMillis() / 1000)
                .put("serv_list", new JSONObject().put("ver", 1).put("url_list", urls))
                .put("switch", new JSONObject().put("sw_list", switches == null ? "" : xor(switches, appSecret))
                        .put("ver", switches == null ? 0 : 1))
                .put("dconf", new JSONObject().put("ver", 0));
        return new JSONObject().put("status", status).put("data", data).toString();
    }

    /** The plugin list: the Ding mirror plugin (loaded on demand), with the md5 {@link #pluginMd5}. */
    private String pluginList() throws Exception {
        JSONObject ding = new JSONObject().put("pluginId", "DINGDING").put("pluginGroupId", "PLUGIN_MIRROR")
                .put("isAuto", 2).put("pluginVersion", 1).put("downUrl", root + "/plugin/DINGDING-1.zip")
                .put("md5", pluginMd5 != null ? pluginMd5 : md5(DING_ZIP));
        return new JSONObject().put("status", 200).put("data", new JSONObject()
                .put("pluginInfoList", new JSONArray().put(ding)).put("disabledList", new JSONArray())).toString();
    }

    /**
     * The business upgrade: the next bu version for the api version asked, as a zip of bu.dat
     * (plain bytes, no dex) and config.dat naming its md5 and versions; its md5, or {@link #updateMd5}.
     */
    private String update(Map<String, String> query) throws Exception {
        String api = query.get("api_version");
        int bu = Integer.parseInt(query.get("bu_version")) + 1;
        String buDat = "plain bytes from the cloud stand-in, no dex";
        updateZip = zip("bu.dat", buDat, "config.dat", "bu.dat:" + md5(buDat)
                + "\napi:" + api + "\nbu:" + bu + "\n");
        return new JSONObject().put("status", 200).put("data", new JSONObject().put("bversion", bu)
                .put("furl", root + "/update/bu.zip").put("fmd5", updateMd5 != null ? updateMd5 : md5(updateZip))).toString();
    }

    /** The cloud's switch coding: each byte xor-ed with the app secret's bytes in turn. */
    private static String xor(String text, String key) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] secret = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= secret[i % secret.length];
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    /** A zip of the given entries: name, text, name, text ... */
    private static byte[] zip(String... entries) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (int i = 0; i < entries.length; i += 2) {
                    zip.putNextEntry(new ZipEntry(entries[i]));
                    zip.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(byte[] data) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private static Response file(byte[] data) {
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(data), data.length);
    }

    /**
     * Ad positions the ad engine lists an image ad for: "1" before the video (pre-roll), "2" on
     * pause, "3" on the back key (exit ad), "12" after the video (post-roll, /queryCreative).
     * Empty unless a run lists them, e.g. -Dcloud.adPositions=1,2,12.
     */
    public final Set<String> adPositions = ConcurrentHashMap.newKeySet();

    {
        adPositions.addAll(Arrays.asList(System.getProperty("cloud.adPositions", "").split(",")));
    }

    /** The form fields of a POST body ("a=1&b=2"). */
    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    /**
     * An image ad of the requested position, or none: fetchCreative (adpos) answers an ADBean,
     * queryCreative (ad_pos_id, post-roll) a PostADBean. The creative id is the position, its
     * session names the cast session; the monitor URLs come back to /admonitor.
     */
    private String ads(String path, Map<String, String> request) throws Exception {
        boolean post = path.endsWith("queryCreative");
        String position = post ? request.get("ad_pos_id") : request.get("adpos");
        JSONArray list = new JSONArray();
        if (adPositions.contains(position)) {
            String monitor = root + "/admonitor?pos=" + position + "&cid=__CID__&ads=__ADS__&event=";
            list.put(post ? new JSONObject().put("src_url", root + "/img/ad" + position + ".png").put("wm_sw", 1)
                    .put("show_st_mtors", new JSONArray().put(root + "/admonitor?pos=" + position + "&event=show"))
                    : new JSONObject().put("t", 1).put("ef", 1).put("cid", Integer.parseInt(position))
                    .put("ads", "ads-" + request.get("s") + "-" + position).put("vmill", 3000)
                    .put("surl", root + "/img/ad" + position + ".png").put("purl", monitor + "show")
                    .put("tpurl2", new JSONArray().put(monitor + "end&d=__DURATION__")));
        }
        return post ? new JSONObject().put("code", 0).put("data", new JSONObject().put("ad_list", list)).toString()
                : new JSONObject().put("status", 200).put("data", list).toString();
    }

    /** The player config's frame rate (30 or 60 caps the engine's mirror fps; 0 leaves it). */
    public volatile int playerFps = 60;
    /** The DLNA description file the business config hands out. */
    private static final String DLNA = "<root><device><friendlyName>TV</friendlyName></device></root>";

    /** The watermark of each cast kind: the logo /img/logo.png, no name (the TV app's logo text stays). */
    private String watermark(Map<String, String> request) throws Exception {
        JSONArray marks = new JSONArray();
        for (String kind : new String[]{"VIDEO", "MIRROR", "PIC", "MUSIC"}) {
            marks.put(new JSONObject().put("markNumber", "LBSY_TVSDK_" + kind).put("showType", 1)
                    .put("logoUrl", root + "/img/logo.png?appid=" + request.get("appid")));
        }
        return new JSONObject().put("status", 200).put("data", new JSONObject().put("makes", marks)).toString();
    }

    private static String md5(String text) throws Exception {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A 640x360 PNG of one colour per name, the image of an ad. */
    private static Response image(String name) throws IOException {
        BufferedImage image = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(name.hashCode() | 0x404040));
        graphics.fillRect(0, 0, 640, 360);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png.toByteArray()), png.size());
    }

    private static Response json(String text) {
        return newFixedLengthResponse(Response.Status.OK, "application/json", text);
    }

    // The cloud messaging (IM) server: the imdns lookup /Author/GetImServer answers its address, a
    // TCP line server on 127.0.0.1 speaking the wire format at the top of com.hpplay.imsdk.IMEntrance.
    // Each client line is kept as a request "IM <line>"; a login is answered {"type":"auth","code":0}.
    private ServerSocket im;
    private final List<OutputStream> imClients = new ArrayList<>();

    private synchronized int imPort() throws IOException {
        if (im == null) {
            im = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = im.accept();
                        Thread reader = new Thread(() -> imClient(socket), "cloud-im-client");
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException closed) {
                }
            }, "cloud-im");
            accept.setDaemon(true);
            accept.start();
        }
        return im.getLocalPort();
    }

    private void imClient(Socket socket) {
        OutputStream out = null;
        try {
            out = socket.getOutputStream();
            synchronized (imClients) {
                imClients.add(out);
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                synchronized (requests) {
                    requests.add("IM " + line);
                }
                if ("login".equals(new JSONObject(line).optString("type"))) {
                    write(out, "{\"type\":\"auth\",\"code\":0}");
                }
            }
        } catch (Exception closed) {
        }
        synchronized (imClients) {
            imClients.remove(out);
        }
    }

    /** Pushes a message to every connected IM client, as the cloud does for a sender; false if none is connected. */
    public boolean imSend(long action, String msg) throws Exception {
        String line = new JSONObject().put("type", "msg").put("action", action).put("msg", msg).toString();
        boolean sent = false;
        synchronized (imClients) {
            for (OutputStream out : imClients) {
                sent |= write(out, line);
            }
        }
        return sent;
    }

    private static boolean write(OutputStream out, String line) {
        try {
            synchronized (out) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void stop() {
        super.stop();
        try {
            synchronized (this) {
                if (im != null) {
                    im.close();
                }
            }
            synchronized (imClients) {
                for (OutputStream out : imClients) {
                    out.close();
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** A chunked request body (the SDK's file uploads stream their files so). */
    private static byte[] chunked(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) > 0) {
            byte[] chunk = new byte[size];
            new DataInputStream(in).readFully(chunk);
            out.write(chunk);
            line(in);
        }
        line(in);
        return out.toByteArray();
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** A log upload as kept: its error id header and the entries of the zip it posts. */
    private static String upload(IHTTPSession session, byte[] body) throws IOException {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, body.length - start))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        return "log upload eid=" + session.getHeaders().get("eid") + " zip " + String.join(",", names);
    }
}
