// Stand-in for the device's EGL, used only by tests under Robolectric (see EGLContext.java here):
// every call succeeds, configs report 8 bits per attribute, and there is no real surface.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Fakes EGL10 with one shared display and config, and keeps the current display, surfaces and
 * context in plain fields, not per thread as real EGL does.
 */
class StandInEgl implements EGL10 {
    private static final GL NO_GL = new GL() {};
    private final EGLDisplay display = new EGLDisplay() {};
    private final EGLConfig config = new EGLConfig() {};
    private EGLDisplay curDisplay = EGL_NO_DISPLAY;
    private EGLSurface curDraw = EGL_NO_SURFACE, curRead = EGL_NO_SURFACE;
    private EGLContext curContext = EGL_NO_CONTEXT;

    private static EGLContext newContext() {
        return new EGLContext() {
            @Override
            public GL getGL() {
                return NO_GL;
            }
        };
    }

    private boolean fillConfigs(EGLConfig[] configs, int configSize, int[] numConfig) {
        // Ignores the attributes and reports one config, even when configs is null, where real EGL
        // reports how many configs match.
        int n = configs == null ? 1 : Math.min(1, Math.min(configSize, configs.length));
        if (n > 0 && configs != null) configs[0] = config;
        if (numConfig != null && numConfig.length > 0) numConfig[0] = n;
        return true;
    }

    private static boolean answer(int[] value, int v) {
        if (value != null && value.length > 0) value[0] = v;
        return true;
    }

    public EGLDisplay eglGetDisplay(Object nativeDisplay) { return display; }
    public boolean eglInitialize(EGLDisplay d, int[] version) {
        if (version != null && version.length >= 2) { version[0] = 1; version[1] = 4; }
        return true;
    }
    public boolean eglTerminate(EGLDisplay d) { return true; }
    public String eglQueryString(EGLDisplay d, int name) { return "stand-in"; }
    public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] configs, int configSize, int[] numConfig) {
        return fillConfigs(configs, configSize, numConfig);
    }
    public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int configSize, int[] numConfig) {
        return fillConfigs(configs, configSize, numConfig);
    }
    public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) { return answer(value, 8); }
    public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] attribs) { return newContext(); }
    public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
    public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return answer(value, 0); }
    public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) { return new EGLSurface() {}; }
    public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) { return new EGLSurface() {}; }
    public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object pixmap, int[] attribs) { return new EGLSurface() {}; }
    public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
    public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return answer(value, 1); }
    public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) {
        curDisplay = d; curDraw = draw; curRead = read; curContext = c;
        return true;
    }
    public EGLContext eglGetCurrentContext() { return curContext; }
    public EGLDisplay eglGetCurrentDisplay() { return curDisplay; }
    public EGLSurface eglGetCurrentSurface(int readdraw) { return readdraw == EGL_READ ? curRead : curDraw; }
    public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
    public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object pixmap) { return true; }
    public boolean eglWaitGL() { return true; }
    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
    public boolean eglReleaseThread() { return true; }
    /**
     * Always reports success, unlike real EGL, which returns the calling thread's last error.
     */
    public int eglGetError() { return EGL_SUCCESS; }
}
