/*
 * Sends keys, touches and a text prompt into the activity and checks how each reaches the game
 * through GameMidlet.calls. Touches and prompt answers are queued and only delivered when the game
 * polls with TGRM_returnFunMouse or TGRM_returnFunInput, so the tests poll before asserting.
 */
package com.teldevia.tjam.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import gamemidlet.GameMidlet;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import tangram.engine.tools.systools;

public class InputTest extends GameTest {
	/**
	 * One full press: a down event and then an up event with the same code.
	 */
	private void key(int keyCode) {
		game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		game.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	@Test
	public void keysReachTheGameByTheirCodes() {
		// Cleared so the calls made during launch don't count.
		GameMidlet.calls.clear();
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_7);
		key(KeyEvent.KEYCODE_A);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		// Left maps to 14, the digit 7 to 7 and center to 888. The letter A gives no call at all,
		// so it is absent from the list.
		assertEquals(Arrays.asList("yayoKeyPress(14)", "yayoKeyRelease(14)", "yayoKeyPress(7)", "yayoKeyRelease(7)",
				"yayoKeyPress(888)", "yayoKeyRelease(888)"), GameMidlet.calls);

		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume up is not passed to the game; it raises the music stream by one step.
		game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void backLeavesOnlyInSceneOne() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// In scene 0, set by GameTest, back leaves the game running; in scene 1 it finishes the
		// activity.
		assertFalse(game.isFinishing());
		GameMidlet.scene = 1;
		game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(game.isFinishing());
	}

	/** pointers: id, x, y for each finger on the screen. */
	private static MotionEvent touch(int action, int... pointers) {
		// Three ints per finger, and any ints beyond a multiple of three are ignored. For example,
		// (ACTION_DOWN, 0, 10, 20) makes one finger with id 0 at (10, 20).
		int count = pointers.length / 3;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = pointers[3 * i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = pointers[3 * i + 1];
			coords[i].y = pointers[3 * i + 2];
		}
		// Times, meta and button state, device, edge flags, source and flags are all 0, and both
		// precisions are 1.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheGameByPointer() {
		GameMidlet.calls.clear();
		systools.YayoAndroidSurface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
		systools.YayoAndroidSurface.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 11, 21));
		systools.YayoAndroidSurface.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 12, 22));
		// The first poll delivers all three queued events of finger 0, in order.
		systools.TGRM_returnFunMouse();
		// A down with pointer id 1 is reported as the second finger, Down2, even though it is the
		// only finger on the screen.
		systools.YayoAndroidSurface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 30, 40));
		systools.TGRM_returnFunMouse();
		// An extra poll with nothing queued adds no call.
		systools.TGRM_returnFunMouse();
		assertEquals(Arrays.asList("yayoMouseDown(10, 20)", "yayoMouseMove(11, 21)", "yayoMouseUp(12, 22)",
				"yayoMouseDown2(30, 40)"), GameMidlet.calls);
	}

	@Test
	public void aSecondFingerComesAndGoesAlone() {
		// Pointer index 1 is shifted into the action's index bits: 1 << 8 gives 256, so
		// POINTER_DOWN becomes 261.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		systools.YayoAndroidSurface.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 10, 20));
		systools.TGRM_returnFunMouse();
		// Cleared after the first finger's down is delivered, so only what the second finger does
		// remains.
		GameMidlet.calls.clear();
		systools.YayoAndroidSurface.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 0, 10, 20, 1, 30, 40));
		systools.YayoAndroidSurface.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 0, 10, 20, 1, 31, 41));
		systools.TGRM_returnFunMouse();
		// The unchanged first finger reports nothing; the second reports its own coordinates on
		// down and on up.
		assertEquals(Arrays.asList("yayoMouseDown2(30, 40)", "yayoMouseUp2(31, 41)"), GameMidlet.calls);
	}

	private static AlertDialog prompt(String text) {
		// Asks for input, with 5 as the value the game gets back alongside the text, in a dialog
		// posted to the main looper.
		systools.TGRM_getInput(0, 5, text);
		idleMain();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void promptHandsTheTextToTheGame() {
		AlertDialog dialog = prompt("old name");
		// The dialog starts with the given text in its field.
		EditText edit = (EditText) dialog.findViewById(R.id.editText_prompt);
		assertEquals("old name", edit.getText().toString());
		edit.setText("new name");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMain();
		systools.TGRM_returnFunInput();
		assertTrue(GameMidlet.calls.contains("yayoInput(new name, 5)"));

		GameMidlet.calls.clear();
		// Cancelling sends nothing to the game, even after polling.
		prompt("").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleMain();
		systools.TGRM_returnFunInput();
		assertTrue(GameMidlet.calls.isEmpty());
	}
}
