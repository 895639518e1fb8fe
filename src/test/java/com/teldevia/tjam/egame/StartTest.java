/*
 * Checks what a launch leaves behind: the game started at screen size on its surface, the channel
 * read from the bundled file, and the debug log on external storage.
 */
package com.teldevia.tjam.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import gamemidlet.GameMidlet;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import tangram.engine.tools.systools;
import tangram.engine.tools.systoolsex;

public class StartTest extends GameTest {
	@Test
	public void startsTheGameOnItsSurface() {
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		// The game is started with the screen's pixel width and height.
		assertTrue(GameMidlet.calls.contains("yayoInitMidlet(" + dm.widthPixels + ", " + dm.heightPixels + ")"));
		LinearLayout layout = (LinearLayout) game.findViewById(R.id.yayoGame);
		// The GL surface is the first child of the game's layout.
		assertSame(systools.YayoAndroidSurface, layout.getChildAt(0));
		assertTrue(systools.fontminsys > 0);
	}

	@Test
	public void readsTheChannelThatShipsWithTheGame() {
		assertEquals("egame", systoolsex.GAME_GetQudao(0));
		// A missing file leaves the channel read at launch unchanged.
		game.aboutReadXML("/no-such-channel.xml");
		assertEquals("egame", systoolsex.GAME_GetQudao(0));
	}

	@Test
	public void debugLogKeepsWhatTheGameWrites() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Restarted so the game starts with external storage mounted.
		restartGame();
		YayoGameMidlet.onWrite("12");
		YayoGameMidlet.onWrite("7");
		byte[] log = Files.readAllBytes(Paths.get("/sdcard/yayolog/log.txt"));
		// Each write is appended followed by a trailing space.
		assertEquals("12 7 ", new String(log, StandardCharsets.UTF_8));
	}
}
