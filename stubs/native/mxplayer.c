/*
 * Stand-in for the native live-view player library "mxplayer" that
 * com.mx.obnolin.live.api.live.MxPlayer loads. The real library decodes the
 * camera's RTSP stream and draws it; this one decodes and draws nothing. It
 * implements MxPlayer's native methods so that the player goes through its
 * events: native_setup sets mNativeContext, _start posts prepare, the video
 * size and start through MxPlayer.postEventFromNative, _stop posts stop and
 * _release clears the context.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

/* Event codes of MxPlayer's EventHandler. */
#define MEDIA_VIDEO_PLAY_PREPARE 1
#define MEDIA_VIDEO_PLAY_START 3
#define MEDIA_VIDEO_PLAY_STOP 4
#define MEDIA_VIDEO_SIZE 6

/* Size reported for the stream, which is never decoded. */
#define VIDEO_WIDTH 1920
#define VIDEO_HEIGHT 1080

typedef struct {
    jobject weak_this; /* global ref to the WeakReference passed to native_setup */
} player_t;

static player_t *get_player(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "mNativeContext", "J");
    return (player_t *) (intptr_t) (*env)->GetLongField(env, thiz, fid);
}

static void set_player(JNIEnv *env, jobject thiz, player_t *p) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "mNativeContext", "J");
    (*env)->SetLongField(env, thiz, fid, (jlong) (intptr_t) p);
}

static void post_event(JNIEnv *env, jobject thiz, player_t *p, int what, int arg1, int arg2) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID mid = (*env)->GetStaticMethodID(env, cls, "postEventFromNative",
            "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    if (mid == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, mid, p->weak_this, what, arg1, arg2, NULL);
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer_native_1setup(JNIEnv *env, jobject thiz, jobject weak_this, jobject context) {
    player_t *p = calloc(1, sizeof(player_t));
    p->weak_this = (*env)->NewGlobalRef(env, weak_this);
    set_player(env, thiz, p);
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer__1setDataSource(JNIEnv *env, jobject thiz, jstring url) {
    /* Nothing is fetched or decoded, so the source is not kept. */
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer__1setOption(JNIEnv *env, jobject thiz, jint category, jstring key, jstring value) {
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer__1start(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return;
    post_event(env, thiz, p, MEDIA_VIDEO_PLAY_PREPARE, 0, 0);
    post_event(env, thiz, p, MEDIA_VIDEO_SIZE, VIDEO_WIDTH, VIDEO_HEIGHT);
    post_event(env, thiz, p, MEDIA_VIDEO_PLAY_START, 0, 0);
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer__1stop(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return;
    post_event(env, thiz, p, MEDIA_VIDEO_PLAY_STOP, 0, 0);
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer__1release(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) return;
    set_player(env, thiz, NULL);
    (*env)->DeleteGlobalRef(env, p->weak_this);
    free(p);
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer__1surfaceCreated(JNIEnv *env, jobject thiz, jobject asset_manager) {
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer__1surfaceChanged(JNIEnv *env, jobject thiz, jint width, jint height, jboolean full_screen) {
}

JNIEXPORT void JNICALL
Java_com_mx_obnolin_live_api_live_MxPlayer__1drawFrame(JNIEnv *env, jobject thiz) {
}
