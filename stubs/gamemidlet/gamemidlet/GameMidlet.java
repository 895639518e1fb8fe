/*
 * Stand-in for libGameMidlet, the native game library (a whole game, not rebuilt here). The
 * shadows beside this class take the place of the native methods of systools, systoolsex and
 * NdkGLRenderer: each call is recorded here with its arguments, and printed, so a run shows
 * what the game was handed.
 */
package gamemidlet;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameMidlet {
	/** Every call the game received, as "name(arg, arg)"; byte arrays are shown as UTF-8 text. */
	public static final List<String> calls = new CopyOnWriteArrayList<String>();
	/** What eyoGetCurScene answers. */
	public static int scene = 0;
	/** What yayoGetDingdanNum answers. */
	public static int orderNum = 0;

	static void record(String name, Object... args) {
		StringBuilder call = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			call.append(i == 0 ? "" : ", ")
					.append(arg instanceof byte[] ? new String((byte[]) arg, StandardCharsets.UTF_8) : arg);
		}
		calls.add(call.append(')').toString());
		System.out.println("GameMidlet <- " + call);
	}
}
