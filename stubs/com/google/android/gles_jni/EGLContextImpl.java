// Stand-in for the device's EGL, used only by tests under Robolectric (see
// stubs/javax/microedition/khronos/egl/EGLContext.java). EGL10's static initialiser builds
// EGL_NO_CONTEXT as an EGLContextImpl, whose real copy needs the native GLImpl; this one keeps the
// real class's shape and holds no GL.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    private static final GL NO_GL = new GL() {};
    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return NO_GL;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(mEGLContext);
    }
}
