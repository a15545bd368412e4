/*
 * Stand-in for libpsengine, the game's native engine and renderer (not rebuilt here). It
 * implements every native method that the Java side calls and prints one line per call with its
 * arguments. Its Ogg functions decode real Ogg Vorbis with libvorbisfile: slot N's sound is the
 * file N.ogg in the cache directory that nativeInit received.
 */
#include <jni.h>
#include <stdio.h>
#include <vorbis/vorbisfile.h>

#define SLOTS 20

static char cache_dir[4096];
static OggVorbis_File decoders[SLOTS];
static int open_slots[SLOTS];

static const char *utf(JNIEnv *env, jstring s) {
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
}

static void release(JNIEnv *env, jstring s, const char *chars) {
    if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_com_ixrator_psengine_PSEngineRenderer_nativeInit(JNIEnv *env, jclass cls,
        jstring data_dir, jstring cache, jstring language, jint width, jint height, jint dpi,
        jint memory, jint surface_flag, jint cores) {
    const char *data = utf(env, data_dir), *dir = utf(env, cache), *lang = utf(env, language);
    snprintf(cache_dir, sizeof cache_dir, "%s", dir ? dir : ".");
    printf("psengine: nativeInit data=%s cache=%s language=%s size=%dx%d dpi=%d memory=%d surfaceFlag=%d cores=%d\n",
           data ? data : "(null)", cache_dir, lang ? lang : "(null)", width, height, dpi, memory, surface_flag, cores);
    fflush(stdout);
    release(env, data_dir, data);
    release(env, cache, dir);
    release(env, language, lang);
}

JNIEXPORT void JNICALL Java_com_ixrator_psengine_PSEngineRenderer_nativeResize(JNIEnv *env, jclass cls, jint width, jint height) {
    printf("psengine: nativeResize %dx%d\n", width, height);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ixrator_psengine_PSEngineRenderer_nativeRender(JNIEnv *env, jclass cls) {
    printf("psengine: nativeRender\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ixrator_psengine_PSEngineRenderer_nativeLowMemory(JNIEnv *env, jclass cls) {
    printf("psengine: nativeLowMemory\n");
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_ixrator_psengine_PSEngineGLSurface_nativeEvent(JNIEnv *env, jclass cls, jint type, jint x, jint y) {
    printf("psengine: nativeEvent type=%d x=%d y=%d\n", type, x, y);
    fflush(stdout);
}

static void close_slot(int slot) {
    if (slot >= 0 && slot < SLOTS && open_slots[slot]) {
        ov_clear(&decoders[slot]);
        open_slots[slot] = 0;
    }
}

JNIEXPORT void JNICALL Java_com_ixrator_psengine_NativeHelper_OggFreeDecoder(JNIEnv *env, jclass cls, jint slot) {
    printf("psengine: OggFreeDecoder slot=%d\n", slot);
    fflush(stdout);
    close_slot(slot);
}

/* Header: channels, bits per sample, sample rate (big-endian). Returns 0 when the sound can't be opened. */
JNIEXPORT jint JNICALL Java_com_ixrator_psengine_NativeHelper_OggInitDecoder(JNIEnv *env, jclass cls, jint slot, jobject buffer) {
    char path[4200];
    unsigned char *header = (*env)->GetDirectBufferAddress(env, buffer);
    vorbis_info *info;
    if (slot < 0 || slot >= SLOTS) return 0;
    close_slot(slot);
    snprintf(path, sizeof path, "%s/%d.ogg", cache_dir, slot);
    if (ov_fopen(path, &decoders[slot]) != 0) {
        printf("psengine: OggInitDecoder slot=%d %s can't be opened\n", slot, path);
        fflush(stdout);
        return 0;
    }
    open_slots[slot] = 1;
    info = ov_info(&decoders[slot], -1);
    header[0] = (unsigned char) info->channels;
    header[1] = 16;
    header[2] = (unsigned char) (info->rate >> 8);
    header[3] = (unsigned char) info->rate;
    printf("psengine: OggInitDecoder slot=%d %s channels=%d rate=%ld\n", slot, path, info->channels, info->rate);
    fflush(stdout);
    return 1;
}

/* Up to size bytes of 16-bit PCM; fewer at the end of the stream, unless loop starts it again. */
JNIEXPORT jint JNICALL Java_com_ixrator_psengine_NativeHelper_OggRead(JNIEnv *env, jclass cls, jint slot, jint size, jint loop, jobject buffer) {
    char *out = (*env)->GetDirectBufferAddress(env, buffer);
    jlong capacity = (*env)->GetDirectBufferCapacity(env, buffer);
    int total = 0, section, rewound = 0;
    if (slot < 0 || slot >= SLOTS || !open_slots[slot]) return 0;
    if (size > capacity) size = (jint) capacity;
    while (total < size) {
        long n = ov_read(&decoders[slot], out + total, size - total, 0, 2, 1, &section);
        if (n > 0) {
            total += n;
            rewound = 0;
        } else if (n == 0 && loop && !rewound && ov_pcm_seek(&decoders[slot], 0) == 0) {
            rewound = 1;
        } else {
            break;
        }
    }
    printf("psengine: OggRead slot=%d size=%d loop=%d -> %d\n", slot, size, loop, total);
    fflush(stdout);
    return total;
}
