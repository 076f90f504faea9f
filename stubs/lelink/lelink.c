/*
 * Plain stand-in for the SDK's native protocol engine liblelink.so. It is NOT the engine: it
 * speaks no cast protocol and publishes nothing on the network. It binds the natives of
 * com.hpplay.sdk.sink.protocol.Bridge (and no-op natives of MirrorPlayer, DMPBridge, AudioEncode,
 * HisiAudioCapture, YuvRender and DecoderGLSurface) and opens a TCP control socket on 127.0.0.1,
 * through which a test "sender" types the events the real engine would report.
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
 *   pass <passSessionID> <data...>
 *       calls Bridge.notifyPassThroughData(passSessionID, <sender's ip>, data).
 *   info
 *       answers "info deviceName=.. dlnaName=.. regType=.. controlPort=.. port=.. teleControlPort=..".
 *
 * Each command is answered with "ok" or "error <why>". What the Java side sends down (_start,
 * _pause, _stop, _load, _setDuration, _setCurrentPosition, _setVolume, _setInfo, _complete,
 * _seekStart, _seekComplete, _sendPassThroughData, _changeDeviceName, _changeAuthMode,
 * _changeTeleControlPort, _publishService, _setMaxFps, _setResolution, _setPreemptMode) is written
 * to the connected sender as one line, e.g. "_start sessionID=s1 dramaId=0".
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
 * Sets the OutParameters field named key from text, trying the field types in turn. Returns 0
 * when set, 1 when no such field, -1 when the value does not fit the field's type.
 */
static int set_field(JNIEnv *env, jobject o, const char *key, const char *v)
{
    static const char *types[] = {"I", "Ljava/lang/String;", "D", "F", "Z", "J", "[B"};
    for (int t = 0; t < 7; t++) {
        jfieldID f = (*env)->GetFieldID(env, g_out_cls, key, types[t]);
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

/* "what=.. key=value ..": a new OutParameters for Bridge.notify. */
static const char *cmd_event(JNIEnv *env, char *line)
{
    const char *sep = strchr(line, '|') ? "|" : " \t";
    static char why[160];
    const char *err = NULL;
    int has_what = 0;
    jobject o = new_out(env);
    if (!o) return "new OutParameters() threw";
    char *save = NULL;
    for (char *tok = strtok_r(line, sep, &save); tok && !err; tok = strtok_r(NULL, sep, &save)) {
        tok = trim(tok);
        if (!*tok) continue;
        char *eq = strchr(tok, '=');
        if (!eq || eq == tok) {
            snprintf(why, sizeof why, "expected key=value, got '%.100s'", tok);
            err = why;
            break;
        }
        *eq = 0;
        char *key = trim(tok);
        if (!strcmp(key, "what")) has_what = 1;
        if (set_field(env, o, key, eq + 1) < 0) {
            snprintf(why, sizeof why, "bad value for %.100s", key);
            err = why;
        }
    }
    if (!err && !has_what) err = "missing what=";
    if (!err) err = call_notify(env, o);
    (*env)->DeleteLocalRef(env, o);
    return err;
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
    else
        err = cmd_event(env, line);
    (*env)->PopLocalFrame(env, NULL);
    if (err) say("error %s", err);
    else say("ok");
}

static void drop_client(void)
{
    pthread_mutex_lock(&g_wmu);
    if (g_cfd >= 0) close(g_cfd);
    g_cfd = -1;
    pthread_mutex_unlock(&g_wmu);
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

static jint JNICALL n_broadcastIp(JNIEnv *env, jobject thiz, jstring ip)
{
    (void) env; (void) thiz; (void) ip;
    return 0;
}

static jint JNICALL n_clearBroadcastIp(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
    return 0;
}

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

static void JNICALL n_void(JNIEnv *env, jobject thiz)
{
    (void) env; (void) thiz;
}

static void JNICALL n_setHisiDonglePlayerMode(JNIEnv *env, jobject thiz, jint type)
{
    (void) env; (void) thiz; (void) type;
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
    {"_addBroadcastIp", "(" S ")I", (void *) n_broadcastIp},
    {"_removeBroadcastIp", "(" S ")I", (void *) n_broadcastIp},
    {"_clearBroadcastIp", "()I", (void *) n_clearBroadcastIp},
    {"_getLelinkSoInfo", "(I)" S, (void *) n_getLelinkSoInfo},
    {"_finalize", "()V", (void *) n_void},
    {"_complete", "(" S "I)I", (void *) n_complete},
    {"_seekStart", "(" S "I)I", (void *) n_seekStart},
    {"_seekComplete", "(" S "I)I", (void *) n_seekComplete},
    {"_sendPassThroughData", "(" S S "I)I", (void *) n_sendPassThroughData},
    {"_setPreemptMode", "(I)I", (void *) n_setPreemptMode},
    {"_getPublishInfo", "(I)" S, (void *) n_getPublishInfo},
    {"_setHisiDonglePlayerMode", "(I)V", (void *) n_setHisiDonglePlayerMode},
};

/* ------------------------------------------------ no-op natives of the other classes */

/*
 * One do-nothing function per return type, bound to natives of any parameter list: the extra
 * arguments are simply not read (callers clean up their own arguments on the Linux ABIs).
 */
static void JNICALL nop_v(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; }
static jint JNICALL nop_i(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
static jlong JNICALL nop_j(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return 0; }
static jboolean JNICALL nop_z(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return JNI_FALSE; }
static jobject JNICALL nop_l(JNIEnv *env, jobject thiz) { (void) env; (void) thiz; return NULL; }

#define SURF "Landroid/view/Surface;"
#define DEV "Lcom/hpplay/sdk/sink/dmp/DeviceBean;"
#define FOLD "Lcom/hpplay/sdk/sink/dmp/FolderBean;"
static const JNINativeMethod mirror_methods[] = {
    {"_create", "([Ljava/lang/Object;)J", (void *) nop_j},
    {"_prepare", "(J)V", (void *) nop_v},
    {"_start", "(J)V", (void *) nop_v},
    {"_stop", "(J)V", (void *) nop_v},
    {"_pause", "(J)I", (void *) nop_i},
    {"_setFrameData", "(" S "I[BIJ)V", (void *) nop_v},
    {"_setSurface", "(J" SURF ")V", (void *) nop_v},
    {"_getVideoWidth", "(J)I", (void *) nop_i},
    {"_getVideoHeight", "(J)I", (void *) nop_i},
    {"_getFps", "(J)[J", (void *) nop_l},
    {"_getDelay", "(JI)I", (void *) nop_i},
    {"_getAudioSessionId", "(J)I", (void *) nop_i},
    {"_resetMediaCodec", "(J)I", (void *) nop_i},
    {"_mute", "(JZ)V", (void *) nop_v},
    {"_setVolume", "(JI)I", (void *) nop_i},
    {"_startProtocol", "(JI)V", (void *) nop_v},
    {"_setVsyncTime", "(JJ)V", (void *) nop_v},
    {"_clearFrameStore", "(I)I", (void *) nop_i},
};
static const JNINativeMethod dmp_methods[] = {
    {"_start", "(" DEV FOLD ")V", (void *) nop_v},
    {"_stop", "()V", (void *) nop_v},
    {"_search", "()V", (void *) nop_v},
    {"_browseDevice", "(" DEV ")V", (void *) nop_v},
    {"_browseFolder", "(" S S ")V", (void *) nop_v},
    {"_browseMedia", "(" S S FOLD ")V", (void *) nop_v},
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
static const JNINativeMethod gl_methods[] = {
    {"_native_initialize", "(" S SURF "IIF)Z", (void *) nop_z},
    {"_native_release", "()Z", (void *) nop_z},
    {"_native_set_filter", "(IF)V", (void *) nop_v},
    {"_native_set_scale", "(F)V", (void *) nop_v},
    {"_native_snapshot", "(II)V", (void *) nop_v},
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

    bind_optional(env, "com/hpplay/sdk/sink/player/MirrorPlayer", mirror_methods, COUNT(mirror_methods));
    bind_optional(env, "com/hpplay/sdk/sink/business/dmp/DMPBridge", dmp_methods, COUNT(dmp_methods));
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
