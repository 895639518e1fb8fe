/*
 * Part of the stand-in for libGameMidlet (see GameMidlet): the native methods of NdkGLRenderer.
 */
package gamemidlet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tangram.engine.tools.NdkGLRenderer;

@Implements(NdkGLRenderer.class)
public class ShadowNdkGLRenderer {
	@Implementation protected void nativeInit() { GameMidlet.record("nativeInit"); }
	@Implementation protected void nativeResize(int width, int height) { GameMidlet.record("nativeResize", width, height); }
	@Implementation protected void nativeRender() { GameMidlet.record("nativeRender"); }
}
