/*
 * Drives the game's service entry points the way the native game calls them: pay, the frame timer
 * and renderer, exit, dialogs, toasts, network state, the background flag, URLs and more games.
 * Each test checks what reaches GameMidlet.calls, the log or the shadowed Android services. Work
 * posted to the main looper is run with idleMain before each check.
 */
package com.teldevia.tjam.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;

import cn.egame.terminal.paysdk.EgamePay;

import gamemidlet.GameMidlet;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tangram.engine.tools.systools;
import tangram.engine.tools.systoolsex;

public class GameServicesTest extends GameTest {
	private static String lastLog(String tag) {
		// Throws IndexOutOfBoundsException when nothing was logged under the tag, which fails the
		// test.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void payReportsTheSdksAnswer() {
		// GameTest set the SDK to unpaid, so this pay reports 0; after setPaid(true) the next one
		// reports 1. Each item index is checked against the alias sent to the SDK.
		systools.TGRM_Pay(0);
		idleMain();
		assertEquals("pay {toolsAlias=TOOL3}", lastLog("EgamePay"));
		assertTrue(GameMidlet.calls.contains("yayoCallback(0)"));

		EgamePay.setPaid(true);
		systools.TGRM_Pay(3);
		idleMain();
		assertEquals("pay {toolsAlias=TOOL4}", lastLog("EgamePay"));
		assertTrue(GameMidlet.calls.contains("yayoCallback(1)"));
	}

	@Test
	public void framesRunWhileTheGameIsInFront() throws Exception {
		// Stopping first makes the start below create a fresh timer rather than meet one already
		// running.
		systools.TGRM_stopTimer(0);
		assertNull(systools.mTimer);
		systools.TGRM_startTimer(0);
		// Gives the timer thread time to run the task at least once.
		Thread.sleep(100);
		assertTrue(systools.mTimerTask.scheduledExecutionTime() > 0);
		// Pausing drops the timer and resuming makes a new one, so frames run only while the game
		// is in front.
		controller.pause();
		assertNull(systools.mTimer);
		controller.resume();
		assertNotNull(systools.mTimer);

		// GLSurfaceView keeps its renderer in a private field, read here by reflection.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(systools.YayoAndroidSurface, "mRenderer");
		// Cleared so only the three renderer callbacks are compared, in order.
		GameMidlet.calls.clear();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 470);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("nativeInit()", "nativeResize(320, 470)", "nativeRender()"), GameMidlet.calls);
	}

	@Test
	public void exitFinishesTheGame() {
		systools.TGRM_ExitGame(0);
		assertTrue(game.isFinishing());
	}

	@Test
	public void hintDialogExitsOnlyOnYes() {
		YayoGameMidlet.onShowHintDialog();
		AlertDialog hint = (AlertDialog) ShadowDialog.getLatestDialog();
		// The negative button only closes the dialog; the game keeps running.
		hint.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleMain();
		assertFalse(hint.isShowing());
		assertFalse(game.isFinishing());

		YayoGameMidlet.onShowHintDialog();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleMain();
		assertTrue(game.isFinishing());
	}

	@Test
	public void messagesAndProgressAreShown() {
		// The warning text goes out unchanged as a toast.
		YayoGameMidlet.yayoGetWarn_java("网络错误");
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		YayoGameMidlet.showProgressDialog();
		assertTrue(game.getProgressDialog().isShowing());
		game.dismissProgressDialog();
		assertFalse(game.getProgressDialog().isShowing());
	}

	@Test
	public void queriesFollowTheDevice() {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network becomes the active one; setting null below means no network at
		// all.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(systools.TGRM_isNetworkConnected());
		assertTrue(YayoGameMidlet.isConnect(game));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(systools.TGRM_isNetworkConnected());
		assertFalse(YayoGameMidlet.isConnect(game));

		// True on the first read after the activity resumes, false on the next, and true again
		// after a pause and resume.
		assertTrue(systoolsex.GAME_isBackstageToRece_ex());
		assertFalse(systoolsex.GAME_isBackstageToRece_ex());
		controller.pause().resume();
		assertTrue(systoolsex.GAME_isBackstageToRece_ex());

		// Opening a URL starts a VIEW activity with that URI.
		systools.TGRM_openUrl("http://127.0.0.1/news");
		Intent browse = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(Uri.parse("http://127.0.0.1/news"), browse.getData());
	}

	@Test
	public void moreGamesGoesToCheckTool() {
		systoolsex.GAME_inMoregame();
		// CheckTool logs "more" followed by the activity it was given.
		assertEquals("more " + game, lastLog("CheckTool"));
	}
}
