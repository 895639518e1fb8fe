package tangram.engine.tools;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The renderer of the game's surface: hands each GL callback on to the native game.
 */
public class NdkGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * GLSurfaceView calls all three on its render thread, the one thread where the surface's GL
	 * context is current.
	 */
	public native void nativeInit();
	public native void nativeResize(int width, int height);
	public native void nativeRender();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}
}
