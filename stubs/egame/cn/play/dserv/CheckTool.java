/*
 * Stand-in for CheckTool, the channel's "more games" and ad service (can't be had here): it
 * only logs that it was called.
 */
package cn.play.dserv;

import android.content.Context;
import android.util.Log;

public class CheckTool {
	private static final String TAG = "CheckTool";

	public static void init(Context context) {
		Log.i(TAG, "init " + context);
	}

	public static void more(Context context) {
		Log.i(TAG, "more " + context);
	}
}
