/*
 * Plays music and effects through systools and checks the player against the activity lifecycle
 * and screen broadcasts. Music uses a MediaPlayer kept in tt_sound.player, which is null while no
 * music is loaded; effects use a SoundPool.
 */
package com.teldevia.tjam.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import tangram.engine.tools.systools;

public class SoundTest extends GameTest {
	@Before
	public void decodeAnyMusic() {
		// Robolectric's MediaPlayer needs media info for each source; every source is given a
		// length of 1000 ms and no prepare delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
	}

	private static MediaPlayer music() {
		return systools.tt_sound.player;
	}

	private static void startMusic() {
		// Type 1 loads the file as music under id 0; type 0, used below, loads an effect.
		systools.TGRM_initSounds("sound.ogg", (byte) 1, (short) 0);
		// A loop count of -1 plays the music looping.
		systools.TGRM_playSounds(0, -1);
		assertTrue(music().isPlaying());
	}

	@Test
	public void musicStopsOnPauseAndComesBackOnResume() {
		startMusic();
		controller.pause();
		// Pausing releases the player. Resuming rebuilds it only if music was playing, so not
		// after stopSounds.
		assertNull(music());
		controller.resume();
		assertTrue(music().isPlaying());
		systools.TGRM_stopSounds(0);
		controller.pause().resume();
		assertNull(music());
	}

	@Test
	public void loopingMusicReturnsAfterAOneShotTrack() {
		startMusic();
		systools.TGRM_initSounds("sound.ogg", (byte) 1, (short) 1);
		// A one-shot track (loop 0) plays on id 1; afterwards the looping id 0 must loop again.
		systools.TGRM_playSounds(1, 0);
		systools.TGRM_playSounds(0, -1);
		assertTrue(music().isLooping());
	}

	@Test
	public void musicComesBackOnUnlockOnlyInFront() {
		startMusic();
		controller.pause();
		game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleMain();
		controller.resume();
		// Resuming after the screen went off does not restart the music; the unlock broadcast
		// does, but only while the game is in front.
		assertNull(music());
		game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idleMain();
		assertTrue(music().isPlaying());
		controller.pause();
		game.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idleMain();
		assertNull(music());
		// Resumed so the @After pause meets a resumed activity.
		controller.resume();
	}

	@Test
	public void effectPlaysFromTheSoundPool() {
		systools.TGRM_initSounds("sound.ogg", (byte) 0, (short) 3);
		systools.TGRM_playSounds(3, 2);
		SoundPool pool = ReflectionHelpers.getField(systools.tt_sound, "soundPool");
		List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
		assertEquals(1, played.size());
		// The loop argument 2 reaches SoundPool unchanged.
		assertEquals(2, played.get(0).loop);
	}
}
