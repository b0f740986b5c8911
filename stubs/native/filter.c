/*
 * Stand-in for the push SDK's native "filter" library (GL filters need a device): it holds the
 * EGL set-up that com.le.utils.gles.EglObject calls, which does nothing here.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_le_utils_gles_EglObject_eglUtilInit(JNIEnv *env, jclass cls) {
}
