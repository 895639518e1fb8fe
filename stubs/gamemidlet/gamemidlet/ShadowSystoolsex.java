/*
 * Part of the stand-in for libGameMidlet (see GameMidlet): the native methods of systoolsex.
 */
package gamemidlet;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tangram.engine.tools.systoolsex;

@Implements(systoolsex.class)
public class ShadowSystoolsex {
	@Implementation
	protected int yayoGetDingdanNum() {
		GameMidlet.record("yayoGetDingdanNum");
		return GameMidlet.orderNum;
	}

	@Implementation protected void yayoSetInitSdk(boolean initSdk) { GameMidlet.record("yayoSetInitSdk", initSdk); }
	@Implementation protected void ucPaycheck() { GameMidlet.record("ucPaycheck"); }
	@Implementation protected void ucsendPhpLogin(String sessionid) { GameMidlet.record("ucsendPhpLogin", sessionid); }

	@Implementation
	protected static int eyoGetCurScene() {
		GameMidlet.record("eyoGetCurScene");
		return GameMidlet.scene;
	}
}
