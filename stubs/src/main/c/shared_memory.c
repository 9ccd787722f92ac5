/*
 * Stand-in for the engine's native helper library: the two natives the library calls on Linux.
 * The stand-in engine paints into a memory file of raw native-endian 32-bit ARGB pixels, rows of
 * screenWidth pixels; readPixels copies the requested rectangle out of it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

JNIEXPORT jlong JNICALL
Java_com_teamdev_jxbrowser_chromium_internal_SharedMemoryLibrary_getCurrentProcessId(
        JNIEnv *env, jobject self) {
    return (jlong) getpid();
}

JNIEXPORT jintArray JNICALL
Java_com_teamdev_jxbrowser_chromium_internal_SharedMemoryLibrary_readPixels__Ljava_lang_String_2IIIIIIII(
        JNIEnv *env, jobject self, jstring name, jint length, jint x, jint y, jint width,
        jint height, jint pixelFormat, jint screenWidth, jint screenHeight) {
    if (name == NULL || x < 0 || y < 0 || width <= 0 || height <= 0
            || x + width > screenWidth || y + height > screenHeight) {
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *file = path == NULL ? NULL : fopen(path, "rb");
    if (path != NULL) {
        (*env)->ReleaseStringUTFChars(env, name, path);
    }
    if (file == NULL) {
        return NULL;
    }
    jint *pixels = malloc((size_t) width * height * sizeof(jint));
    int ok = pixels != NULL;
    for (jint row = 0; ok && row < height; row++) {
        long offset = ((long) (y + row) * screenWidth + x) * (long) sizeof(jint);
        ok = fseek(file, offset, SEEK_SET) == 0
                && fread(pixels + (size_t) row * width, sizeof(jint), width, file) == (size_t) width;
    }
    fclose(file);
    jintArray result = ok ? (*env)->NewIntArray(env, width * height) : NULL;
    if (result != NULL) {
        (*env)->SetIntArrayRegion(env, result, 0, width * height, pixels);
    }
    free(pixels);
    return result;
}
