package com.telrinex.mobifine.common;

import android.text.TextUtils;

import java.security.SecureRandom;

/**
 * The application Session-id
 */
public class SessionIdManager
{
	/**
	 * One id per process, created lazily; synchronized so concurrent first calls cannot produce
	 * two ids.
	 */
	private static String sessionId;

	/**
	 * @return the session-id of the current application execution,
	 * generated on first use.
	 */
	public static synchronized String getSessionId()
	{
		if (TextUtils.isEmpty(sessionId))
		{
			sessionId = generateSessionId();
		}
		return sessionId;
	}

	private SessionIdManager()
	{}

	private static String generateSessionId()
	{
		SecureRandom generator = new SecureRandom();
		// A random int as decimal text, possibly negative, e.g. "-1482736".
		return String.valueOf(generator.nextInt());
	}
}
