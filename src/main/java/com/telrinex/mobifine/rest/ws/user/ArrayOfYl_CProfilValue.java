/*
 * Holds an array of profile values; the getter returns the same array reference the setter stored,
 * with no copy.
 */
package com.telrinex.mobifine.rest.ws.user;

public class ArrayOfYl_CProfilValue {

	private Yl_CProfilValue[] yl_CProfilValue;

	public void setYl_CProfilValue(Yl_CProfilValue[] yl_CProfilValue) {
		this.yl_CProfilValue = yl_CProfilValue;
	}

	public Yl_CProfilValue[] getYl_CProfilValue() {
		return this.yl_CProfilValue;
	}

}
