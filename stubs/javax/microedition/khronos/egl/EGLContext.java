// Stand-in for the device's EGL, used only by tests under Robolectric (stubs/ is a test source
// root). android-all's EGLContext.getEGL() needs the device's native EGL and throws there; this
// copy keeps the real class's shape and hands out StandInEgl, which answers success and draws nothing.
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new StandInEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
