/*
 * Stand-in for the egame pay SDK's purchase listener (the real SDK is a billing service that
 * can't be had here). Only the members the game calls.
 */
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {
	void paySuccess(Map paramMap);

	void payFailed(Map paramMap, int errorInt);

	void payCancel(Map paramMap);
}
