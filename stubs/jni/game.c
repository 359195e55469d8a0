/* Stand-in for the game's native library: it logs what the game hears (android.util.Log, tag Game). */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *what, jint id) {
	char text[64];
	snprintf(text, sizeof text, "%s %d", what, (int) id);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_cyvotia_iab_THEIAPWrapper_onPurchaseSuccess(JNIEnv *env, jclass cls, jint id) {
	report(env, "onPurchaseSuccess", id);
}

JNIEXPORT void JNICALL Java_com_cyvotia_iab_THEIAPWrapper_onPurchaseFailed(JNIEnv *env, jclass cls, jint id) {
	report(env, "onPurchaseFailed", id);
}
