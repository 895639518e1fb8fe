/*
 * Part of the stand-in for libGameMidlet (see GameMidlet): the native methods of systools.
 */
package gamemidlet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tangram.engine.tools.systools;

@Implements(systools.class)
public class ShadowSystools {
	@Implementation protected void yayoInitMidlet(int lx, int ly) { GameMidlet.record("yayoInitMidlet", lx, ly); }
	@Implementation protected void yayoKeyPress(int keyCode) { GameMidlet.record("yayoKeyPress", keyCode); }
	@Implementation protected void yayoKeyRelease(int keyCode) { GameMidlet.record("yayoKeyRelease", keyCode); }
	@Implementation protected void yayoResume() { GameMidlet.record("yayoResume"); }
	@Implementation protected void yayoInput(String input_str, int input_type) { GameMidlet.record("yayoInput", input_str, input_type); }
	@Implementation protected void yayoGetFileprec(int loadfileprec) { GameMidlet.record("yayoGetFileprec", loadfileprec); }
	@Implementation protected void yayoDownloadResult(boolean down) { GameMidlet.record("yayoDownloadResult", down); }
	@Implementation protected void yayoHttpOut(String response) { GameMidlet.record("yayoHttpOut", response); }
	@Implementation protected void yayoNetMessage(String topic, byte[] payload) { GameMidlet.record("yayoNetMessage", topic, payload); }
	@Implementation protected void yayoMouseDown(int x, int y) { GameMidlet.record("yayoMouseDown", x, y); }
	@Implementation protected void yayoMouseMove(int x, int y) { GameMidlet.record("yayoMouseMove", x, y); }
	@Implementation protected void yayoMouseUp(int x, int y) { GameMidlet.record("yayoMouseUp", x, y); }
	@Implementation protected void yayoMouseDown2(int x, int y) { GameMidlet.record("yayoMouseDown2", x, y); }
	@Implementation protected void yayoMouseMove2(int x, int y) { GameMidlet.record("yayoMouseMove2", x, y); }
	@Implementation protected void yayoMouseUp2(int x, int y) { GameMidlet.record("yayoMouseUp2", x, y); }
	@Implementation protected void yayoCallback(int type) { GameMidlet.record("yayoCallback", type); }
	@Implementation protected void yayoExitGame() { GameMidlet.record("yayoExitGame"); }
}
