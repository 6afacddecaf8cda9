/*
 * Declares two weather lookups, by current position or by city name.
 */
package com.telrinex.mobifine.rest.ws.meteo;

public interface WS_Yl_Meteo {

	Yl_MeteoResult getMeteoFromMyPos() throws Exception;
	Yl_MeteoResult getCityMeteo(String cityName) throws Exception;
}
