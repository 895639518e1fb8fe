/*
 * Stand-in for the egame pay SDK (a billing service, not rebuilt here). It answers unpaid:
 * every purchase fails unless a test's own call to setPaid has said otherwise. exit answers
 * as a player who confirms leaving.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {
	private static final String TAG = "EgamePay";
	private static boolean paid = false;

	/** For tests only: whether the next purchases succeed. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void init(Activity activity) {
		Log.i(TAG, "init " + activity);
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		Log.i(TAG, "pay " + params);
		if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, -1);
		}
	}

	public static void exit(Activity activity, EgameExitListener listener) {
		Log.i(TAG, "exit " + activity);
		listener.exit();
	}
}
