/*
 * Stand-in for the native library "jniinterface" that com.ga3.verification.testjni loads,
 * which can't be had. It gives the two functions testjni declares plain fixed answers.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_ga3_verification_testjni_getString(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "jniinterface stand-in");
}

JNIEXPORT jint JNICALL Java_com_ga3_verification_testjni_getInt(JNIEnv *env, jclass cls)
{
    return 1;
}
