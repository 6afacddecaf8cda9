/*
 * Holds the weather location choice, a use-current-position flag and a city name, which
 * MeteoListAdapter reads.
 */
package com.telrinex.mobifine.meteo;

public class MeteoSelectionBean {

	private boolean mypos;

	private String city = "";

	public boolean isMypos() {
		return mypos;
	}

	public void setMypos(boolean mypos) {
		this.mypos = mypos;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

}
