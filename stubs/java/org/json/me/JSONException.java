/*
 * Stand-in for the JSON ME library's JSONException: only the members MobiFine calls. The
 * org.json.me classes hand their work on to Android's org.json and rethrow its errors as this.
 */
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}

	/** A call into org.json that may throw its own JSONException. */
	interface Call<T> {
		T run() throws org.json.JSONException;
	}

	/** Runs the call, turning org.json's exception into this one. */
	static <T> T call(Call<T> call) throws JSONException {
		try {
			return call.run();
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}
}
