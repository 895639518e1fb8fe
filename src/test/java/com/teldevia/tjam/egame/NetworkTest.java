/*
 * Runs the game's HTTP and download calls against a local HTTP server started on a free port for
 * each test. Replies come back on other threads and reach the game only through TGRM_returnFunNet,
 * so the tests poll with awaitCall.
 */
package com.teldevia.tjam.egame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import gamemidlet.GameMidlet;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import tangram.engine.tools.systools;
import tangram.engine.tools.systoolsex;

public class NetworkTest extends GameTest {
	private HttpServer server;
	private String url;
	/**
	 * Holds back file replies so a test can check that the main thread stays free while a download
	 * waits.
	 */
	private final CountDownLatch filesMayGo = new CountDownLatch(1);

	/**
	 * "/echo" answers the method and the reversed body; "/file?n" sends n computed bytes, once
	 * filesMayGo is counted down or after five seconds.
	 */
	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port; url is built from the port it got.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = exchange.getRequestBody().readAllBytes();
				byte[] reply;
				if (exchange.getRequestURI().getPath().equals("/echo")) {
					String text = new StringBuilder(new String(body, StandardCharsets.UTF_8)).reverse().toString();
					reply = (exchange.getRequestMethod() + " " + text).getBytes(StandardCharsets.UTF_8);
				} else {
					try {
						// Times out after five seconds, so a test that never counts down still
						// gets its files.
						filesMayGo.await(5, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
					reply = bytes(Integer.parseInt(exchange.getRequestURI().getQuery()));
				}
				// -1 tells HttpServer there is no body, used for an empty reply; a length of 0
				// would mean a chunked body.
				exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private static byte[] bytes(int n) {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++) {
			// Bytes step by 7 modulo 251, so bytes(5) is 0, 7, 14, 21, 28; shifted or truncated
			// data fails the comparison.
			data[i] = (byte) (i * 7 % 251);
		}
		return data;
	}

	@Test
	public void httpGetHandsTheReplyToTheGame() throws Exception {
		systools.TGRM_HttpGet(url + "/echo", "<q>abc</q>");
		// The echo reverses the body, so "<q>abc</q>" comes back as ">q/<cba>q<", and "POST" shows
		// the request method used.
		awaitCall("yayoHttpOut(POST >q/<cba>q<)", RETURN_NET);
	}

	@Test
	public void httpGetExGoesThroughItsHandler() throws Exception {
		systoolsex.GAME_HttpGet_ex(url + "/echo", "xyz");
		systoolsex.GAME_HttpGet_ex(url + "/echo", "abc");
		// The _ex requests pass through a handler on the main looper, so that looper is run before
		// waiting. The two replies may arrive in either order.
		idleMain();
		awaitCall("yayoHttpOut(POST zyx)", RETURN_NET);
		awaitCall("yayoHttpOut(POST cba)", RETURN_NET);
	}

	@Test
	public void downloadStoresTheFileOnTheSdCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With true the file is stored under its name plus ".ex", as the checks below show; with
		// false it keeps its name.
		systools.TGRM_DownLoad(url + "/file?3000", "dl/map.png", true);
		systools.TGRM_DownLoad(url + "/file?5", "top.dat", false);
		systools.TGRM_DownLoad(url + "/file?0", "dl/empty.dat", true);
		idleMain();
		// All three downloads have started while the server still holds the replies; no success
		// yet means nothing waited on the main thread.
		assertFalse("the main thread waited for the server", GameMidlet.calls.contains("yayoDownloadResult(true)"));
		filesMayGo.countDown();
		// The empty download reports failure; it is awaited before the files of the other two are
		// checked.
		awaitCall("yayoDownloadResult(false)", RETURN_NET);
		assertArrayEquals(bytes(3000), Files.readAllBytes(new File(systools.tt_tfPath + "dl/map.png.ex").toPath()));
		assertArrayEquals(bytes(5), Files.readAllBytes(new File(systools.tt_tfPath + "top.dat").toPath()));
		// Progress reached 100 for at least one download.
		assertTrue(GameMidlet.calls.contains("yayoGetFileprec(100)"));
		assertEquals(2, Collections.frequency(GameMidlet.calls, "yayoDownloadResult(true)"));
		// A failed download leaves no file behind.
		assertFalse(new File(systools.tt_tfPath + "dl/empty.dat").exists());
	}
}
