/*
 * Keeps process-wide static session state, the time of the last user interaction and a connected
 * flag, which isTimeout combines.
 */
package com.telrinex.mobifine.common;

public class TimeOutManager {

	/**
	 * 20 minutes in milliseconds: 20 × 60 × 1000 = 1,200,000.
	 */
	private static final long INACTIVITY_TIMEOUT = 20 * 60 * 1000;
	private static long lastInteractionTime = System.currentTimeMillis();
	private static boolean isConnected = false;

	public static long getLastInteractionTime() {
		return lastInteractionTime;
	}

	public static void resetInactivityTimer() {
		lastInteractionTime = System.currentTimeMillis();
	}

	public static boolean isTimeout() {
		// True once more than 1,200,000 ms have passed (exactly 1,200,000 is not yet a timeout),
		// or whenever the session is marked disconnected, so a fresh timer still reports a timeout
		// until setConnected(true).
		return (System.currentTimeMillis() - lastInteractionTime > INACTIVITY_TIMEOUT)
				|| (!isConnected);
	}

	public static void setLastInteractionTime(long lastInteractionTime) {
		TimeOutManager.lastInteractionTime = lastInteractionTime;
	}

	public static void setConnected(boolean isConnected) {
		TimeOutManager.isConnected = isConnected;
	}

	public static boolean isConnected() {
		return isConnected;
	}

}
