/*
 * Plain stand-in for the SDK's native protocol engine liblelink.so. It is NOT the engine: it
 * speaks no cast protocol and publishes nothing on the network. It binds the natives of
 * com.hpplay.sdk.sink.protocol.Bridge, business.dmp.DMPBridge and player.MirrorPlayer (no
 * picture decoding; and no-op natives of AudioEncode, HisiAudioCapture, YuvRender and
 * DecoderGLSurface, whose _native_snapshot hands back a blank frame of the asked size through
 * onCaptureSnapshot and is echoed as "DecoderGLSurface._native_snapshot width=.. height=..")
 * and opens a TCP
 * control socket on 127.0.0.1, through which a test "sender" types the events the real engine
 * would report.
 *
 * _startServer listens on LELINK_CONTROL_PORT (or an ephemeral port), prints
 * "lelink stand-in control port <PORT>" on stdout and, ~200 ms later from its control thread,
 * reports what=201 through Bridge.notify (port = the control port, deviceName/dlnaName/regType
 * from _initServer; a failed listen reports what=204 with extra=errno). _changeDeviceName reports
 * what=201 again with the new name. _stopServer closes the socket and reports what=202.
 * One client at a time; one command per line (UTF-8):
 *
 *   what=<int> key=value key=value ...
 *       builds a new OutParameters, sets what and every key that names an OutParameters field of
 *       type int, String, double, float, boolean (true/1), long or byte[] (the value's bytes), and
 *       calls Bridge.notify(OutParameters). Unknown keys are ignored. Pairs are separated by
 *       spaces, or by '|' when the line contains a '|' (then values may hold spaces).
 *       e.g. what=203 castType=1 mimeType=102 url=http://127.0.0.1/a.mp4 sessionID=s1 urlID=u1
 *       A mirror (castType=2; mimeType=102 video, 101 audio) may also declare width=, height=
 *       and fps= (kept per sessionID), e.g.
 *       what=203 castType=2 mimeType=102 sessionID=m1 urlID=u1 width=1920 height=1080 fps=30
 *       and is stopped by what=103 sessionID=m1 urlID=u1. MirrorPlayer's _create takes the
 *       declared values of its sessionID (args[3]) into its handle; _prepare calls back
 *       onNotifyFromNative(1, 0, 0) (prepared) and (2, width, height) when a size was declared;
 *       _getVideoWidth/_getVideoHeight give the size, _getFps the counters {out, in, decoded,
 *       bytes}, the first three growing by fps per second since _start; the other natives
 *       return 0 (or nothing).
 *   mouse sessionID=<id> x=<x> y=<y> width=<w> height=<h>
 *   mouse-image sessionID=<id> width=<w> height=<h> hex=<image bytes in hex>
 *   mouse-hide sessionID=<id>
 *       a PC mirror's mouse, reported to the MirrorPlayer of that mirror: its position in a
 *       w x h picture (onNotifyMouseFromNative(300, x, y, w, h)), its cursor image
 *       (onMouseImageFromNative(bytes, length, w, h)), hidden (onNotifyFromNative(301, 0, 0)).
 *   pass <passSessionID> <data...>
 *       calls Bridge.notifyPassThroughData(passSessionID, <sender's ip>, data).
 *   info
 *       answers "info deviceName=.. dlnaName=.. regType=.. controlPort=.. port=.. teleControlPort=..".
 *   dmp-device key=value ...              e.g. dmp-device domain=d1 name=NAS
 *   dmp-folder parent=<p> key=value ...   e.g. dmp-folder parent=d1 actionUrl=http://h/c folderId=f1 name=Films
 *   dmp-media parent=<p> key=value ...
 *       describe a media server (keys name DeviceBean fields), or a folder or medium (keys name
 *       FolderBean fields) under parent: a server's domain for its top folders, else the folderId
 *       it lies in. They are kept until the sender disconnects. DMPBridge's natives answer on the
 *       calling thread: _search reports the servers through addDeviceInfo (servers described
 *       later go to the DMPBridge of _start/_search at once), _browseDevice the server's top
 *       folders and _browseFolder(actionUrl, folderId) the folders there, together through
 *       notifyFolder, and _browseMedia(actionUrl, folderId, ..) each medium there through
 *       notifyMedia. _stop ends the search.
 *   dmp-gone <domain>
 *       forgets that server and calls DMPBridge.removeDeviceInfo(domain).
 *   mirror-notify <sessionID> <what> <arg1> <arg2>
 *       calls onNotifyFromNative(what, arg1, arg2) on the MirrorPlayer of that running mirror, as
 *       the engine reports what it measures, e.g. "mirror-notify m1 200 700 350" (info 700: a
 *       network delay of 350 ms), "mirror-notify m1 200 800 120" (info 800: a decode lag of
 *       120 ms), "mirror-notify m1 2 1280 720" (a new video size).
 *   frame <sessionID> [video=N] [audio=N] [size=BYTES]
 *       raw frames of a running mirror: N generated frames of BYTES bytes each to every live
 *       MirrorPlayer handle of that sessionID, through onVideoFrameFromNative (with the declared
 *       width and height) and onAudioFrameFromNative, e.g. frame m1 video=3 audio=1 size=32
 *
 * Each command is answered with "ok" or "error <why>". What the Java side sends down (_start,
 * _pause, _stop, _load, _setDuration, _setCurrentPosition, _setVolume, _setInfo, _complete,
 * _seekStart, _seekComplete, _sendPassThroughData, _changeDeviceName, _changeAuthMode,
 * _changeTeleControlPort, _publishService, _setMaxFps, _setResolution, _setPreemptMode, and
 * DMPBridge's _browseDevice, _browseFolder, _browseMedia, and MirrorPlayer's _create, _prepare,
 * _start, _pause, _stop as "MirrorPlayer._start sessionID=.." etc.) is written to the connected
 * sender as one line, e.g. "_start sessionID=s1 dramaId=0", "_browseFolder actionUrl=.. folderId=f1".
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define VERSION "90012.003"
#define LINE_CAP 65536
#define ANNOUNCE_DELAY_MS 200

static JavaVM *g_vm;
static jclass g_string_cls, g_out_cls;
static jmethodID g_string_init, g_getbytes, g_out_init, g_notify, g_notify_pass;
static jfieldID g_in_name, g_in_dlna, g_in_reg, g_in_port, g_in_tele;
static jstring g_utf8;
static jclass g_dev_cls, g_fold_cls;
static jmethodID g_dev_init, g_fold_init, g_add_device, g_remove_device, g_notify_folder, g_notify_media;
static jfieldID g_dev_domain;

static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;  /* names, ports, bridge, announce */
static pthread_mutex_t g_wmu = PTHREAD_MUTEX_INITIALIZER; /* client fd and writes to it */
static jobject g_bridge;
static char g_name[256], g_dlna[256], g_reg[256];
static int g_in_port_v, g_tele = -1;
static long g_announce_at;

static pthread_t g_thread;
static volatile int g_running, g_stop;
static int g_lfd = -1, g_cfd = -1, g_ctl_port;
static char g_peer[64];

static long now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

/* Writes one line to the connected sender, if any; newlines inside are turned into spaces. */
static void say(const char *fmt, ...)
{
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n < 0) return;
    char *buf = malloc(n + 2);
    if (!buf) return;
    va_start(ap, fmt);
    vsnprintf(buf, n + 1, fmt, ap);
    va_end(ap);
    for (int i = 0; i < n; i++) if (buf[i] == '\n' || buf[i] == '\r') buf[i] = ' ';
    buf[n] = '\n';
    pthread_mutex_lock(&g_wmu);
    for (int off = 0; g_cfd >= 0 && off <= n;) {
        ssize_t w = send(g_cfd, buf + off, n + 1 - off, MSG_NOSIGNAL);
        if (w < 0 && errno == EINTR) continue;
        if (w <= 0) break;
        off += w;
    }
    pthread_mutex_unlock(&g_wmu);
    free(buf);
}

/* Describes and clears a pending Java exception; returns 1 if there was one. */
static int check_exc(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env)) return 0;
    (*env)->ExceptionDescribe(env);
    (*env)->ExceptionClear(env);
    return 1;
}

/* C UTF-8 text to a java.lang.String (via new String(byte[], "UTF-8")). */
static jstring jstr(JNIEnv *env, const char *s)
{
    jsize n = (jsize) strlen(s);
    jbyteArray b = (*env)->NewByteArray(env, n);
    if (!b) { check_exc(env); return NULL; }
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
    jstring r = (*env)->NewObject(env, g_string_cls, g_string_init, b, g_utf8);
    check_exc(env);
    (*env)->DeleteLocalRef(env, b);
    return r;
}

/* java.lang.String to malloc'd UTF-8 text; "" for null. */
static char *cstr(JNIEnv *env, jstring s)
{
    jbyteArray b = s ? (*env)->CallObjectMethod(env, s, g_getbytes, g_utf8) : NULL;
    if (check_exc(env)) b = NULL;
    jsize n = b ? (*env)->GetArrayLength(env, b) : 0;
    char *r = malloc(n + 1);
    if (r && n) (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) r);
    if (r) r[n] = 0;
    if (b) (*env)->DeleteLocalRef(env, b);
    return r ? r : strdup("");
}

/* Copies a String field of obj into buf. */
static void get_str_field(JNIEnv *env, jobject obj, jfieldID f, char *buf, size_t size)
{
    jstring s = (*env)->GetObjectField(env, obj, f);
    char *c = cstr(env, s);
    snprintf(buf, size, "%s", c);
    free(c);
    if (s) (*env)->DeleteLocalRef(env, s);
}

static jobject bridge_ref(JNIEnv *env)
{
    pthread_mutex_lock(&g_mu);
    jobject b = g_bridge ? (*env)->NewLocalRef(env, g_bridge) : NULL;
    pthread_mutex_unlock(&g_mu);
    return b;
}

/*
 * Sets the field named key of o (of class cls) from text, trying the field types in turn. Returns
 * 0 when set, 1 when no such field, -1 when the value does not fit the field's type.
 */
static int set_field_of(JNIEnv *env, jclass cls, jobject o, const char *key, const char *v)
{
    static const char *types[] = {"I", "Ljava/lang/String;", "D", "F", "Z", "J", "[B"};
    for (int t = 0; t < 7; t++) {
        jfieldID f = (*env)->GetFieldID(env, cls, key, types[t]);
        if (!f) { (*env)->ExceptionClear(env); continue; }
        char *end = NULL;
        switch (t) {
        case 0: { long x = strtol(v, &end, 10); if (end == v || *end) return -1;
                  (*env)->SetIntField(env, o, f, (jint) x); break; }
        case 1: { jstring s = jstr(env, v); if (!s) return -1;
                  (*env)->SetObjectField(env, o, f, s); (*env)->DeleteLocalRef(env, s); break; }
        case 2: { double x = strtod(v, &end); if (end == v || *end) return -1;
                  (*env)->SetDoubleField(env, o, f, x); break; }
        case 3: { float x = strtof(v, &end); if (end == v || *end) return -1;
                  (*env)->SetFloatField(env, o, f, x); break; }
        case 4: (*env)->SetBooleanField(env, o, f, !strcmp(v, "true") || !strcmp(v, "1")); break;
        case 5: { long long x = strtoll(v, &end, 10); if (end == v || *end) return -1;
                  (*env)->SetLongField(env, o, f, (jlong) x); break; }
        default: { jsize n = (jsize) strlen(v); jbyteArray b = (*env)->NewByteArray(env, n);
                   if (!b) { check_exc(env); return -1; }
                   (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) v);
                   (*env)->SetObjectField(env, o, f, b); (*env)->DeleteLocalRef(env, b); break; }
        }
        return 0;
    }
    return 1;
}

/* The same for an OutParameters. */
static int set_field(JNIEnv *env, jobject o, const char *key, const char *v)
{
    return set_field_of(env, g_out_cls, o, key, v);
}

/* Calls Bridge.notify(out); returns NULL or the reason it failed. */
static const char *call_notify(JNIEnv *env, jobject out)
{
    jobject b = bridge_ref(env);
    if (!b) return "no bridge (_initServer not called)";
    (*env)->CallVoidMethod(env, b, g_notify, out);
    (*env)->DeleteLocalRef(env, b);
    return check_exc(env) ? "Bridge.notify threw" : NULL;
}

static jobject new_out(JNIEnv *env)
{
    jobject o = (*env)->NewObject(env, g_out_cls, g_out_init);
    if (check_exc(env)) return NULL;
    return o;
}

/* Reports a server event (201 started, 202 stopped, 204 error) with the server's names. */
static void notify_server(JNIEnv *env, int what, int extra)
{
    char name[256], dlna[256], reg[256], num[16];
    if ((*env)->PushLocalFrame(env, 16) < 0) { check_exc(env); return; }
    jobject o = new_out(env);
    if (o) {
        pthread_mutex_lock(&g_mu);
        memcpy(name, g_name, sizeof name);
        memcpy(dlna, g_dlna, sizeof dlna);
        memcpy(reg, g_reg, sizeof reg);
        pthread_mutex_unlock(&g_mu);
        snprintf(num, sizeof num, "%d", what);
        set_field(env, o, "what", num);
        snprintf(num, sizeof num, "%d", g_ctl_port);
        set_field(env, o, "port", num);
        snprintf(num, sizeof num, "%d", extra);
        set_field(env, o, "extra", num);
        set_field(env, o, "deviceName", name);
        set_field(env, o, "dlnaName", dlna);
        set_field(env, o, "regType", reg);
        const char *err = call_notify(env, o);
        if (err) fprintf(stderr, "lelink stand-in: what=%d: %s\n", what, err);
    }
    (*env)->PopLocalFrame(env, NULL);
}

static char *trim(char *s)
{
    while (*s == ' ' || *s == '\t') s++;
    char *e = s + strlen(s);
    while (e > s && (e[-1] == ' ' || e[-1] == '\t' || e[-1] == '\r')) *--e = 0;
    return s;
}

/* Pairs are separated by spaces, or by '|' when the text holds one (then values may hold spaces). */
static const char *pair_sep(const char *s)
{
    return strchr(s, '|') ? "|" : " \t";
}

/*
 * The next key=value pair of a line, strtok_r-style (line on the first call, then NULL): returns
 * the key and sets *val, or returns the token with *val NULL when it has no key=, or NULL at the end.
 */
static char *next_pair(char *line, const char *sep, char **save, char **val)
{
    char *tok;
    while ((tok = strtok_r(line, sep, save)) != NULL && !*(tok = trim(tok))) line = NULL;
    if (!tok) return NULL;
    char *eq = strchr(tok, '=');
    *val = NULL;
    if (!eq || eq == tok) return tok;
    *eq = 0;
    *val = eq + 1;
    return trim(tok);
}

/* ---------------------------------------------------------------- mirror */

#define MIRROR_CAP 8
static pthread_mutex_t g_mmu = PTHREAD_MUTEX_INITIALIZER; /* g_decl, g_mirror */
static jmethodID g_mirror_notify;  /* MirrorPlayer.onNotifyFromNative(int, int, int) */
/* What the sender's mirror lines declared per sessionID: width, height, fps. */
static struct { char sid[128]; int v[3]; } g_decl[MIRROR_CAP];
/* MirrorPlayer handles (slot + 1): the player, its sessionID and sizes, when _start was called. */
static struct { jobject player; char sid[128]; int v[3]; long started; } g_mirror[MIRROR_CAP];

/* Keeps the width/height/fps a mirror line declared (keys it left out keep earlier values). */
static void mirror_declare(const char *sid, const int *v)
{
    if (v[0] < 0 && v[1] < 0 && v[2] < 0) return;
    pthread_mutex_lock(&g_mmu);
    int i, free_slot = -1;
    for (i = 0; i < MIRROR_CAP && strcmp(g_decl[i].sid, sid); i++)
        if (free_slot < 0 && !g_decl[i].sid[0]) free_slot = i;
    if (i == MIRROR_CAP) i = free_slot >= 0 ? free_slot : 0;
    if (strcmp(g_decl[i].sid, sid)) {
        snprintf(g_decl[i].sid, sizeof g_decl[i].sid, "%s", sid);
        memset(g_decl[i].v, 0, sizeof g_decl[i].v);
    }
    for (int k = 0; k < 3; k++) if (v[k] >= 0) g_decl[i].v[k] = v[k];
    pthread_mutex_unlock(&g_mmu);
}

/* "what=.. key=value ..": a new OutParameters for Bridge.notify. */
static const char *cmd_event(JNIEnv *env, char *line)
{
    const char *sep = pair_sep(line);
    static char why[160];
    const char *err = NULL;
    int has_what = 0;
    jobject o = new_out(env);
    if (!o) return "new OutParameters() threw";
    char *save = NULL, *key, *val, sid[128] = "";
    int mirror = 0, dims[3] = {-1, -1, -1};
    for (char *s = line; !err && (key = next_pair(s, sep, &save, &val)) != NULL; s = NULL) {
        if (!val) {
            snprintf(why, sizeof why, "expected key=value, got '%.100s'", key);
            err = why;
            break;
        }
        if (!strcmp(key, "what")) has_what = 1;
        if (!strcmp(key, "sessionID")) snprintf(sid, sizeof sid, "%s", val);
        if (!strcmp(key, "castType")) mirror = atoi(val) == 2;
        if (!strcmp(key, "width")) dims[0] = atoi(val);
        if (!strcmp(key, "height")) dims[1] = atoi(val);
        if (!strcmp(key, "fps")) dims[2] = atoi(val);
        if (set_field(env, o, key, val) < 0) {
            snprintf(why, sizeof why, "bad value for %.100s", key);
            err = why;
        }
    }
    if (!err && !has_what) err = "missing what=";
    if (!err && mirror) mirror_declare(sid, dims);
    if (!err) err = call_notify(env, o);
    (*env)->DeleteLocalRef(env, o);
    return err;
}

/*
 * A PC mirror's mouse, for the MirrorPlayer of sessionID:
 * "mouse sessionID=.. x=.. y=.. width=.. height=.." calls onNotifyMouseFromNative(300, x, y, width,
 * height) (width/height: the size of the sender's picture the position is in);
 * "mouse-image sessionID=.. width=.. height=.. hex=<image bytes in hex>" calls
 * onMouseImageFromNative(bytes, length, width, height); "mouse-hide sessionID=.." calls
 * onNotifyFromNative(301, 0, 0).
 */
static void mirror_notify(JNIEnv *env, jobject player, int what, int arg1, int arg2);

/* A local reference to the first live MirrorPlayer of the sessionID, or NULL. */
static jobject mirror_player(JNIEnv *env, const char *sid)
{
    jobject player = NULL;
    pthread_mutex_lock(&g_mmu);
    for (int i = 0; i < MIRROR_CAP && !player; i++)
        if (g_mirror[i].player && !strcmp(g_mirror[i].sid, sid))
            player = (*env)->NewLocalRef(env, g_mirror[i].player);
    pthread_mutex_unlock(&g_mmu);
    return player;
}

static const char *cmd_mouse(JNIEnv *env, char *line)
{
    char *rest = strpbrk(line, " \t");
    if (rest) *rest++ = 0;
    char *save = NULL, *key, *val, sid[128] = "", *hex = "";
    int v[4] = {0, 0, 0, 0};
    static const char *keys[] = {"x", "y", "width", "height"};
    for (char *s = rest; rest && (key = next_pair(s, " \t", &save, &val)) != NULL; s = NULL) {
        if (!val) return "expected key=value";
        if (!strcmp(key, "sessionID")) snprintf(sid, sizeof sid, "%s", val);
        if (!strcmp(key, "hex")) hex = val;
        for (int k = 0; k < 4; k++) if (!strcmp(key, keys[k])) v[k] = atoi(val);
    }
    jobject player = mirror_player(env, sid);
    if (!player) return "no MirrorPlayer for that sessionID";
    jclass c = (*env)->GetObjectClass(env, player);
    if (!strcmp(line, "mouse")) {
        jmethodID m = (*env)->GetMethodID(env, c, "onNotifyMouseFromNative", "(IIIII)V");
        if (m) (*env)->CallVoidMethod(env, player, m, 300, v[0], v[1], v[2], v[3]);
    } else if (!strcmp(line, "mouse-image")) {
        jsize n = (jsize) strlen(hex) / 2;
        jbyteArray b = (*env)->NewByteArray(env, n);
        for (jsize i = 0; b && i < n; i++) {
            unsigned int x = 0;
            sscanf(hex + 2 * i, "%2x", &x);
            jbyte y = (jbyte) x;
            (*env)->SetByteArrayRegion(env, b, i, 1, &y);
        }
        jmethodID m = (*env)->GetMethodID(env, c, "onMouseImageFromNative", "([BIII)V");
        if (m && b) (*env)->CallVoidMethod(env, player, m, b, n, v[2], v[3]);
    } else if (!strcmp(line, "mouse-hide")) {
        mirror_notify(env, player, 301, 0, 0);
    } else {
        return "unknown mouse command";
    }
    return check_exc(env) ? "the mouse callback threw" : NULL;
}

/* "pass <passSessionID> <data...>": Bridge.notifyPassThroughData. */
static const char *cmd_pass(JNIEnv *env, char *rest)
{
    rest = trim(rest);
    char *sp = strpbrk(rest, " \t");
    if (!*rest || !sp) return "usage: pass <passSessionID> <data>";
    *sp = 0;
    char *data = trim(sp + 1);
    if (!*data) return "usage: pass <passSessionID> <data>";
    jobject b = bridge_ref(env);
    if (!b) return "no bridge (_initServer not called)";
    jstring sid = jstr(env, rest), ip = jstr(env, g_peer), d = jstr(env, data);
    const char *err = NULL;
    if (!sid || !ip || !d) {
        err = "string conversion failed";
    } else {
        (*env)->CallVoidMethod(env, b, g_notify_pass, sid, ip, d);
        if (check_exc(env)) err = "Bridge.notifyPassThroughData threw";
    }
    (*env)->DeleteLocalRef(env, sid);
    (*env)->DeleteLocalRef(env, ip);
    (*env)->DeleteLocalRef(env, d);
    (*env)->DeleteLocalRef(env, b);
    return err;
}

/* ---------------------------------------------------------------- DMP (media servers) */

/*
 * What the sender described with dmp-... lines, each kept as its key=value text: media servers,
 * and folders and media under a parent (a server's domain for its top folders, else a folderId).
 */
enum { DMP_DEVICE, DMP_FOLDER, DMP_MEDIA };
#define DMP_CAP 256
static pthread_mutex_t g_dmu = PTHREAD_MUTEX_INITIALIZER; /* the items, g_dmp, g_dmp_searching */
static struct { int kind; char *pairs; } g_dmp_items[DMP_CAP];
static int g_dmp_count;
static jobject g_dmp;        /* the DMPBridge of _start (or _search), until _stop */
static int g_dmp_searching;  /* _search was called: devices described later are reported at once */

/* Copies the value of key in pairs into buf; returns 1 if found. */
static int pair_value(const char *pairs, const char *key, char *buf, size_t size)
{
    char *copy = strdup(pairs), *save = NULL, *k, *v;
    int found = 0;
    for (char *s = copy; copy && !found && (k = next_pair(s, pair_sep(pairs), &save, &v)) != NULL; s = NULL)
        if (v && !strcmp(k, key)) found = snprintf(buf, size, "%s", v) >= 0;
    free(copy);
    return found;
}

/* strdup's the text of the items of kind whose parent (and actionUrl, when url is given) match. */
static int dmp_collect(int kind, const char *parent, const char *url, char **out, int cap)
{
    char v[1024];
    int n = 0;
    pthread_mutex_lock(&g_dmu);
    for (int i = 0; i < g_dmp_count && n < cap; i++) {
        const char *p = g_dmp_items[i].pairs;
        if (g_dmp_items[i].kind != kind) continue;
        if (parent && (!pair_value(p, "parent", v, sizeof v) || strcmp(v, parent))) continue;
        if (url && (!pair_value(p, "actionUrl", v, sizeof v) || strcmp(v, url))) continue;
        if ((out[n] = strdup(p)) != NULL) n++;
    }
    pthread_mutex_unlock(&g_dmu);
    return n;
}

/* A new DeviceBean or FolderBean with the fields the pairs name (other keys are ignored). */
static jobject new_bean(JNIEnv *env, jclass cls, jmethodID init, const char *pairs)
{
    jobject o = (*env)->NewObject(env, cls, init);
    if (check_exc(env)) return NULL;
    char *copy = strdup(pairs), *save = NULL, *k, *v;
    for (char *s = copy; copy && (k = next_pair(s, pair_sep(pairs), &save, &v)) != NULL; s = NULL)
        if (v) set_field_of(env, cls, o, k, v);
    free(copy);
    return o;
}

static jobject dmp_ref(JNIEnv *env)
{
    pthread_mutex_lock(&g_dmu);
    jobject b = g_dmp ? (*env)->NewLocalRef(env, g_dmp) : NULL;
    pthread_mutex_unlock(&g_dmu);
    return b;
}

/* DMPBridge.addDeviceInfo(new DeviceBean) for one described server. */
static void dmp_add_device(JNIEnv *env, jobject dmp, const char *pairs)
{
    if ((*env)->PushLocalFrame(env, 16) < 0) { check_exc(env); return; }
    jobject d = new_bean(env, g_dev_cls, g_dev_init, pairs);
    if (d) (*env)->CallVoidMethod(env, dmp, g_add_device, d);
    check_exc(env);
    (*env)->PopLocalFrame(env, NULL);
}

/* Reports every described server through addDeviceInfo. */
static void dmp_report_devices(JNIEnv *env, jobject dmp)
{
    char *items[DMP_CAP];
    int n = dmp_collect(DMP_DEVICE, NULL, NULL, items, DMP_CAP);
    for (int i = 0; i < n; i++) {
        dmp_add_device(env, dmp, items[i]);
        free(items[i]);
    }
}

/* Reports the folders under parent together through notifyFolder(FolderBean[]). */
static void dmp_report_folders(JNIEnv *env, jobject dmp, const char *parent, const char *url)
{
    char *items[DMP_CAP];
    int n = dmp_collect(DMP_FOLDER, parent, url, items, DMP_CAP);
    if ((*env)->PushLocalFrame(env, n + 16) < 0) {
        check_exc(env);
    } else {
        jobjectArray a = (*env)->NewObjectArray(env, n, g_fold_cls, NULL);
        for (int i = 0; a && i < n; i++) {
            jobject f = new_bean(env, g_fold_cls, g_fold_init, items[i]);
            if (f) (*env)->SetObjectArrayElement(env, a, i, f);
        }
        if (a) (*env)->CallVoidMethod(env, dmp, g_notify_folder, a);
        check_exc(env);
        (*env)->PopLocalFrame(env, NULL);
    }
    for (int i = 0; i < n; i++) free(items[i]);
}

/* Reports the media under parent one by one through notifyMedia(FolderBean). */
static void dmp_report_media(JNIEnv *env, jobject dmp, const char *parent, const char *url)
{
    char *items[DMP_CAP];
    int n = dmp_collect(DMP_MEDIA, parent, url, items, DMP_CAP);
    for (int i = 0; i < n; i++) {
        if ((*env)->PushLocalFrame(env, 16) < 0) {
            check_exc(env);
        } else {
            jobject m = new_bean(env, g_fold_cls, g_fold_init, items[i]);
            if (m) (*env)->CallVoidMethod(env, dmp, g_notify_media, m);
            check_exc(env);
            (*env)->PopLocalFrame(env, NULL);
        }
        free(items[i]);
    }
}

/*
 * "dmp-device|dmp-folder|dmp-media key=value ..." keeps the item (a device found while a search
 * runs is reported at once); "dmp-gone <domain>" forgets the device and reports removeDeviceInfo.
 */
static const char *cmd_dmp(JNIEnv *env, char *line)
{
    static const char *kinds[] = {"dmp-device", "dmp-folder", "dmp-media"};
    int bar = strchr(line, '|') != NULL;
    char *rest = strpbrk(line, bar ? " \t|" : " \t");
    if (!rest) return "usage: dmp-device|dmp-folder|dmp-media key=value ..., or dmp-gone <domain>";
    *rest = 0;
    rest = trim(rest + 1);
    if (!strcmp(line, "dmp-gone")) {
        char v[1024];
        pthread_mutex_lock(&g_dmu);
        for (int i = 0; i < g_dmp_count; i++) {
            if (g_dmp_items[i].kind != DMP_DEVICE || !pair_value(g_dmp_items[i].pairs, "domain", v, sizeof v)
                    || strcmp(v, rest)) continue;
            free(g_dmp_items[i].pairs);
            memmove(&g_dmp_items[i], &g_dmp_items[i + 1], (g_dmp_count - i - 1) * sizeof g_dmp_items[0]);
            g_dmp_count--;
            i--;
        }
        pthread_mutex_unlock(&g_dmu);
        jobject dmp = dmp_ref(env);
        jstring domain = dmp ? jstr(env, rest) : NULL;
        if (domain) (*env)->CallVoidMethod(env, dmp, g_remove_device, domain);
        if (check_exc(env)) return "DMPBridge.removeDeviceInfo threw";
        return NULL;
    }
    int kind = -1;
    for (int k = 0; k < 3; k++) if (!strcmp(line, kinds[k])) kind = k;
    if (kind < 0) return "unknown dmp- command";
    /* Kept with a leading '|' when the line used '|', so that its pairs split the same way later. */
    char *item = malloc(strlen(rest) + 2), *save = NULL, *k, *v;
    if (!item) return "out of memory";
    sprintf(item, "%s%s", bar ? "|" : "", rest);
    for (char *s = rest; (k = next_pair(s, bar ? "|" : " \t", &save, &v)) != NULL; s = NULL)
        if (!v) { free(item); return "expected key=value pairs"; }
    pthread_mutex_lock(&g_dmu);
    int kept = g_dmp_count < DMP_CAP;
    if (kept) {
        g_dmp_items[g_dmp_count].kind = kind;
        g_dmp_items[g_dmp_count++].pairs = item;
    }
    int report = kept && kind == DMP_DEVICE && g_dmp_searching;
    pthread_mutex_unlock(&g_dmu);
    if (!kept) { free(item); return "too many dmp items"; }
    /* Only this (control) thread changes the items, so item stays valid here. */
    jobject dmp = report ? dmp_ref(env) : NULL;
    if (dmp) dmp_add_device(env, dmp, item);
    return NULL;
}

static const char *cmd_mirror_notify(JNIEnv *env, char *rest);

/*
 * "frame <sessionID> [video=N] [audio=N] [size=BYTES]": the raw frames a mirror's sender declares
 * (plain generated bytes, no codec). Each live MirrorPlayer handle of that sessionID gets N calls of
 * onVideoFrameFromNative(data, size, pts, width, height) (the declared size; pts in ms at the
 * declared fps, 30 if none) and N of onAudioFrameFromNative(data, size, pts). Byte k of frame i is
 * (i + k) & 0xff. Defaults: video=1 audio=0 size=16.
 */
static const char *cmd_frame(JNIEnv *env, char *rest)
{
    char *save = NULL, *key, *val, *sid = strtok_r(rest, " \t", &save);
    int video = 1, audio = 0, size = 16, sent = 0;
    if (!sid) return "frame needs a sessionID";
    while ((key = strtok_r(NULL, " \t", &save)) != NULL) {
        if (!(val = strchr(key, '='))) return "expected key=value";
        *val++ = 0;
        if (!strcmp(key, "video")) video = atoi(val);
        else if (!strcmp(key, "audio")) audio = atoi(val);
        else if (!strcmp(key, "size")) size = atoi(val);
    }
    if (size <= 0 || size > LINE_CAP) return "bad size";
    for (int slot = 0; slot < MIRROR_CAP; slot++) {
        jobject player = NULL;
        int v[3];
        pthread_mutex_lock(&g_mmu);
        if (g_mirror[slot].player && !strcmp(g_mirror[slot].sid, sid)) {
            player = (*env)->NewLocalRef(env, g_mirror[slot].player);
            memcpy(v, g_mirror[slot].v, sizeof v);
        }
        pthread_mutex_unlock(&g_mmu);
        if (!player) continue;
        jclass cls = (*env)->GetObjectClass(env, player);
        jmethodID on_video = (*env)->GetMethodID(env, cls, "onVideoFrameFromNative", "([BIJII)V");
        jmethodID on_audio = on_video ? (*env)->GetMethodID(env, cls, "onAudioFrameFromNative", "([BIJ)V") : NULL;
        if (check_exc(env) || !on_audio) return "MirrorPlayer has no frame callbacks";
        jbyte *bytes = malloc(size);
        for (int i = 0; bytes && i < video + audio; i++) {
            for (int k = 0; k < size; k++) bytes[k] = (jbyte) ((i + k) & 0xff);
            jbyteArray data = (*env)->NewByteArray(env, size);
            if (!data) break;
            (*env)->SetByteArrayRegion(env, data, 0, size, bytes);
            jlong pts = (jlong) (i < video ? i : i - video) * 1000 / (v[2] > 0 ? v[2] : 30);
            if (i < video)
                (*env)->CallVoidMethod(env, player, on_video, data, size, pts, v[0], v[1]);
            else
                (*env)->CallVoidMethod(env, player, on_audio, data, size, pts);
            check_exc(env);
            (*env)->DeleteLocalRef(env, data);
        }
        free(bytes);
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, player);
        sent++;
    }
    return sent ? NULL : "no mirror player for that sessionID";
}

static void handle_line(JNIEnv *env, char *line)
{
    line = trim(line);
    if (!*line) return;
    if (!strcmp(line, "info")) {
        char name[256], dlna[256], reg[256];
        pthread_mutex_lock(&g_mu);
        memcpy(name, g_name, sizeof name);
        memcpy(dlna, g_dlna, sizeof dlna);
        memcpy(reg, g_reg, sizeof reg);
        int port = g_in_port_v, tele = g_tele;
        pthread_mutex_unlock(&g_mu);
        say("info deviceName=%s dlnaName=%s regType=%s controlPort=%d port=%d teleControlPort=%d",
            name, dlna, reg, g_ctl_port, port, tele);
        return;
    }
    if ((*env)->PushLocalFrame(env, 32) < 0) { check_exc(env); say("error out of memory"); return; }
    const char *err;
    if (!strncmp(line, "pass", 4) && (line[4] == ' ' || line[4] == '\t' || !line[4]))
        err = cmd_pass(env, line + 4);
    else if (!strncmp(line, "mouse", 5))
        err = cmd_mouse(env, line);
    else if (!strncmp(line, "dmp-", 4))
        err = cmd_dmp(env, line);
    else if (!strncmp(line, "mirror-notify ", 14))
        err = cmd_mirror_notify(env, line + 14);
    else if (!strncmp(line, "frame ", 6))
        err = cmd_frame(env, line + 6);
    else
        err = cmd_event(env, line);
    (*env)->PopLocalFrame(env, NULL);
    if (err) say("error %s", err);
    else say("ok");
}

/* The sender goes, and with it the media servers, folders and media it described. */
static void drop_client(void)
{
    pthread_mutex_lock(&g_wmu);
    if (g_cfd >= 0) close(g_cfd);
    g_cfd = -1;
    pthread_mutex_unlock(&g_wmu);
    pthread_mutex_lock(&g_dmu);
    while (g_dmp_count > 0) free(g_dmp_items[--g_dmp_count].pairs);
    pthread_mutex_unlock(&g_dmu);
}

/* Control thread: accepts one sender at a time, runs its lines, sends delayed server events. */
static void *serve(void *arg)
{
    (void) arg;
    JNIEnv *env;
    JavaVMAttachArgs aa = {JNI_VERSION_1_6, "lelink-standin", NULL};
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, &aa) != JNI_OK) {
        fprintf(stderr, "lelink stand-in: AttachCurrentThread failed\n");
        close(g_lfd);
        g_lfd = -1;
        g_running = 0;
        return NULL;
    }
    char *buf = malloc(LINE_CAP);
    size_t len = 0;
    while (buf && !g_stop) {
        struct pollfd p[2] = {{g_lfd, POLLIN, 0}, {g_cfd, POLLIN, 0}};
        int n = poll(p, 2, 100);
        pthread_mutex_lock(&g_mu);
        int due = g_announce_at && now_ms() >= g_announce_at;
        if (due) g_announce_at = 0;
        pthread_mutex_unlock(&g_mu);
        if (due) notify_server(env, 201, -1);
        if (n <= 0) continue;
        if (p[0].revents & POLLIN) {
            struct sockaddr_in sa;
            socklen_t sl = sizeof sa;
            int fd = accept(g_lfd, (struct sockaddr *) &sa, &sl);
            if (fd >= 0 && g_cfd >= 0) {
                send(fd, "error busy\n", 11, MSG_NOSIGNAL);
                close(fd);
            } else if (fd >= 0) {
                inet_ntop(AF_INET, &sa.sin_addr, g_peer, sizeof g_peer);
                pthread_mutex_lock(&g_wmu);
                g_cfd = fd;
                pthread_mutex_unlock(&g_wmu);
                len = 0;
            }
        }
        if (g_cfd < 0 || !(p[1].revents & (POLLIN | POLLHUP | POLLERR))) continue;
        ssize_t r = recv(g_cfd, buf + len, LINE_CAP - 1 - len, 0);
        if (r < 0 && errno == EINTR) continue;
        if (r <= 0) { drop_client(); continue; }
        len += r;
        char *nl;
        while ((nl = memchr(buf, '\n', len)) != NULL) {
            *nl = 0;
            handle_line(env, buf);
            len -= nl + 1 - buf;
            memmove(buf, nl + 1, len);
        }
        if (len == LINE_CAP - 1) {
            say("error line too long");
            len = 0;
        }
    }
    free(buf);
    drop_client();
    close(g_lfd);
    g_lfd = -1;
    g_running = 0;
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

/* ---------------------------------------------------------------- Bridge natives */

static void keep_bridge(JNIEnv *env, jobject thiz, int replace)
{
    pthread_mutex_lock(&g_mu);
    if (g_bridge && replace) {
        (*env)->DeleteGlobalRef(env, g_bridge);
        g_bridge = NULL;
    }
    if (!g_bridge) g_bridge = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_unlock(&g_mu);
}

static jint JNICALL n_initServer(JNIEnv *env, jobject thiz, jobject in)
{
    keep_bridge(env, thiz, 1);
    if (!in) return -1;
    char name[256], dlna[256], reg[256];
    get_str_field(env, in, g_in_name, name, sizeof name);
    get_str_field(env, in, g_in_dlna, dlna, sizeof dlna);
    get_str_field(env, in, g_in_reg, reg, sizeof reg);
    pthread_mutex_lock(&g_mu);
    memcpy(g_name, name, sizeof name);
    memcpy(g_dlna, dlna, sizeof dlna);
    memcpy(g_reg, reg, sizeof reg);
    g_in_port_v = (*env)->GetIntField(env, in, g_in_port);
    g_tele = (*env)->GetIntField(env, in, g_in_tele);
    pthread_mutex_unlock(&g_mu);
    return 0;
}

/* The started event goes out a little later from the control thread, as a real engine's would. */
static void schedule_announce(void)
{
    pthread_mutex_lock(&g_mu);
    g_announce_at = now_ms() + ANNOUNCE_DELAY_MS;
    pthread_mutex_unlock(&g_mu);
}

static jint JNICALL n_startServer(JNIEnv *env, jobject thiz)
{
    keep_bridge(env, thiz, 0);
    if (g_running) {
        schedule_announce();
        return 0;
    }
    const char *ev = getenv("LELINK_CONTROL_PORT");
    struct sockaddr_in sa;
    memset(&sa, 0, sizeof sa);
    sa.sin_family = AF_INET;
    sa.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    sa.sin_port = htons((unsigned short) (ev ? atoi(ev) : 0));
    socklen_t sl = sizeof sa;
    int one = 1, fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0 || setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one) < 0
            || bind(fd, (struct sockaddr *) &sa, sizeof sa) < 0 || listen(fd, 4) < 0
            || getsockname(fd, (struct sockaddr *) &sa, &sl) < 0) {
        int e = errno;
        perror("lelink stand-in: control socket");
        if (fd >= 0) close(fd);
        notify_server(env, 204, e);
        return -1;
    }
    g_lfd = fd;
    g_ctl_port = ntohs(sa.sin_port);
    printf("lelink stand-in control port %d\n", g_ctl_port);
    fflush(stdout);
    g_stop = 0;
    g_running = 1;
    schedule_announce();
    if (pthread_create(&g_thread, NULL, serve, NULL) != 0) {
        close(g_lfd);
        g_lfd = -1;
        g_running = 0;
        notify_server(env, 204, -1);
        return -1;
    }
    return 0;
}

static jint JNICALL n_stopServer(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    if (g_running) {
        g_stop = 1;
        if (pthread_equal(pthread_self(), g_thread)) pthread_detach(g_thread);
        else pthread_join(g_thread, NULL);
    }
    pthread_mutex_lock(&g_mu);
    g_announce_at = 0;
    pthread_mutex_unlock(&g_mu);
    notify_server(env, 202, -1);
    return 0;
}

static jint JNICALL n_publishService(JNIEnv *env, jobject thiz, jobject in)
{
    (void) thiz;
    if (!in) return -1;
    char name[256], reg[256];
    get_str_field(env, in, g_in_name, name, sizeof name);
    get_str_field(env, in, g_in_reg, reg, sizeof reg);
    say("_publishService deviceName=%s regType=%s port=%d", name, reg,
        (*env)->GetIntField(env, in, g_in_port));
    return 0;
}

/* Keeps the name and, like a re-publish, reports what=201 again with it. */
static jint JNICALL n_changeDeviceName(JNIEnv *env, jobject thiz, jstring name)
{
    (void) thiz;
    char *a = cstr(env, name);
    pthread_mutex_lock(&g_mu);
    snprintf(g_name, sizeof g_name, "%s", a);
    pthread_mutex_unlock(&g_mu);
    say("_changeDeviceName deviceName=%s", a);
    free(a);
    if (g_running) schedule_announce();
    return 0;
}

static jint JNICALL n_changeAuthMode(JNIEnv *env, jobject thiz, jint mode, jstring pwd)
{
    (void) thiz;
    char *a = cstr(env, pwd);
    say("_changeAuthMode mode=%d pwd=%s", mode, a);
    free(a);
    return 0;
}

static jint JNICALL n_changeTeleControlPort(JNIEnv *env, jobject thiz, jint port)
{
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_mu);
    g_tele = port;
    pthread_mutex_unlock(&g_mu);
    say("_changeTeleControlPort port=%d", port);
    return 0;
}

#define INT1(fn, fmt) \
static jint JNICALL n##fn(JNIEnv *env, jobject thiz, jint a) \
{ (void) env; (void) thiz; say(#fn " " fmt, a); return 0; }
INT1(_setMaxFps, "fps=%d")
INT1(_setPreemptMode, "mode=%d")

static jint JNICALL n_setResolution(JNIEnv *env, jobject thiz, jint w, jint h)
{
    (void) env; (void) thiz;
    say("_setResolution width=%d height=%d", w, h);
    return 0;
}

/* (String sessionID, String s) natives. */
#define SID_STR(fn, key) \
static jint JNICALL n##fn(JNIEnv *env, jobject thiz, jstring sid, jstring s) \
{ (void) thiz; char *a = cstr(env, sid), *b = cstr(env, s); \
  say(#fn " sessionID=%s " key "=%s", a, b); free(a); free(b); return 0; }
SID_STR(_start, "dramaId")
SID_STR(_pause, "dramaId")

/* (String sessionID, int v) natives. */
#define SID_INT(fn, key) \
static jint JNICALL n##fn(JNIEnv *env, jobject thiz, jstring sid, jint v) \
{ (void) thiz; char *a = cstr(env, sid); say(#fn " sessionID=%s " key "=%d", a, v); \
  free(a); return 0; }
SID_INT(_setDuration, "duration")
SID_INT(_setCurrentPosition, "position")
SID_INT(_complete, "type")
SID_INT(_seekStart, "position")
SID_INT(_seekComplete, "position")

/* (String sessionID, int v1, int v2) natives. */
#define SID_INT2(fn, k1, k2) \
static jint JNICALL n##fn(JNIEnv *env, jobject thiz, jstring sid, jint v1, jint v2) \
{ (void) thiz; char *a = cstr(env, sid); \
  say(#fn " sessionID=%s " k1 "=%d " k2 "=%d", a, v1, v2); free(a); return 0; }
SID_INT2(_setVolume, "volumeMax", "volume")
SID_INT2(_setInfo, "what", "extra")

static jint JNICALL n_load(JNIEnv *env, jobject thiz, jstring sid)
{
    (void) thiz;
    char *a = cstr(env, sid);
    say("_load sessionID=%s", a);
    free(a);
    return 0;
}

static jint JNICALL n_stop(JNIEnv *env, jobject thiz, jstring sid, jint type, jstring drama)
{
    (void) thiz;
    char *a = cstr(env, sid), *b = cstr(env, drama);
    say("_stop sessionID=%s type=%d dramaId=%s", a, type, b);
    free(a);
    free(b);
    return 0;
}

/* The message goes last, so it may hold spaces. */
static jint JNICALL n_sendPassThroughData(JNIEnv *env, jobject thiz, jstring sid, jstring msg, jint len)
{
    (void) thiz;
    char *a = cstr(env, sid), *b = cstr(env, msg);
    say("_sendPassThroughData passSessionID=%s len=%d msg=%s", a, len, b);
    free(a);
    free(b);
    return 0;
}

static jobjectArray JNICALL n_getBroadcastIpList(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    return (*env)->NewObjectArray(env, 0, g_string_cls, NULL);
}

/*
 * One do-nothing function per return type, bound to natives of any parameter list: the extra
 * arguments are simply not read (callers clean up their own arguments on the Linux ABIs).
 */
static void JNICALL nop_v(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; }
static jint JNICALL nop_i(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
static jlong JNICALL nop_j(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
static jboolean JNICALL nop_z(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return JNI_FALSE; }

static jstring JNICALL n_getLelinkSoInfo(JNIEnv *env, jobject thiz, jint type)
{
    (void) thiz;
    return jstr(env, type == 0 ? VERSION : "");
}

static jstring JNICALL n_getPublishInfo(JNIEnv *env, jobject thiz, jint type)
{
    (void) thiz; (void) type;
    return jstr(env, "");
}

#define S "Ljava/lang/String;"
#define INP "(Lcom/hpplay/sdk/sink/protocol/InParameters;)I"
static const JNINativeMethod bridge_methods[] = {
    {"_initServer", INP, (void *) n_initServer},
    {"_startServer", "()I", (void *) n_startServer},
    {"_stopServer", "()I", (void *) n_stopServer},
    {"_publishService", INP, (void *) n_publishService},
    {"_changeDeviceName", "(" S ")I", (void *) n_changeDeviceName},
    {"_changeAuthMode", "(I" S ")I", (void *) n_changeAuthMode},
    {"_changeTeleControlPort", "(I)I", (void *) n_changeTeleControlPort},
    {"_setMaxFps", "(I)I", (void *) n_setMaxFps},
    {"_setResolution", "(II)I", (void *) n_setResolution},
    {"_start", "(" S S ")I", (void *) n_start},
    {"_load", "(" S ")I", (void *) n_load},
    {"_pause", "(" S S ")I", (void *) n_pause},
    {"_stop", "(" S "I" S ")I", (void *) n_stop},
    {"_setDuration", "(" S "I)I", (void *) n_setDuration},
    {"_setCurrentPosition", "(" S "I)I", (void *) n_setCurrentPosition},
    {"_setVolume", "(" S "II)I", (void *) n_setVolume},
    {"_setInfo", "(" S "II)I", (void *) n_setInfo},
    {"_getBroadcastIpList", "()[" S, (void *) n_getBroadcastIpList},
    {"_addBroadcastIp", "(" S ")I", (void *) nop_i},
    {"_removeBroadcastIp", "(" S ")I", (void *) nop_i},
    {"_clearBroadcastIp", "()I", (void *) nop_i},
    {"_getLelinkSoInfo", "(I)" S, (void *) n_getLelinkSoInfo},
    {"_finalize", "()V", (void *) nop_v},
    {"_complete", "(" S "I)I", (void *) n_complete},
    {"_seekStart", "(" S "I)I", (void *) n_seekStart},
    {"_seekComplete", "(" S "I)I", (void *) n_seekComplete},
    {"_sendPassThroughData", "(" S S "I)I", (void *) n_sendPassThroughData},
    {"_setPreemptMode", "(I)I", (void *) n_setPreemptMode},
    {"_getPublishInfo", "(I)" S, (void *) n_getPublishInfo},
    {"_setHisiDonglePlayerMode", "(I)V", (void *) nop_v},
};

/* ---------------------------------------------------------------- DMPBridge natives */

/* Keeps the DMPBridge the engine reports to (replacing an earlier one, or only if none is kept). */
static void keep_dmp(JNIEnv *env, jobject thiz, int replace)
{
    pthread_mutex_lock(&g_dmu);
    if (g_dmp && replace) {
        (*env)->DeleteGlobalRef(env, g_dmp);
        g_dmp = NULL;
    }
    if (!g_dmp) g_dmp = (*env)->NewGlobalRef(env, thiz);
    pthread_mutex_unlock(&g_dmu);
}

/* The beans are what a real engine takes its classes from; the stand-in cached them at load. */
static void JNICALL n_dmpStart(JNIEnv *env, jobject thiz, jobject dev, jobject folder)
{
    (void) dev; (void) folder;
    keep_dmp(env, thiz, 1);
    pthread_mutex_lock(&g_dmu);
    g_dmp_searching = 0;
    pthread_mutex_unlock(&g_dmu);
}

static void JNICALL n_dmpStop(JNIEnv *env, jobject thiz)
{
    (void) thiz;
    pthread_mutex_lock(&g_dmu);
    if (g_dmp) (*env)->DeleteGlobalRef(env, g_dmp);
    g_dmp = NULL;
    g_dmp_searching = 0;
    pthread_mutex_unlock(&g_dmu);
}

/* Reports the servers described so far; later ones are reported as they are described. */
static void JNICALL n_dmpSearch(JNIEnv *env, jobject thiz)
{
    keep_dmp(env, thiz, 0);
    pthread_mutex_lock(&g_dmu);
    g_dmp_searching = 1;
    pthread_mutex_unlock(&g_dmu);
    dmp_report_devices(env, thiz);
}

/* Reports the server's top folders (parent=<its domain>). */
static void JNICALL n_browseDevice(JNIEnv *env, jobject thiz, jobject dev)
{
    char domain[1024] = "";
    if (dev) get_str_field(env, dev, g_dev_domain, domain, sizeof domain);
    say("_browseDevice domain=%s", domain);
    dmp_report_folders(env, thiz, domain, NULL);
}

/* Reports the folders in folderId of the server at ctrlUrl. */
static void JNICALL n_browseFolder(JNIEnv *env, jobject thiz, jstring url, jstring id)
{
    char *a = cstr(env, url), *b = cstr(env, id);
    say("_browseFolder actionUrl=%s folderId=%s", a, b);
    dmp_report_folders(env, thiz, b, a);
    free(a);
    free(b);
}

/* Reports the media in folderId of the server at ctrlUrl, one notifyMedia each. */
static void JNICALL n_browseMedia(JNIEnv *env, jobject thiz, jstring url, jstring id, jobject m)
{
    (void) m;
    char *a = cstr(env, url), *b = cstr(env, id);
    say("_browseMedia actionUrl=%s folderId=%s", a, b);
    dmp_report_media(env, thiz, b, a);
    free(a);
    free(b);
}

#define DEV "Lcom/hpplay/sdk/sink/dmp/DeviceBean;"
#define FOLD "Lcom/hpplay/sdk/sink/dmp/FolderBean;"
static const JNINativeMethod dmp_methods[] = {
    {"_start", "(" DEV FOLD ")V", (void *) n_dmpStart},
    {"_stop", "()V", (void *) n_dmpStop},
    {"_search", "()V", (void *) n_dmpSearch},
    {"_browseDevice", "(" DEV ")V", (void *) n_browseDevice},
    {"_browseFolder", "(" S S ")V", (void *) n_browseFolder},
    {"_browseMedia", "(" S S FOLD ")V", (void *) n_browseMedia},
};

/* ------------------------------------------------ no-op natives of the other classes */

/* ------------------------------------------------------------ MirrorPlayer natives */

/* The slot of a live handle, or -1 (0 after _stop, or unknown); call with g_mmu held. */
static int mirror_slot(jlong ctx)
{
    return ctx > 0 && ctx <= MIRROR_CAP && g_mirror[ctx - 1].player ? (int) ctx - 1 : -1;
}

/* _create(Object[] args): args[3] is the sessionID; its declared sizes and fps go with the handle. */
static jlong JNICALL m_create(JNIEnv *env, jobject thiz, jobjectArray args)
{
    jstring s = args && (*env)->GetArrayLength(env, args) > 3
            ? (*env)->GetObjectArrayElement(env, args, 3) : NULL;
    if (check_exc(env)) s = NULL;
    char *sid = cstr(env, s);
    if (s) (*env)->DeleteLocalRef(env, s);
    jobject player = (*env)->NewGlobalRef(env, thiz);
    int slot = -1, v[3] = {0, 0, 0};
    pthread_mutex_lock(&g_mmu);
    for (int i = 0; i < MIRROR_CAP; i++) {
        if (slot < 0 && !g_mirror[i].player) slot = i;
        if (g_decl[i].sid[0] && !strcmp(g_decl[i].sid, sid)) memcpy(v, g_decl[i].v, sizeof v);
    }
    if (slot >= 0) {
        g_mirror[slot].player = player;
        snprintf(g_mirror[slot].sid, sizeof g_mirror[slot].sid, "%s", sid);
        memcpy(g_mirror[slot].v, v, sizeof v);
        g_mirror[slot].started = 0;
    }
    pthread_mutex_unlock(&g_mmu);
    if (slot < 0) (*env)->DeleteGlobalRef(env, player);
    say("MirrorPlayer._create sessionID=%s width=%d height=%d fps=%d handle=%d", sid, v[0], v[1], v[2], slot + 1);
    free(sid);
    return slot + 1;
}

/* Calls back player.onNotifyFromNative(what, arg1, arg2) on the calling thread. */
static void mirror_notify(JNIEnv *env, jobject player, int what, int arg1, int arg2)
{
    (*env)->CallVoidMethod(env, player, g_mirror_notify, what, arg1, arg2);
    check_exc(env);
}

/* "mirror-notify <sessionID> <what> <arg1> <arg2>": onNotifyFromNative of that session's player. */
static const char *cmd_mirror_notify(JNIEnv *env, char *rest)
{
    char sid[128];
    int what, arg1, arg2;
    if (sscanf(rest, "%127s %d %d %d", sid, &what, &arg1, &arg2) != 4)
        return "usage: mirror-notify <sessionID> <what> <arg1> <arg2>";
    jobject player = mirror_player(env, sid);
    if (!player) return "no running mirror of that sessionID";
    mirror_notify(env, player, what, arg1, arg2);
    (*env)->DeleteLocalRef(env, player);
    return NULL;
}

/* _prepare: prepared (what=1), then the declared video size (what=2) when there is one. */
static void JNICALL m_prepare(JNIEnv *env, jobject thiz, jlong ctx)
{
    (void) thiz;
    char sid[128] = "";
    int v[3] = {0, 0, 0};
    jobject player = NULL;
    pthread_mutex_lock(&g_mmu);
    int i = mirror_slot(ctx);
    if (i >= 0) {
        player = (*env)->NewLocalRef(env, g_mirror[i].player);
        memcpy(sid, g_mirror[i].sid, sizeof sid);
        memcpy(v, g_mirror[i].v, sizeof v);
    }
    pthread_mutex_unlock(&g_mmu);
    say("MirrorPlayer._prepare sessionID=%s", sid);
    if (!player) return;
    mirror_notify(env, player, 1, 0, 0);
    if (v[0] > 0 && v[1] > 0) mirror_notify(env, player, 2, v[0], v[1]);
    (*env)->DeleteLocalRef(env, player);
}

/* The sessionID of a handle (for the echoed line), and with started/stop its state changes. */
static void mirror_sid(jlong ctx, char *sid, int start, int stop, JNIEnv *env)
{
    jobject player = NULL;
    sid[0] = 0;
    pthread_mutex_lock(&g_mmu);
    int i = mirror_slot(ctx);
    if (i >= 0) {
        memcpy(sid, g_mirror[i].sid, sizeof g_mirror[i].sid);
        if (start) g_mirror[i].started = now_ms();
        if (stop) {
            player = g_mirror[i].player;
            g_mirror[i].player = NULL;
        }
    }
    pthread_mutex_unlock(&g_mmu);
    if (player) (*env)->DeleteGlobalRef(env, player);
}

static void JNICALL m_start(JNIEnv *env, jobject thiz, jlong ctx)
{
    (void) thiz;
    char sid[128];
    mirror_sid(ctx, sid, 1, 0, env);
    say("MirrorPlayer._start sessionID=%s", sid);
}

static void JNICALL m_stop(JNIEnv *env, jobject thiz, jlong ctx)
{
    (void) thiz;
    char sid[128];
    mirror_sid(ctx, sid, 0, 1, env);
    say("MirrorPlayer._stop sessionID=%s", sid);
}

static jint JNICALL m_pause(JNIEnv *env, jobject thiz, jlong ctx)
{
    (void) thiz;
    char sid[128];
    mirror_sid(ctx, sid, 0, 0, env);
    say("MirrorPlayer._pause sessionID=%s", sid);
    return 0;
}

/* Width (k=0) or height (k=1) of the handle, as declared; 0 for no handle. */
static jint mirror_value(jlong ctx, int k)
{
    pthread_mutex_lock(&g_mmu);
    int i = mirror_slot(ctx);
    jint r = i >= 0 ? g_mirror[i].v[k] : 0;
    pthread_mutex_unlock(&g_mmu);
    return r;
}

static jint JNICALL m_getVideoWidth(JNIEnv *env, jobject thiz, jlong ctx)
{
    (void) env; (void) thiz;
    return mirror_value(ctx, 0);
}

static jint JNICALL m_getVideoHeight(JNIEnv *env, jobject thiz, jlong ctx)
{
    (void) env; (void) thiz;
    return mirror_value(ctx, 1);
}

/*
 * The frame counters {out, in, decoded, bytes} since _start: out, in and decoded grow by the
 * declared fps per second; no bytes come. NULL for no handle.
 */
static jlongArray JNICALL m_getFps(JNIEnv *env, jobject thiz, jlong ctx)
{
    (void) thiz;
    jlong c[4] = {0, 0, 0, 0};
    pthread_mutex_lock(&g_mmu);
    int i = mirror_slot(ctx);
    if (i >= 0 && g_mirror[i].started)
        c[0] = c[1] = c[2] = (jlong) g_mirror[i].v[2] * (now_ms() - g_mirror[i].started) / 1000;
    pthread_mutex_unlock(&g_mmu);
    if (i < 0) return NULL;
    jlongArray r = (*env)->NewLongArray(env, 4);
    if (r) (*env)->SetLongArrayRegion(env, r, 0, 4, c);
    check_exc(env);
    return r;
}

#define SURF "Landroid/view/Surface;"
static const JNINativeMethod mirror_methods[] = {
    {"_create", "([Ljava/lang/Object;)J", (void *) m_create},
    {"_prepare", "(J)V", (void *) m_prepare},
    {"_start", "(J)V", (void *) m_start},
    {"_stop", "(J)V", (void *) m_stop},
    {"_pause", "(J)I", (void *) m_pause},
    {"_setFrameData", "(" S "I[BIJ)V", (void *) nop_v},
    {"_setSurface", "(J" SURF ")V", (void *) nop_v},
    {"_getVideoWidth", "(J)I", (void *) m_getVideoWidth},
    {"_getVideoHeight", "(J)I", (void *) m_getVideoHeight},
    {"_getFps", "(J)[J", (void *) m_getFps},
    {"_getDelay", "(JI)I", (void *) nop_i},
    {"_getAudioSessionId", "(J)I", (void *) nop_i},
    {"_resetMediaCodec", "(J)I", (void *) nop_i},
    {"_mute", "(JZ)V", (void *) nop_v},
    {"_setVolume", "(JI)I", (void *) nop_i},
    {"_startProtocol", "(JI)V", (void *) nop_v},
    {"_setVsyncTime", "(JJ)V", (void *) nop_v},
    {"_clearFrameStore", "(I)I", (void *) nop_i},
};
static const JNINativeMethod encode_methods[] = {
    {"_initFdkEncoder", "(II)I", (void *) nop_i},
    {"_fdkEncodeAudio", "([B[I[BI)I", (void *) nop_i},
    {"_closeFdkEncoder", "()I", (void *) nop_i},
    {"_initFdkAacDecoder", "(I)I", (void *) nop_i},
    {"_fdkDecodeAudio", "([SLjava/lang/Integer;[BI)I", (void *) nop_i},
    {"_closeFdkDecoder", "()I", (void *) nop_i},
    {"_finalize", "()V", (void *) nop_v},
};
static const JNINativeMethod hisi_methods[] = {
    {"_startCapture", "(II)I", (void *) nop_i},
    {"_stopCapture", "()I", (void *) nop_i},
    {"_mute", "(I)I", (void *) nop_i},
};
static const JNINativeMethod yuv_methods[] = {
    {"nativeInit", "(" SURF "I)J", (void *) nop_j},
    {"nativeRelease", "(J)V", (void *) nop_v},
    {"nativeRender", "(J[BIIII)V", (void *) nop_v},
};
/*
 * DecoderGLSurface._native_snapshot(width, height): no picture is decoded, so the snapshot is a
 * blank (black) RGBA frame of the asked size, handed back through onCaptureSnapshot(buffer, width,
 * width, height) on the calling thread.
 */
static void JNICALL gl_snapshot(JNIEnv *env, jobject thiz, jint width, jint height)
{
    say("DecoderGLSurface._native_snapshot width=%d height=%d", width, height);
    if (width <= 0 || height <= 0) return;
    jclass c = (*env)->GetObjectClass(env, thiz);
    jmethodID cb = (*env)->GetMethodID(env, c, "onCaptureSnapshot", "(Ljava/nio/ByteBuffer;III)V");
    (*env)->DeleteLocalRef(env, c);
    void *pixels = cb ? calloc((size_t) width * height, 4) : NULL;
    jobject buf = pixels ? (*env)->NewDirectByteBuffer(env, pixels, (jlong) width * height * 4) : NULL;
    if (buf) (*env)->CallVoidMethod(env, thiz, cb, buf, width, width, height);
    check_exc(env);
    if (buf) (*env)->DeleteLocalRef(env, buf);
    free(pixels);
}

static const JNINativeMethod gl_methods[] = {
    {"_native_initialize", "(" S SURF "IIF)Z", (void *) nop_z},
    {"_native_release", "()Z", (void *) nop_z},
    {"_native_set_filter", "(IF)V", (void *) nop_v},
    {"_native_set_scale", "(F)V", (void *) nop_v},
    {"_native_snapshot", "(II)V", (void *) gl_snapshot},
    {"_native_set_size", "(IIII)V", (void *) nop_v},
    {"_native_update_texture", "()V", (void *) nop_v},
};

#define COUNT(a) ((jint) (sizeof(a) / sizeof((a)[0])))

/* Binds the table to the class; a class that cannot be loaded or bound is skipped. */
static void bind_optional(JNIEnv *env, const char *name, const JNINativeMethod *m, jint n)
{
    jclass c = (*env)->FindClass(env, name);
    if (!c || (*env)->RegisterNatives(env, c, m, n) != 0) {
        (*env)->ExceptionClear(env);
        fprintf(stderr, "lelink stand-in: natives of %s not bound\n", name);
    }
    if (c) (*env)->DeleteLocalRef(env, c);
}

static jclass global_class(JNIEnv *env, const char *name)
{
    jclass c = (*env)->FindClass(env, name);
    if (!c) return NULL;
    jclass g = (*env)->NewGlobalRef(env, c);
    (*env)->DeleteLocalRef(env, c);
    return g;
}

/* Caches the DMP beans' classes and DMPBridge's callbacks; 0 (exception cleared) if one is missing. */
static int dmp_ids(JNIEnv *env)
{
    jclass dmp = (*env)->FindClass(env, "com/hpplay/sdk/sink/business/dmp/DMPBridge");
    g_dev_cls = dmp ? global_class(env, "com/hpplay/sdk/sink/dmp/DeviceBean") : NULL;
    g_fold_cls = g_dev_cls ? global_class(env, "com/hpplay/sdk/sink/dmp/FolderBean") : NULL;
    if (g_fold_cls) {
        g_dev_init = (*env)->GetMethodID(env, g_dev_cls, "<init>", "()V");
        g_fold_init = (*env)->GetMethodID(env, g_fold_cls, "<init>", "()V");
        g_dev_domain = (*env)->GetFieldID(env, g_dev_cls, "domain", S);
        g_add_device = (*env)->GetMethodID(env, dmp, "addDeviceInfo", "(" DEV ")V");
        g_remove_device = (*env)->GetMethodID(env, dmp, "removeDeviceInfo", "(" S ")V");
        g_notify_folder = (*env)->GetMethodID(env, dmp, "notifyFolder", "([" FOLD ")V");
        g_notify_media = (*env)->GetMethodID(env, dmp, "notifyMedia", "(" FOLD ")V");
    }
    if (dmp) (*env)->DeleteLocalRef(env, dmp);
    return !check_exc(env) && g_fold_cls;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    JNIEnv *env;
    g_vm = vm;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;

    jclass bridge = (*env)->FindClass(env, "com/hpplay/sdk/sink/protocol/Bridge");
    jclass in = bridge ? (*env)->FindClass(env, "com/hpplay/sdk/sink/protocol/InParameters") : NULL;
    g_out_cls = in ? global_class(env, "com/hpplay/sdk/sink/protocol/OutParameters") : NULL;
    g_string_cls = g_out_cls ? global_class(env, "java/lang/String") : NULL;
    jstring utf8 = g_string_cls ? (*env)->NewStringUTF(env, "UTF-8") : NULL;
    if (!utf8) goto fail;
    g_utf8 = (*env)->NewGlobalRef(env, utf8);
    (*env)->DeleteLocalRef(env, utf8);
    g_string_init = (*env)->GetMethodID(env, g_string_cls, "<init>", "([B" S ")V");
    g_getbytes = (*env)->GetMethodID(env, g_string_cls, "getBytes", "(" S ")[B");
    g_out_init = (*env)->GetMethodID(env, g_out_cls, "<init>", "()V");
    g_notify = (*env)->GetMethodID(env, bridge, "notify", "(Lcom/hpplay/sdk/sink/protocol/OutParameters;)V");
    g_notify_pass = (*env)->GetMethodID(env, bridge, "notifyPassThroughData", "(" S S S ")V");
    g_in_name = (*env)->GetFieldID(env, in, "deviceName", S);
    g_in_dlna = (*env)->GetFieldID(env, in, "dlnaName", S);
    g_in_reg = (*env)->GetFieldID(env, in, "regType", S);
    g_in_port = (*env)->GetFieldID(env, in, "port", "I");
    g_in_tele = (*env)->GetFieldID(env, in, "teleControlPort", "I");
    if ((*env)->ExceptionCheck(env)
            || (*env)->RegisterNatives(env, bridge, bridge_methods, COUNT(bridge_methods)) != 0)
        goto fail;
    (*env)->DeleteLocalRef(env, in);
    (*env)->DeleteLocalRef(env, bridge);

    jclass mirror = (*env)->FindClass(env, "com/hpplay/sdk/sink/player/MirrorPlayer");
    g_mirror_notify = mirror ? (*env)->GetMethodID(env, mirror, "onNotifyFromNative", "(III)V") : NULL;
    if (mirror) (*env)->DeleteLocalRef(env, mirror);
    if (!check_exc(env) && g_mirror_notify)
        bind_optional(env, "com/hpplay/sdk/sink/player/MirrorPlayer", mirror_methods, COUNT(mirror_methods));
    else
        fprintf(stderr, "lelink stand-in: natives of MirrorPlayer not bound\n");
    if (dmp_ids(env))
        bind_optional(env, "com/hpplay/sdk/sink/business/dmp/DMPBridge", dmp_methods, COUNT(dmp_methods));
    else
        fprintf(stderr, "lelink stand-in: natives of DMPBridge not bound\n");
    bind_optional(env, "com/hpplay/sdk/sink/business/audio/AudioEncode", encode_methods, COUNT(encode_methods));
    bind_optional(env, "com/hpplay/sdk/sink/business/audio/HisiAudioCapture", hisi_methods, COUNT(hisi_methods));
    bind_optional(env, "com/hpplay/sdk/sink/player/YuvRender", yuv_methods, COUNT(yuv_methods));
    bind_optional(env, "com/hpplay/sdk/sink/player/DecoderGLSurface", gl_methods, COUNT(gl_methods));
    return JNI_VERSION_1_6;

fail:
    check_exc(env);
    fprintf(stderr, "lelink stand-in: cannot bind com.hpplay.sdk.sink.protocol.Bridge\n");
    return JNI_ERR;
}
