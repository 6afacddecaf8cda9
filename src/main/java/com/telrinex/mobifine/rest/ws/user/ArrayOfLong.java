/*
 * Holds a long array; getLong returns the very reference that setLong stored, not a copy.
 */
package com.telrinex.mobifine.rest.ws.user;

public class ArrayOfLong {

	private long[] array;

	public void setLong(long[] array) {
		this.array = array;
	}

	public long[] getLong() {
		return this.array;
	}

}
