/*
 * STAND-IN for libmain, the app's own native video decoder (FFMPEG.java's JNI side), which is not
 * in this repository. A decoder is not rebuilt here: native_start reads the stream URL, then a
 * thread paints the shared 960x720 frame bitmap in one solid colour and signals each frame on the
 * bitmap's monitor ten times a second, as FFMPEG's emitter expects. A blank URL is reported
 * through errorCallback; a recorded (not live) stream ends with eofCallback after three seconds.
 * native_stop ends the thread.
 */
#include <jni.h>
#include <pthread.h>
#include <unistd.h>

#define FRAME_INTERVAL_US 100000
#define RECORDED_FRAMES 30
#define FRAME_COLOUR ((jint) 0xFF2E7DB2)

static JavaVM *vm;
static jobject ffmpeg_ref;
static jobject frame_ref;
static pthread_t thread;
static int started;
static volatile int running;

JNIEXPORT jint JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

static void *stream(void *arg) {
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    jclass bitmap = (*env)->GetObjectClass(env, frame_ref);
    jmethodID erase = (*env)->GetMethodID(env, bitmap, "eraseColor", "(I)V");
    jmethodID notify_all = (*env)->GetMethodID(env, bitmap, "notifyAll", "()V");
    jclass ffmpeg = (*env)->GetObjectClass(env, ffmpeg_ref);
    jboolean live = (*env)->GetBooleanField(env, ffmpeg_ref, (*env)->GetFieldID(env, ffmpeg, "live", "Z"));
    jmethodID eof = (*env)->GetMethodID(env, ffmpeg, "eofCallback", "()V");
    int frames = 0;
    while (running) {
        (*env)->CallVoidMethod(env, frame_ref, erase, FRAME_COLOUR);
        (*env)->MonitorEnter(env, frame_ref);
        (*env)->CallVoidMethod(env, frame_ref, notify_all);
        (*env)->MonitorExit(env, frame_ref);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
        }
        if (!live && ++frames >= RECORDED_FRAMES) {
            (*env)->CallVoidMethod(env, ffmpeg_ref, eof);
            break;
        }
        usleep(FRAME_INTERVAL_US);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void stop(JNIEnv *env) {
    if (started) {
        running = 0;
        pthread_join(thread, NULL);
        (*env)->DeleteGlobalRef(env, ffmpeg_ref);
        (*env)->DeleteGlobalRef(env, frame_ref);
        started = 0;
    }
}

JNIEXPORT jint JNICALL Java_com_garnelix_android_video_FFMPEG_native_1start(JNIEnv *env, jobject thiz, jobject ffmpeg, jobject frame) {
    jclass cls = (*env)->GetObjectClass(env, ffmpeg);
    jstring url = (jstring) (*env)->GetObjectField(env, ffmpeg, (*env)->GetFieldID(env, cls, "url", "Ljava/lang/String;"));
    if (url == NULL || (*env)->GetStringLength(env, url) == 0) {
        jmethodID error = (*env)->GetMethodID(env, cls, "errorCallback", "(Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, ffmpeg, error, (*env)->NewStringUTF(env, "blank url"));
        return -1;
    }
    stop(env);
    ffmpeg_ref = (*env)->NewGlobalRef(env, ffmpeg);
    frame_ref = (*env)->NewGlobalRef(env, frame);
    running = 1;
    started = pthread_create(&thread, NULL, stream, NULL) == 0;
    return started ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_garnelix_android_video_FFMPEG_native_1stop(JNIEnv *env, jobject thiz) {
    stop(env);
}
