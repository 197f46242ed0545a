/*
 * Stand-in for the y2aplayer renderer, which is not part of this repository and is not rebuilt here.
 * It draws nothing: it keeps an animation's timing and the values it is handed, so that Y2APlayer runs.
 * Its a2m layout is its own: four whitespace-separated integers at the start of the file, frames per
 * second, width, height and frame count.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>

typedef struct {
    int fps, width, height, frames;
    float speed, pos;
    int loopCount, loop, frame, playing, paused, stopped;
    int viewWidth, viewHeight, flipX, flipY, scaleMode, textWidth, textHeight;
    float offsetX, offsetY;
} Player;

#define FN(name) JNICALL Java_com_yy_y2aplayerandroid_player_Y2APlayerInner_##name
/* A call with ID 0 changes nothing. */
#define PLAYER_OR(value) Player *p = get(env, thiz); if (!p) return value

static Player *get(JNIEnv *env, jobject thiz) {
    jfieldID id = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mNativeID", "J");
    return (Player *) (intptr_t) (*env)->GetLongField(env, thiz, id);
}

/* Prints "y2aplayer: <call> <key>[ <value>]<rest>". */
static void report(JNIEnv *env, const char *call, jstring key, jstring value, const char *rest) {
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    fprintf(stderr, "y2aplayer: %s %s%s%s%s\n", call, k, v ? " " : "", v ? v : "", rest);
    if (v) (*env)->ReleaseStringUTFChars(env, value, v);
    (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT jlong FN(nativeLoad)(JNIEnv *env, jclass cls, jstring filename) {
    const char *path = (*env)->GetStringUTFChars(env, filename, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, filename, path);
    if (!f) return 0;
    Player loaded = {0};
    int count = fscanf(f, "%d %d %d %d", &loaded.fps, &loaded.width, &loaded.height, &loaded.frames);
    fclose(f);
    if (count != 4 || loaded.fps <= 0 || loaded.width <= 0 || loaded.height <= 0 || loaded.frames <= 0) return 0;
    loaded.frame = -1;
    Player *p = malloc(sizeof *p);
    if (!p) return 0;
    *p = loaded;
    return (jlong) (intptr_t) p;
}

JNIEXPORT jint FN(innerNativeGetFPS)(JNIEnv *env, jobject thiz) {
    PLAYER_OR(0);
    return p->fps;
}

JNIEXPORT jlong FN(innerNativeGetSize)(JNIEnv *env, jobject thiz) {
    PLAYER_OR(0);
    return ((jlong) p->width << 32) | (jlong) (uint32_t) p->height;
}

JNIEXPORT void FN(innerNativeResize)(JNIEnv *env, jobject thiz, jint width, jint height) {
    PLAYER_OR();
    p->viewWidth = width;
    p->viewHeight = height;
    fprintf(stderr, "y2aplayer: resize %d %d\n", width, height);
}

JNIEXPORT jint FN(innerNativePlay)(JNIEnv *env, jobject thiz, jfloat speed, jint loopCount) {
    PLAYER_OR(-1);
    p->speed = speed;
    p->loopCount = loopCount;
    p->loop = 0;
    p->pos = 0;
    p->frame = 0;
    p->playing = 1;
    p->paused = 0;
    p->stopped = 0;
    return 0;
}

JNIEXPORT void FN(innerNativePause)(JNIEnv *env, jobject thiz, jboolean isPaused) {
    PLAYER_OR();
    p->paused = isPaused;
}

/* Draws the current frame, then moves on by speed frames; after loopCount loops (0 or less: endless) it stops. */
JNIEXPORT void FN(innerNativeRender)(JNIEnv *env, jobject thiz) {
    PLAYER_OR();
    if (!p->playing || p->paused) return;
    p->frame = (int) p->pos;
    p->pos += p->speed;
    if (p->pos >= p->frames) {
        p->pos = 0;
        if (p->loopCount > 0 && ++p->loop >= p->loopCount) {
            p->playing = 0;
            p->stopped = 1;
        }
    }
}

JNIEXPORT jint FN(innerNativeGetFrameIndex)(JNIEnv *env, jobject thiz) {
    PLAYER_OR(-1);
    return p->frame;
}

JNIEXPORT jboolean FN(innerNativeIsStopped)(JNIEnv *env, jobject thiz) {
    PLAYER_OR(JNI_FALSE);
    return p->stopped ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void FN(innerNativeResourceRecycle)(JNIEnv *env, jobject thiz) {
}

JNIEXPORT void FN(innerNativeDestroy)(JNIEnv *env, jobject thiz) {
    free(get(env, thiz));
}

JNIEXPORT void FN(innerNativeSetOffset)(JNIEnv *env, jobject thiz, jfloat offsetX, jfloat offsetY) {
    PLAYER_OR();
    p->offsetX = offsetX;
    p->offsetY = offsetY;
    fprintf(stderr, "y2aplayer: setOffset %g %g\n", offsetX, offsetY);
}

JNIEXPORT void FN(innerNativeSetImageForSprite)(JNIEnv *env, jobject thiz, jstring key, jstring path) {
    PLAYER_OR();
    report(env, "setImageForSprite", key, path, "");
}

JNIEXPORT void FN(innerNativeClearImageForSprite)(JNIEnv *env, jobject thiz, jstring key) {
    PLAYER_OR();
    report(env, "clearImageForSprite", key, NULL, "");
}

JNIEXPORT void FN(innerNativeSetTextForSprite)(JNIEnv *env, jobject thiz, jstring key, jstring ttf, jstring text,
                                               jint fontSize, jfloat red, jfloat green, jfloat blue, jfloat alpha) {
    PLAYER_OR();
    char rest[128];
    const char *t = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(rest, sizeof rest, " %d %g %g %g %g \"%.40s\"", fontSize, red, green, blue, alpha, t);
    (*env)->ReleaseStringUTFChars(env, text, t);
    report(env, "setTextForSprite", key, ttf, rest);
}

JNIEXPORT void FN(innerNativeSetTextImageForSprite)(JNIEnv *env, jobject thiz, jstring key, jobject bitmap) {
    PLAYER_OR();
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    p->textWidth = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    p->textHeight = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    char rest[32];
    snprintf(rest, sizeof rest, " %dx%d", p->textWidth, p->textHeight);
    report(env, "setTextImageForSprite", key, NULL, rest);
}

JNIEXPORT void FN(innerNativeClearTextForSprite)(JNIEnv *env, jobject thiz, jstring key) {
    PLAYER_OR();
    report(env, "clearTextForSprite", key, NULL, "");
}

JNIEXPORT void FN(innerNativeSetFLipX)(JNIEnv *env, jobject thiz, jboolean isFlip) {
    PLAYER_OR();
    p->flipX = isFlip;
    fprintf(stderr, "y2aplayer: setFlipX %d\n", p->flipX);
}

JNIEXPORT void FN(innerNativeSetFLipY)(JNIEnv *env, jobject thiz, jboolean isFlip) {
    PLAYER_OR();
    p->flipY = isFlip;
    fprintf(stderr, "y2aplayer: setFlipY %d\n", p->flipY);
}

JNIEXPORT void FN(innerNativeSetScaleMode)(JNIEnv *env, jobject thiz, jint scaleMode) {
    PLAYER_OR();
    p->scaleMode = scaleMode;
    fprintf(stderr, "y2aplayer: setScaleMode %d\n", scaleMode);
}
