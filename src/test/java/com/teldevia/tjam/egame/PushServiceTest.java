/*
 * Runs PushService against a local MQTT broker together with a second client, other, which
 * publishes to the game's topic and subscribes to what the game sends. Each test starts the
 * service from the intent the game itself sent and waits for the connection thread to connect.
 * Afterwards the service is stopped, unless the test already did so.
 */
package com.teldevia.tjam.egame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import tangram.engine.tools.PushService;
import tangram.engine.tools.systools;

/** Against the broker on 127.0.0.1:1883 (mosquitto, started by .ci/run). */
public class PushServiceTest extends GameTest {
	/**
	 * nanoTime gives each test its own client id and topics on the shared broker.
	 */
	private final String id = "player" + System.nanoTime();
	private ServiceController<PushService> service;
	private MqttClient other;

	/** The game starts the push; the test runs the service as Android would. */
	@Before
	public void startPush() throws Exception {
		systools.TGRM_initMqtt(id, "127.0.0.1", 1883, 60);
		// The game's initMqtt sent a start intent; the controller runs onCreate and then
		// onStartCommand with that intent as start id 1.
		service = Robolectric.buildService(PushService.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
		awaitConnectionThread();
		// True only once the posted connect and subscribe have finished, hence the wait just
		// before.
		assertTrue(PushService.mConnection.isConnected());
		other = new MqttClient("tcp://127.0.0.1:1883", "other" + id, new MemoryPersistence());
		other.connect();
	}

	@After
	public void stopPush() throws Exception {
		other.disconnect();
		other.close();
		// ps is null when the test already stopped and destroyed the service.
		if (PushService.ps != null) {
			PushService.actionStop(game);
			deliverStop();
		}
	}

	/** Waits until the connection's own thread has done all that was handed to it. */
	private static void awaitConnectionThread() throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The connection thread runs jobs in post order, so this one runs only after every job
		// posted before it.
		PushService.mConnection.myMqttThread_Handler.post(new Runnable() {
			@Override
			public void run() {
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	private void deliverStop() {
		Intent stop = shadowOf(game).getNextStartedService();
		assertEquals(PushService.ACTION_STOP, stop.getAction());
		service.withIntent(stop).startCommand(0, 2);
		// The controller drives the lifecycle by hand: stopSelf is only recorded, so destroy() is
		// what runs onDestroy.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void brokerMessagesReachTheGame() throws Exception {
		// Published to the topic named by id, which the game's client subscribes to.
		other.publish(id, new MqttMessage("hello".getBytes(StandardCharsets.UTF_8)));
		awaitCall("yayoNetMessage(" + id + ", hello)", RETURN_NET);
	}

	@Test
	public void gameMessagesReachTheBroker() throws Exception {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		other.subscribe("chat" + id, new IMqttMessageListener() {
			@Override
			public void messageArrived(String topic, MqttMessage message) {
				received.add(new String(message.getPayload(), StandardCharsets.UTF_8));
			}
		});
		// Non-ASCII text checks that the message is sent as UTF-8.
		systools.TGRM_sendMessage("chat" + id, "你好");
		idleMain();
		assertEquals("你好", received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void exitStopsThePush() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE));
		// START armed the repeating keep-alive alarm.
		assertNotNull(alarms.peekNextScheduledAlarm());
		PushService.MQTTConnection connection = PushService.mConnection;
		systools.TGRM_ExitGame(0);
		deliverStop();
		// Disconnecting happens on the connection's thread, so this polls for up to five seconds.
		for (int i = 0; i < 100 && connection.isConnected(); i++) {
			Thread.sleep(50);
		}
		assertFalse(connection.isConnected());
		// STOP cancelled the alarm, and onDestroy cleared the static service.
		assertNull(alarms.peekNextScheduledAlarm());
		assertNull(PushService.ps);
	}
}
