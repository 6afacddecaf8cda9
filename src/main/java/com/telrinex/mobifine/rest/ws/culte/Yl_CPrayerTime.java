/*
 * Serializable holder for six named times, filled from a JSON string with the keys Fajr, Chorouk,
 * Dohr, Asr, Maghreb and Icha. The values are kept as the strings the JSON gives and are not
 * parsed into times.
 */
package com.telrinex.mobifine.rest.ws.culte;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_CPrayerTime implements Serializable {

	private static final long serialVersionUID = 3784988309182462183L;
	private String fajr;
	private String chorouk;
	private String dohr;
	private String asr;
	private String maghreb;
	private String icha;

	public Yl_CPrayerTime() {
	}

	/**
	 * Malformed JSON or any missing key raises JSONException, leaving the fields read so far set.
	 */
	public Yl_CPrayerTime(String prayerTimeJson) throws JSONException {
		JSONObject json = new JSONObject(prayerTimeJson);
		if (null != json) {
			this.fajr = json.getString("Fajr");
			this.chorouk = json.getString("Chorouk");
			this.dohr = json.getString("Dohr");
			this.asr = json.getString("Asr");
			this.maghreb = json.getString("Maghreb");
			this.icha = json.getString("Icha");
		}
	}

	public void setFajr(String fajr) {
		this.fajr = fajr;
	}

	public String getFajr() {
		return fajr;
	}

	public void setChorouk(String chorouk) {
		this.chorouk = chorouk;
	}

	public String getChorouk() {
		return chorouk;
	}

	public void setDohr(String dohr) {
		this.dohr = dohr;
	}

	public String getDohr() {
		return dohr;
	}

	public void setAsr(String asr) {
		this.asr = asr;
	}

	public String getAsr() {
		return asr;
	}

	public void setMaghreb(String maghreb) {
		this.maghreb = maghreb;
	}

	public String getMaghreb() {
		return maghreb;
	}

	public void setIcha(String icha) {
		this.icha = icha;
	}

	public String getIcha() {
		return icha;
	}
}
