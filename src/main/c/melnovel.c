/* The native library melnovel: Melnovel.nativeDecodeData. */
#include <jni.h>

/*
 * Hands each complete AA 55 frame in data to callback.onDecoded, in order. The length byte after
 * AA 55 counts the bytes after it; stray bytes are skipped and a cut-off last frame is dropped.
 */
JNIEXPORT void JNICALL Java_com_melnovel_melnovel_Melnovel_nativeDecodeData(JNIEnv *env, jobject self,
                                                                           jbyteArray data, jobject callback) {
    if (data == NULL || callback == NULL) return;
    jsize n = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    jmethodID onDecoded = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onDecoded",
                                              "(Ljava/lang/Object;)V");
    jsize i = 0;
    while (onDecoded != NULL && i + 2 < n) {
        if ((unsigned char) bytes[i] != 0xAA || (unsigned char) bytes[i + 1] != 0x55) {
            i++;
            continue;
        }
        jsize end = i + 3 + (unsigned char) bytes[i + 2];
        if (end > n) break;
        jbyteArray frame = (*env)->NewByteArray(env, end - i);
        (*env)->SetByteArrayRegion(env, frame, 0, end - i, bytes + i);
        (*env)->CallVoidMethod(env, callback, onDecoded, frame);
        (*env)->DeleteLocalRef(env, frame);
        if ((*env)->ExceptionCheck(env)) break;
        i = end;
    }
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
}
