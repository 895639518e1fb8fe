/*
 * Stand-in for the egame pay SDK's exit listener (the real SDK is a billing service that can't
 * be had here). Only the members the game calls.
 */
package cn.egame.terminal.paysdk;

public interface EgameExitListener {
	void exit();

	void cancel();
}
