/*
 * Checks the storage and text helpers of systools: partial reads of bundled assets, round trips
 * through private files, and files on external storage under tt_tfPath, including how they are
 * named on disk and when writes are skipped. The last test draws a character and checks the colour
 * of its pixels.
 */
package com.teldevia.tjam.egame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import tangram.engine.tools.systools;
import tangram.engine.tools.systoolsex;

public class StorageTest extends GameTest {
	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void assetsAreReadInPart() {
		assertFalse(systools.TGRM_noFileForAsset("data.txt"));
		// Offset 3 and length 3 pick the fourth to sixth bytes of the 10-byte asset.
		assertArrayEquals(text("345"), systools.TGRM_ReadAssets("data.txt", 3, 3));
		assertEquals(10, systools.TGRM_GetAssetsLen("data.txt"));
		// The existence check answers true for an absent asset, and reading an absent asset gives
		// null.
		assertTrue(systools.TGRM_noFileForAsset("missing.txt"));
		assertNull(systools.TGRM_ReadAssets("missing.txt", 0, 0));
	}

	@Test
	public void privateFilesKeepWhatIsWritten() {
		systools.TGRM_WriteFILE(text("save 1"), "save.dat");
		assertArrayEquals(text("save 1"), systools.TGRM_ReadFILE("save.dat"));
		// TGRM_noFile answers with an int: 0 when the file exists, 1 when it does not.
		assertEquals(0, systools.TGRM_noFile("save.dat"));
		assertEquals(1, systools.TGRM_noFile("never.dat"));
	}

	@Test
	public void sdCardFilesLiveUnderTheGamesFolder() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		systools.TGRM_WriteFileToTF(text("abcdef"), "resource/dat/level.dat");
		// Offset 2 and length 3 of "abcdef" give "cde".
		assertArrayEquals(text("cde"), systools.TGRM_ReadTF("resource/dat/level.dat", 2, 3));
		assertEquals(6, systools.TGRM_GetTFLen("resource/dat/level.dat"));
		assertFalse(systools.TGRM_noFileForTF("resource/dat/level.dat"));
		assertTrue(systools.TGRM_noFileForTF("resource/dat/other.dat"));

		systools.TGRM_WriteFileToTF(text("png"), "resource/img/hero.png");
		// Files under resource/img are stored with an added ".ex" suffix, yet reads, lengths and
		// existence checks still take the plain name.
		assertTrue(new File(systools.tt_tfPath + "resource/img/hero.png.ex").exists());
		// Offset 0 with length 0 returns the whole file, here all 3 bytes.
		assertArrayEquals(text("png"), systools.TGRM_ReadTF("resource/img/hero.png", 0, 0));
		assertFalse(systools.TGRM_noFileForTF("resource/img/hero.png"));
		assertEquals(3, systools.TGRM_GetTFLen("resource/img/hero.png"));

		systools.TGRM_WriteFileToTF(text("top"), "top.dat");
		assertArrayEquals(text("top"), systools.TGRM_ReadTF("top.dat", 0, 0));
		assertFalse(systools.TGRM_noFileForTF("top.dat"));

		// GAME_deleteDir removes resource/img but keeps its parent folder.
		systoolsex.GAME_deleteDir();
		assertFalse(new File(systools.tt_tfPath + "resource/img").exists());
		assertTrue(new File(systools.tt_tfPath + "resource").exists());

		// With storage unmounted the write leaves no file, even though the resource folder still
		// exists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		systools.TGRM_WriteFileToTF(text("x"), "resource/late.dat");
		assertFalse(new File(systools.tt_tfPath + "resource/late.dat").exists());
	}

	@Test
	public void systemTextIsDrawnInItsColour() {
		int[] pixels = systools.TGRM_drawSysStr("减", 32, 0xff0000, (byte) -1).clone();
		boolean drawn = false;
		for (int pixel : pixels) {
			if (Color.alpha(pixel) > 0) {
				// The mask drops the alpha byte, so a half-transparent 0x80ff0000 still compares
				// as 0xff0000.
				assertEquals(0xff0000, pixel & 0xffffff);
				drawn = true;
			}
		}
		assertTrue(drawn);
		for (int pixel : systools.TGRM_drawSysStr(" ", 32, 0xff0000, (byte) -1)) {
			assertEquals(0, pixel);
		}
	}
}
