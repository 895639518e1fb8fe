/*
 * Keeps one MQTT connection alive for the game from a started service, driven by action intents.
 * START connects and arms a repeating keep-alive alarm; KEEPALIVE and RECONNECT reconnect only
 * when the connection is down; STOP cancels the alarms, disconnects and stops the service. The
 * broker settings, the live service and the connection sit in static fields, so the static pushMsg
 * can publish from anywhere while the service runs. Network work runs on each connection's own
 * HandlerThread. A lost connection, a failed connect or a returning network all lead back to
 * reconnectIfNecessary.
 */
package tangram.engine.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * The game's MQTT push: keeps a connection to the broker that systools.TGRM_initMqtt names,
 * subscribed to the topic of the client id, and hands every message to the game.
 */
public class PushService extends Service {
	private static final String TAG = "PushService";

	public static final String ACTION_START = "tangram.engine.tools.PushService.START";
	public static final String ACTION_STOP = "tangram.engine.tools.PushService.STOP";
	public static final String ACTION_KEEPALIVE = "tangram.engine.tools.PushService.KEEP_ALIVE";
	public static final String ACTION_RECONNECT = "tangram.engine.tools.PushService.RECONNECT";

	/**
	 * These static settings are read when a connection is made or an alarm is set, so they must be
	 * filled in before ACTION_START is sent.
	 */
	public static String MQTT_HOST;
	public static int MQTT_BROKER_PORT_NUM;
	/**
	 * In seconds, and used both as the MQTT keep-alive and as the alarm period: 60 gives an alarm
	 * every 60000 ms.
	 */
	public static int KEEP_ALIVE_INTERVAL;//秒
	public static String MQTT_CLIENT_ID;

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while the service exists.
	 */
	public static PushService ps;
	public static MQTTConnection mConnection;
	public Handler myBroadcastReceiver_Handler;

	public static void actionStart(Context ctx) {
		ctx.startService(actionIntent(ctx, ACTION_START));
	}

	public static void actionStop(Context ctx) {
		ctx.startService(actionIntent(ctx, ACTION_STOP));
	}

	private static Intent actionIntent(Context ctx, String action) {
		Intent i = new Intent();
		i.setClass(ctx, PushService.class);
		i.setAction(action);
		return i;
	}

	/**
	 * With no connection the message is dropped with a warning. Otherwise the publish is queued on
	 * the connection's thread, and this returns before it is sent.
	 */
	public static void pushMsg(String type, String message) {
		if (mConnection == null) {
			Log.w(TAG, "not connected, message on " + type + " dropped");
			return;
		}
		mConnection.publish(type, message);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ps = this;
		myBroadcastReceiver_Handler = new Handler();
		registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent falls through every branch and does nothing.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_START.equals(action)) {
			connect();
			long interval = KEEP_ALIVE_INTERVAL * 1000L;
			alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval,
					interval, alarmIntent(ACTION_KEEPALIVE));
		} else if (ACTION_STOP.equals(action)) {
			cancelReconnect();
			alarmManager().cancel(alarmIntent(ACTION_KEEPALIVE));
			if (mConnection != null) {
				mConnection.disconnect();
			}
			stopSelf();
		} else if (ACTION_KEEPALIVE.equals(action) || ACTION_RECONNECT.equals(action)) {
			reconnectIfNecessary();
		}
		// Not sticky: once the service is gone, only a new start intent, such as one of the alarm
		// intents, creates it again.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mConnectivityReceiver);
		ps = null;
		// Clearing the static connection makes a later pushMsg drop its message instead of using
		// the connection of a destroyed service.
		mConnection = null;
		super.onDestroy();
	}

	private AlarmManager alarmManager() {
		return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	/** The same intents that YayoGameMidlet.onCreate cancels. */
	private PendingIntent alarmIntent(String action) {
		// Request code 0 and no extras, so these PendingIntents differ only by action. The
		// keep-alive and reconnect alarms can be cancelled separately, and a freshly built one
		// matches the alarm set earlier.
		return PendingIntent.getService(this, 0, actionIntent(this, action), 0);
	}

	private void scheduleReconnect() {
		// A one-shot alarm; each failure sets it again, replacing the pending one because the
		// PendingIntent matches.
		alarmManager().set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + KEEP_ALIVE_INTERVAL * 1000L, alarmIntent(ACTION_RECONNECT));
	}

	public void cancelReconnect() {
		alarmManager().cancel(alarmIntent(ACTION_RECONNECT));
	}

	private void connect() {
		// The client id comes from the "deviceID" preference, and the connection subscribes to a
		// topic of that same name.
		String clientId = getSharedPreferences("YayoService", Context.MODE_PRIVATE).getString("deviceID", null);
		if (mConnection != null) {
			// The old connection's disconnect is posted to its own thread, so it may still be
			// closing while the new one connects.
			mConnection.disconnect();
		}
		// Returns before the broker is reached: isConnected stays false until the posted connect
		// job finishes on the new thread.
		mConnection = new MQTTConnection(MQTT_HOST, MQTT_BROKER_PORT_NUM, clientId);
	}

	private void reconnectIfNecessary() {
		// A connection still inside its connect job also reads as not connected here and is
		// replaced.
		if (mConnection == null || !mConnection.isConnected()) {
			connect();
		}
	}

	private final BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a connected active network leads on; losing the network does nothing here,
			// because connectionLost schedules the retry.
			NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				// Posted through the handler made in onCreate, so network-triggered reconnects run
				// on the same thread as onStartCommand.
				myBroadcastReceiver_Handler.post(new Runnable() {
					@Override
					public void run() {
						reconnectIfNecessary();
					}
				});
			}
		}
	};

	/**
	 * One connection to the broker. Connecting, publishing and disconnecting run on its own
	 * thread, never on the main thread.
	 */
	public class MQTTConnection implements MqttCallback {
		/**
		 * One thread per connection. It quits after disconnect, so a disconnected connection
		 * cannot be used again.
		 */
		private final HandlerThread myMqttThread = new HandlerThread("MQTTConnection");
		public final Handler myMqttThread_Handler;
		/**
		 * Written on the connection thread and read by isConnected from other threads, hence
		 * volatile.
		 */
		private volatile MqttClient mClient;

		MQTTConnection(final String host, final int port, final String clientId) {
			myMqttThread.start();
			myMqttThread_Handler = new Handler(myMqttThread.getLooper());
			myMqttThread_Handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Creating the client, connecting and subscribing all happen in this one
						// job, so any job posted after it sees a finished attempt. A failure at
						// any step is retried by the alarm after KEEP_ALIVE_INTERVAL seconds.
						mClient = new MqttClient("tcp://" + host + ":" + port, clientId, new MemoryPersistence());
						mClient.setCallback(MQTTConnection.this);
						MqttConnectOptions options = new MqttConnectOptions();
						options.setKeepAliveInterval(KEEP_ALIVE_INTERVAL);
						mClient.connect(options);
						mClient.subscribe(clientId);
					} catch (MqttException e) {
						e.printStackTrace();
						scheduleReconnect();
					}
				}
			});
		}

		public boolean isConnected() {
			return mClient != null && mClient.isConnected();
		}

		void publish(final String topic, final String message) {
			// Jobs run in post order, so a publish made right after construction waits for the
			// connect attempt. If mClient is still null or not connected, the exception is logged
			// and the message is lost.
			myMqttThread_Handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						mClient.publish(topic, new MqttMessage(message.getBytes("UTF-8")));
					} catch (Exception e) {
						Log.w(TAG, "message on " + topic + " dropped", e);
					}
				}
			});
		}

		void disconnect() {
			// Queued behind any pending publishes, so those go out before the client is closed.
			myMqttThread_Handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						if (mClient != null) {
							if (mClient.isConnected()) {
								mClient.disconnect();
							}
							mClient.close();
						}
					} catch (MqttException e) {
						e.printStackTrace();
					}
					// Quitting the looper ends the thread; jobs posted to this handler afterwards
					// are not run.
					myMqttThread.quit();
				}
			});
		}

		@Override
		public void connectionLost(Throwable cause) {
			Log.w(TAG, "connection lost", cause);
			// A lost connection is not retried at once but by the one-shot reconnect alarm.
			scheduleReconnect();
		}

		@Override
		public void messageArrived(String topic, MqttMessage message) {
			// The raw payload bytes go to the game together with the topic they arrived on.
			systools.TGRM_NetMessage(topic, message.getPayload());
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token) {
		}
	}
}
