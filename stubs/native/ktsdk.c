/* Stand-in for the camera SDK's JNI library (libktsdk.so) and the recorder it
 * talks to, kept in the process's memory: logins, live windows, recordings,
 * remote playback, a local file player and push registrations.
 * Both players report their position once a second from a thread through
 * NativeVideo.requestRender: the local one (-2) in seconds into the file, the
 * remote one (-1) as the playback time in microseconds since the epoch (the
 * window's start, in the machine's time zone, advancing with real time).
 * No video, no network, no GL; snapshots are small solid-colour PNGs. */
#define _GNU_SOURCE
#include <jni.h>
#include <errno.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FN(name) Java_com_obnorel_player_service_NativeVideo_##name
#define LOGFN(name) Java_com_obnorel_player_service_rhy_RhyLog_##name

#define MAX_HANDLES 256
#define MAX_WINDOWS 16
#define MAX_ADDRS 64
#define MAX_IDS 16
#define STR_MAX 256

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t pl_cv = PTHREAD_COND_INITIALIZER;

static struct { int handle; char domain[STR_MAX]; int port; } logins[MAX_HANDLES];
static int next_handle = 1;

static int live[MAX_WINDOWS];
static struct { FILE *f; struct timespec t0; } rec[MAX_WINDOWS];

/* A player: pos goes up by step once a second until end while not paused, and
 * its thread reports it to NativeVideo.requestRender(index, pos). */
struct player {
    int index, open, paused, handle;
    long long pos, end, step;
    unsigned gen;          /* bumped on stop: a running thread of an older gen exits */
    int has_thread;
    pthread_t th;
};
static struct player lp = { .index = -2 };   /* local file: pos in seconds */
static struct player rp = { .index = -1 };   /* remote playback: pos in µs since the epoch */

static struct {
    int used; char domain[STR_MAX]; int port;
    int nids; char ids[MAX_IDS][STR_MAX];
} addrs[MAX_ADDRS];

static int log_level = 2;

/* ---- helpers ---- */

/* Copies a Java string into buf; returns 0 for null. */
static int jstr(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *c;
    if (!s) return 0;
    c = (*env)->GetStringUTFChars(env, s, NULL);
    if (!c) return 0;
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return 1;
}

static int find_login(int handle)   /* caller holds mu; slot or -1 */
{
    int i;
    if (handle <= 0) return -1;
    for (i = 0; i < MAX_HANDLES; i++)
        if (logins[i].handle == handle) return i;
    return -1;
}

static uint32_t crc32_of(uint32_t crc, const unsigned char *p, size_t n)
{
    crc = ~crc;
    while (n--) {
        int k;
        crc ^= *p++;
        for (k = 0; k < 8; k++) crc = (crc >> 1) ^ (0xEDB88320u & (0u - (crc & 1)));
    }
    return ~crc;
}

static void put32(unsigned char *p, uint32_t v)
{
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static int png_chunk(FILE *f, const char *type, const unsigned char *data, uint32_t n)
{
    unsigned char b[4];
    uint32_t crc = crc32_of(0, (const unsigned char *)type, 4);
    crc = crc32_of(crc, data, n);
    put32(b, n);
    if (fwrite(b, 1, 4, f) != 4 || fwrite(type, 1, 4, f) != 4) return -1;
    if (n && fwrite(data, 1, n, f) != n) return -1;
    put32(b, crc);
    return fwrite(b, 1, 4, f) == 4 ? 0 : -1;
}

/* Writes a W x H solid-colour truecolour PNG; zlib stream with one stored block. */
#define PW 32
#define PH 18
#define RAW ((PW * 3 + 1) * PH)
static int write_png(const char *path, unsigned char r, unsigned char g, unsigned char b)
{
    static const unsigned char sig[8] = { 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' };
    unsigned char ihdr[13], z[2 + 5 + RAW + 4], *raw = z + 7;
    uint32_t a = 1, s = 0;
    int x, y, i, rc;
    FILE *f;

    put32(ihdr, PW); put32(ihdr + 4, PH);
    ihdr[8] = 8; ihdr[9] = 2; ihdr[10] = ihdr[11] = ihdr[12] = 0;
    z[0] = 0x78; z[1] = 0x01;                          /* zlib header, no dict */
    z[2] = 1;                                          /* BFINAL, stored */
    z[3] = RAW & 0xff; z[4] = RAW >> 8;
    z[5] = (0xffff ^ RAW) & 0xff; z[6] = (0xffff ^ RAW) >> 8;
    for (y = 0, i = 0; y < PH; y++) {
        raw[i++] = 0;                                  /* filter: none */
        for (x = 0; x < PW; x++) { raw[i++] = r; raw[i++] = g; raw[i++] = b; }
    }
    for (i = 0; i < RAW; i++) { a = (a + raw[i]) % 65521; s = (s + a) % 65521; }
    put32(z + 7 + RAW, (s << 16) | a);

    if (!(f = fopen(path, "wb"))) return -1;
    rc = fwrite(sig, 1, 8, f) == 8 ? 0 : -1;
    if (!rc) rc = png_chunk(f, "IHDR", ihdr, sizeof ihdr);
    if (!rc) rc = png_chunk(f, "IDAT", z, sizeof z);
    if (!rc) rc = png_chunk(f, "IEND", NULL, 0);
    if (fclose(f) != 0) rc = -1;
    if (rc) remove(path);
    return rc;
}

/* ---- lifecycle, login ---- */

static int pl_stop(struct player *p);

JNIEXPORT jint JNICALL FN(init)(JNIEnv *env, jobject self) { return 0; }
JNIEXPORT jint JNICALL FN(fini)(JNIEnv *env, jclass cls) { pl_stop(&lp); pl_stop(&rp); return 0; }

JNIEXPORT jint JNICALL FN(login)(JNIEnv *env, jclass cls, jstring user, jstring pwd,
                                 jint regType, jstring domain, jint port)
{
    char d[STR_MAX];
    int i, h = 0;
    if (!jstr(env, domain, d, sizeof d) || !d[0] || port <= 0) return 0;
    pthread_mutex_lock(&mu);
    for (i = 0; i < MAX_HANDLES; i++)
        if (logins[i].handle == 0) {
            h = logins[i].handle = next_handle++;
            snprintf(logins[i].domain, STR_MAX, "%s", d);
            logins[i].port = port;
            break;
        }
    pthread_mutex_unlock(&mu);
    return h;
}

JNIEXPORT jint JNICALL FN(logout)(JNIEnv *env, jclass cls, jint handle)
{
    int i, rc = -1, playing;
    pthread_mutex_lock(&mu);
    if ((i = find_login(handle)) >= 0) { logins[i].handle = 0; rc = 0; }
    playing = rp.open && rp.handle == handle;
    pthread_mutex_unlock(&mu);
    if (playing) pl_stop(&rp);
    return rc;
}

/* ---- live view ---- */

JNIEXPORT jint JNICALL FN(start)(JNIEnv *env, jobject self, jint handle, jint channel,
                                 jint index, jint streamType)
{
    int rc = 0;
    pthread_mutex_lock(&mu);
    if (index >= 0 && index < MAX_WINDOWS && find_login(handle) >= 0) { live[index] = 1; rc = 1; }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL FN(stop)(JNIEnv *env, jobject self, jint index)
{
    int rc = 0;
    pthread_mutex_lock(&mu);
    if (index >= 0 && index < MAX_WINDOWS && live[index]) { live[index] = 0; rc = 2; }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL FN(setDefChannel)(JNIEnv *env, jobject self, jint ch) { return 0; }
JNIEXPORT jint JNICALL FN(changeCH)(JNIEnv *env, jobject self, jint ch) { return 0; }

JNIEXPORT jint JNICALL FN(setResolution)(JNIEnv *env, jobject self, jint handle, jint type)
{
    int rc;
    pthread_mutex_lock(&mu);
    rc = find_login(handle) >= 0 ? 0 : -1;
    pthread_mutex_unlock(&mu);
    return rc;
}

/* ---- snapshot, recording ---- */

JNIEXPORT jint JNICALL FN(snapshot)(JNIEnv *env, jclass cls, jstring path, jint index)
{
    char p[4096];
    int has, rc = -1;
    if (!jstr(env, path, p, sizeof p) || !p[0]) return -1;
    pthread_mutex_lock(&mu);
    if (index >= 0 && index < MAX_WINDOWS) has = live[index];
    else if (index == -1) has = rp.open;
    else if (index == -2) has = lp.open;
    else has = 0;
    if (has)   /* colour per source: live blue-ish, remote green, local red */
        rc = write_png(p, index == -2 ? 200 : 40, index == -1 ? 160 : 60,
                       index >= 0 ? 120 + 8 * index : 40);
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL FN(startRecord)(JNIEnv *env, jclass cls, jstring path, jint index)
{
    char p[4096];
    FILE *f;
    int rc = -1;
    if (!jstr(env, path, p, sizeof p) || !p[0]) return -1;
    pthread_mutex_lock(&mu);
    if (index >= 0 && index < MAX_WINDOWS && live[index] && !rec[index].f
        && (f = fopen(p, "wb"))) {
        fprintf(f, "KTSDK-REC window=%d\n", index);
        rec[index].f = f;
        clock_gettime(CLOCK_MONOTONIC, &rec[index].t0);
        rc = 0;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

JNIEXPORT jint JNICALL FN(stopRecord)(JNIEnv *env, jclass cls, jint index)
{
    static unsigned char chunk[1024];
    struct timespec now;
    long secs, i;
    int rc = -1;
    pthread_mutex_lock(&mu);
    if (index >= 0 && index < MAX_WINDOWS && rec[index].f) {
        clock_gettime(CLOCK_MONOTONIC, &now);
        secs = (long)(now.tv_sec - rec[index].t0.tv_sec)
               - (now.tv_nsec < rec[index].t0.tv_nsec ? 1 : 0);
        if (secs < 1) secs = 1;
        memset(chunk, 0x5a, sizeof chunk);
        for (i = 0; i < secs; i++) fwrite(chunk, 1, sizeof chunk, rec[index].f);
        fclose(rec[index].f);
        rec[index].f = NULL;
        rc = 0;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

/* ---- remote playback ---- */

/* Search works on plain calendar fields (UTC arithmetic, no DST gaps); playback
 * time is local epoch time, as Calendar reads it. */
static time_t mk_time(int local, int y, int mo, int d, int h, int mi)
{
    struct tm t;
    memset(&t, 0, sizeof t);
    t.tm_year = y - 1900; t.tm_mon = mo - 1; t.tm_mday = d;
    t.tm_hour = h; t.tm_min = mi;
    t.tm_isdst = -1;
    return local ? mktime(&t) : timegm(&t);
}

static void fmt_utc(char *buf, size_t n, time_t t)
{
    struct tm tm;
    gmtime_r(&t, &tm);
    strftime(buf, n, "%Y-%m-%d %H:%M:%S", &tm);
}

JNIEXPORT jint JNICALL FN(playbackSearch)(JNIEnv *env, jclass cls, jint handle, jint chBits,
        jint sY, jint sMo, jint sD, jint sH, jint sMi,
        jint eY, jint eMo, jint eD, jint eH, jint eMi, jobject list)
{
    jclass lc;
    jmethodID clear = NULL, add = NULL;
    time_t s, e, h;
    int ok, n = 0, iter;

    pthread_mutex_lock(&mu);
    ok = find_login(handle) >= 0;
    pthread_mutex_unlock(&mu);
    if (!ok) return -1;

    if (list) {
        lc = (*env)->GetObjectClass(env, list);
        clear = (*env)->GetMethodID(env, lc, "clear", "()V");
        add = (*env)->GetMethodID(env, lc, "add", "(Ljava/lang/Object;)Z");
        (*env)->DeleteLocalRef(env, lc);
        if (!clear || !add) { (*env)->ExceptionClear(env); return -1; }
        (*env)->CallVoidMethod(env, list, clear);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -1; }
    }
    s = mk_time(0, sY, sMo, sD, sH, sMi);
    e = mk_time(0, eY, eMo, eD, eH, eMi);
    if (s == (time_t)-1 || e == (time_t)-1) return 0;
    h = s - (((s % 3600) + 3600) % 3600);           /* hour containing start */
    for (iter = 0; iter < 31 * 24 + 1 && h < e; iter++, h += 3600) {
        char a[32], b[32], both[80];
        if (h + 1800 <= s) continue;                /* span [h, h+30min] must overlap */
        n++;
        if (!list) continue;
        fmt_utc(a, sizeof a, h);
        fmt_utc(b, sizeof b, h + 1800);
        snprintf(both, sizeof both, "%s,%s", a, b);
        jstring js = (*env)->NewStringUTF(env, both);
        if (!js) { (*env)->ExceptionClear(env); break; }
        (*env)->CallBooleanMethod(env, list, add, js);
        (*env)->DeleteLocalRef(env, js);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); break; }
    }
    return n;
}

/* ---- players ---- */

struct pl_arg { JavaVM *vm; jclass cls; unsigned gen; struct player *p; };

static void *pl_thread(void *a)
{
    struct pl_arg *arg = a;
    struct player *p = arg->p;
    JNIEnv *env = NULL;
    jmethodID mid = NULL;
    struct timespec dl;
    long long pos;

    if ((*arg->vm)->AttachCurrentThreadAsDaemon(arg->vm, (void **)&env, NULL) == JNI_OK) {
        mid = (*env)->GetStaticMethodID(env, arg->cls, "requestRender", "(IJ)V");
        if (!mid) (*env)->ExceptionClear(env);
    } else env = NULL;

    pthread_mutex_lock(&mu);
    while (p->gen == arg->gen) {
        if (!p->paused) {
            pos = p->pos;
            pthread_mutex_unlock(&mu);
            if (env && mid) {
                (*env)->CallStaticVoidMethod(env, arg->cls, mid, (jint)p->index, (jlong)pos);
                if ((*env)->ExceptionCheck(env)) {
                    (*env)->ExceptionDescribe(env);
                    (*env)->ExceptionClear(env);
                }
            }
            pthread_mutex_lock(&mu);
            if (pos >= p->end) break;    /* reached the end: stop, stream stays open */
        }
        clock_gettime(CLOCK_REALTIME, &dl);
        dl.tv_sec += 1;
        while (p->gen == arg->gen && pthread_cond_timedwait(&pl_cv, &mu, &dl) != ETIMEDOUT)
            ;
        if (p->gen == arg->gen && !p->paused && p->pos < p->end)
            p->pos = p->end - p->pos > p->step ? p->pos + p->step : p->end;
    }
    pthread_mutex_unlock(&mu);

    if (env) {
        (*env)->DeleteGlobalRef(env, arg->cls);
        (*arg->vm)->DetachCurrentThread(arg->vm);
    }
    free(arg);
    return NULL;
}

/* Opens p at pos and starts its thread; the caller has stopped p. */
static int pl_start(JNIEnv *env, jclass cls, struct player *p, int handle,
                    long long pos, long long end, long long step)
{
    struct pl_arg *arg;
    if (!(arg = malloc(sizeof *arg))) return -1;
    if ((*env)->GetJavaVM(env, &arg->vm) != JNI_OK) { free(arg); return -1; }
    arg->cls = (*env)->NewGlobalRef(env, cls);
    arg->p = p;

    pthread_mutex_lock(&mu);
    p->open = 1;
    p->paused = 0;
    p->handle = handle;
    p->pos = pos;
    p->end = end;
    p->step = step;
    arg->gen = ++p->gen;
    if (pthread_create(&p->th, NULL, pl_thread, arg) == 0) p->has_thread = 1;
    else { (*env)->DeleteGlobalRef(env, arg->cls); free(arg); }
    pthread_mutex_unlock(&mu);
    return 0;
}

/* Stops the player: closes it, wakes and joins its thread (outside mu). */
static int pl_stop(struct player *p)
{
    pthread_t th;
    int has;
    pthread_mutex_lock(&mu);
    p->gen++;
    p->open = p->paused = 0;
    p->pos = p->end = 0;
    has = p->has_thread;
    th = p->th;
    p->has_thread = 0;
    pthread_cond_broadcast(&pl_cv);
    pthread_mutex_unlock(&mu);
    if (has) {
        if (pthread_equal(th, pthread_self())) pthread_detach(th);  /* stop from callback */
        else pthread_join(th, NULL);
    }
    return 2;
}

/* ---- remote playback ---- */

JNIEXPORT jint JNICALL FN(playbackByTimePlay)(JNIEnv *env, jclass cls, jint handle, jint chBits,
        jint sY, jint sMo, jint sD, jint sH, jint sMi,
        jint eY, jint eMo, jint eD, jint eH, jint eMi)
{
    int ok;
    pl_stop(&rp);
    pthread_mutex_lock(&mu);
    ok = find_login(handle) >= 0;
    pthread_mutex_unlock(&mu);
    if (!ok) return -1;
    return pl_start(env, cls, &rp, handle, mk_time(1, sY, sMo, sD, sH, sMi) * 1000000LL,
                    mk_time(1, eY, eMo, eD, eH, eMi) * 1000000LL, 1000000LL);
}

JNIEXPORT void JNICALL FN(closePlaybackStream)(JNIEnv *env, jclass cls) { pl_stop(&rp); }

/* cmd 0 pauses, 3 resumes. */
JNIEXPORT jint JNICALL FN(playbackControl)(JNIEnv *env, jclass cls, jint handle, jint cmd, jint param)
{
    int rc = -1;
    pthread_mutex_lock(&mu);
    if (rp.open) {
        if (cmd == 0) rp.paused = 1;
        else if (cmd == 3) rp.paused = 0;
        rc = 0;
    }
    pthread_mutex_unlock(&mu);
    return rc;
}

/* Moves the playback time to year, month, day, hour, minute. */
JNIEXPORT jboolean JNICALL FN(playbackSeek)(JNIEnv *env, jclass cls, jint y, jint mo, jint d, jint h, jint mi)
{
    int ok;
    long long t = mk_time(1, y, mo, d, h, mi) * 1000000LL;
    pthread_mutex_lock(&mu);
    if ((ok = rp.open)) rp.pos = t;
    pthread_mutex_unlock(&mu);
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* ---- local player ---- */

JNIEXPORT jint JNICALL FN(localPlayerInit)(JNIEnv *env, jclass cls) { return 0; }

JNIEXPORT jlong JNICALL FN(localPlayerStart)(JNIEnv *env, jclass cls, jstring path)
{
    char p[4096];
    FILE *f;
    long size;

    pl_stop(&lp);
    if (!jstr(env, path, p, sizeof p) || !(f = fopen(p, "rb"))) return -1;
    fseek(f, 0, SEEK_END);
    size = ftell(f);
    fclose(f);
    return pl_start(env, cls, &lp, 0, 0, size / 1024 > 1 ? size / 1024 : 1, 1);
}

JNIEXPORT void JNICALL FN(localPlayerSeek)(JNIEnv *env, jclass cls, jint t)
{
    pthread_mutex_lock(&mu);
    if (lp.open) lp.pos = t < 0 ? 0 : t > lp.end ? lp.end : t;
    pthread_mutex_unlock(&mu);
}

JNIEXPORT jint JNICALL FN(localPlayerStop)(JNIEnv *env, jclass cls) { return pl_stop(&lp); }

JNIEXPORT jint JNICALL FN(localPlayerPause)(JNIEnv *env, jclass cls)
{
    int paused;
    pthread_mutex_lock(&mu);
    paused = lp.paused = !lp.paused;
    pthread_mutex_unlock(&mu);
    return paused;
}

JNIEXPORT jint JNICALL FN(getLocalPlayerTime)(JNIEnv *env, jclass cls)
{
    int len;
    pthread_mutex_lock(&mu);
    len = lp.open ? (int)lp.end : 0;
    pthread_mutex_unlock(&mu);
    return len;
}

/* ---- push registrations, per recorder address ---- */

/* 0 unreg, 1 reg, 2 query; returns JNI_TRUE/JNI_FALSE. */
static jboolean push_op(JNIEnv *env, jint handle, jstring jid, int op)
{
    char id[STR_MAX];
    int li, i, j, a = -1, found = -1, ok = 0;
    if (!jstr(env, jid, id, sizeof id) || !id[0]) return JNI_FALSE;
    pthread_mutex_lock(&mu);
    if ((li = find_login(handle)) < 0) goto out;
    for (i = 0; i < MAX_ADDRS && a < 0; i++)
        if (addrs[i].used && addrs[i].port == logins[li].port
            && !strcmp(addrs[i].domain, logins[li].domain)) a = i;
    if (a < 0 && op == 1) {
        for (i = 0; i < MAX_ADDRS && a < 0; i++)
            if (!addrs[i].used) {
                a = i;
                addrs[a].used = 1;
                addrs[a].nids = 0;
                addrs[a].port = logins[li].port;
                snprintf(addrs[a].domain, STR_MAX, "%s", logins[li].domain);
            }
    }
    if (a >= 0)
        for (j = 0; j < addrs[a].nids; j++)
            if (!strcmp(addrs[a].ids[j], id)) found = j;
    if (op == 2) ok = found >= 0;
    else if (op == 0) {
        if (found >= 0) strcpy(addrs[a].ids[found], addrs[a].ids[--addrs[a].nids]);
        ok = 1;
    } else if (a >= 0) {
        if (found < 0 && addrs[a].nids < MAX_IDS) {
            snprintf(addrs[a].ids[addrs[a].nids++], STR_MAX, "%s", id);
            found = 0;
        }
        ok = found >= 0;
    }
out:
    pthread_mutex_unlock(&mu);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL FN(remotePushRegist)(JNIEnv *env, jclass cls, jint handle,
        jstring token, jstring inst, jstring biz, jstring libeidPath, jint isNotify, jint isVib)
{
    return push_op(env, handle, libeidPath, 1);
}

JNIEXPORT jboolean JNICALL FN(remotePushUnRegist)(JNIEnv *env, jclass cls, jint handle,
        jstring token, jstring inst, jstring biz, jint isNotify, jint isVib)
{
    return push_op(env, handle, biz, 0);
}

JNIEXPORT jboolean JNICALL FN(remotePushIsRegisted)(JNIEnv *env, jclass cls, jint handle,
        jstring token, jstring inst, jstring biz, jint isNotify, jint isVib)
{
    return push_op(env, handle, biz, 2);
}

/* ---- voice, PTZ, GL: accepted, nothing happens ---- */

JNIEXPORT jint JNICALL FN(startVoice)(JNIEnv *env, jclass cls, jint chn) { return 0; }
JNIEXPORT jboolean JNICALL FN(stopVoice)(JNIEnv *env, jclass cls, jint chn) { return JNI_TRUE; }
JNIEXPORT void JNICALL FN(setMute)(JNIEnv *env, jclass cls, jboolean mute) { }
JNIEXPORT jint JNICALL FN(ptzControl)(JNIEnv *env, jclass cls, jint index, jint type,
                                      jint value, jint parameter) { return 0; }

JNIEXPORT void JNICALL FN(glInit)(JNIEnv *env, jclass cls, jint index) { }
JNIEXPORT void JNICALL FN(localPlayerGlInit)(JNIEnv *env, jclass cls, jint index) { }
JNIEXPORT void JNICALL FN(glUnInit)(JNIEnv *env, jclass cls, jint index) { }
JNIEXPORT void JNICALL FN(localPlayerGlUnInit)(JNIEnv *env, jclass cls, jint index) { }
JNIEXPORT void JNICALL FN(glDrawBorder)(JNIEnv *env, jclass cls, jint index, jboolean border) { }
JNIEXPORT jint JNICALL FN(setCurSelected)(JNIEnv *env, jclass cls, jint index) { return 0; }
JNIEXPORT void JNICALL FN(glRender)(JNIEnv *env, jclass cls, jint index) { }
JNIEXPORT void JNICALL FN(localPlayerGlRender)(JNIEnv *env, jclass cls, jint index) { }
JNIEXPORT void JNICALL FN(setBmpTextureID)(JNIEnv *env, jclass cls, jint index, jint t1, jint t2) { }
JNIEXPORT void JNICALL FN(setNioBuffer)(JNIEnv *env, jclass cls, jobject buffer, jint size) { }

/* ---- RhyLog ---- */

static void rlog(JNIEnv *env, int level, char c, jstring tag, jstring msg)
{
    char t[STR_MAX], m[4096];
    int cur;
    pthread_mutex_lock(&mu);
    cur = log_level;
    pthread_mutex_unlock(&mu);
    if (level < cur) return;
    if (!jstr(env, tag, t, sizeof t)) strcpy(t, "null");
    if (!jstr(env, msg, m, sizeof m)) strcpy(m, "null");
    fprintf(stderr, "%c/%s: %s\n", c, t, m);
}

JNIEXPORT void JNICALL LOGFN(JNI_1v)(JNIEnv *env, jclass c, jstring t, jstring m) { rlog(env, 2, 'V', t, m); }
JNIEXPORT void JNICALL LOGFN(JNI_1d)(JNIEnv *env, jclass c, jstring t, jstring m) { rlog(env, 3, 'D', t, m); }
JNIEXPORT void JNICALL LOGFN(JNI_1i)(JNIEnv *env, jclass c, jstring t, jstring m) { rlog(env, 4, 'I', t, m); }
JNIEXPORT void JNICALL LOGFN(JNI_1w)(JNIEnv *env, jclass c, jstring t, jstring m) { rlog(env, 5, 'W', t, m); }
JNIEXPORT void JNICALL LOGFN(JNI_1e)(JNIEnv *env, jclass c, jstring t, jstring m) { rlog(env, 6, 'E', t, m); }

JNIEXPORT jint JNICALL LOGFN(getLogLevel)(JNIEnv *env, jclass c)
{
    int l;
    pthread_mutex_lock(&mu);
    l = log_level;
    pthread_mutex_unlock(&mu);
    return l;
}

JNIEXPORT void JNICALL LOGFN(setLogLevel)(JNIEnv *env, jclass c, jint level)
{
    pthread_mutex_lock(&mu);
    log_level = level;
    pthread_mutex_unlock(&mu);
}
