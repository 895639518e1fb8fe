package com.teldevia.tjam.egame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.egame.terminal.paysdk.EgamePay;

import gamemidlet.GameMidlet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tangram.engine.tools.systools;

/**
 * Starts the game as Android would, with the native game's stand-in freshly cleared. The
 * activity is paused after each test, never destroyed: onDestroy ends in System.exit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<YayoGameMidlet> controller;
	protected YayoGameMidlet game;

	@Before
	public void startGame() {
		// This state is static and outlives each test, so it is cleared before setup records calls
		// such as yayoInitMidlet.
		GameMidlet.calls.clear();
		GameMidlet.scene = 0;
		EgamePay.setPaid(false);
		// setup creates, starts and resumes the activity.
		controller = Robolectric.buildActivity(YayoGameMidlet.class).setup();
		game = controller.get();
	}

	/** Leaves the running game in the background and starts a new one. */
	protected void restartGame() {
		// The old activity is paused first so only the new one runs in front.
		controller.pause();
		startGame();
	}

	@After
	public void pauseGame() {
		controller.pause();
	}

	protected static void idleMain() {
		// Runs everything queued on the main looper, such as dialog clicks and posted callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the game calls each frame to take its network replies and pushed messages. */
	protected static final Runnable RETURN_NET = new Runnable() {
		@Override
		public void run() {
			systools.TGRM_returnFunNet();
		}
	};

	/** Runs poll until the game has received the given call, for five seconds at most. */
	protected static void awaitCall(String call, Runnable poll) throws InterruptedException {
		// At most 100 polls of 50 ms each, 5 seconds in all. Poll runs each time because replies
		// reach the game only through it.
		for (int i = 0; i < 100 && !GameMidlet.calls.contains(call); i++) {
			Thread.sleep(50);
			poll.run();
		}
		assertTrue(call + " not in " + GameMidlet.calls, GameMidlet.calls.contains(call));
	}
}
