/*
 * Stand-in for the push SDK's EGL set-up (GL needs a device): its native side, in the stand-in
 * filter library of stubs/native, does nothing.
 */
package com.le.utils.gles;

public final class EglObject {

    public static native void eglUtilInit();
}
