/*
 * Wraps a Localisation parsed from a server JSON string; the string constructor parses at once,
 * while the empty one leaves the result null until the setter fills it.
 */
package com.telrinex.mobifine.rest.ws.user_location;

import com.telrinex.mobifine.rest.ws.map.Localisation;

import org.json.me.JSONException;

public class Yl_UserLocationResult
{
	private Localisation localisationResult;

	public Yl_UserLocationResult()
	{
	}

	public Yl_UserLocationResult(String str) throws JSONException
	{
		localisationResult = new Localisation(str);
	}

	public Localisation getLocalisationResult()
	{
		return localisationResult;
	}

	public void setLocalisationResult(Localisation localisationResult)
	{
		this.localisationResult = localisationResult;
	}

}
