/*
 * Declares the one callback through which the purchase tool hands each outcome code back to the
 * game.
 */
package com.calronix.fjiptv.prop;

/**
 * Implemented by the game. FJ_IPTV_PORP_TOOL reports each answer code here: 10 prop bought, 0
 * recharged, -2 cancelled, 1 left with a back key, any other code a failure.
 */
public interface FJ_IPTV_Listenner {
	public void FJ_PROP_listener(int backCode);
}
