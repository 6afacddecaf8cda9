/*
 * Holds one weather observation as fourteen strings, from station name and distance through
 * temperatures, wind, visibility, pressure and humidity to sunrise and sunset. It is built from a
 * JSON object whose keys are the capitalized field names. fromJson turns a named array at the root
 * of a reply into an array of these, in reply order, and the fields are otherwise set and read
 * through plain accessors.
 */
package com.telrinex.mobifine.rest.ws.meteo;

import java.io.Serializable;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_CMeteoInfo implements Serializable{

	/**
	 * Changing this id makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -4079536416767384403L;

	
	/**
	 * All values are kept as the raw strings the service sends, so a caller that needs numbers
	 * such as temperatures must parse them itself.
	 */
	private String station;
	private String distToStation;
	private String observedTime;
	private String currentTemperature;
	private String maxTemperature;
	private String minTemperature;
	private String image;
	private String windDirection;
	private String windSpeed;
	private String visibility;
	private String pressure;
	private String humidity;
	private String sunset;
	private String sunrise;
	
	
	public Yl_CMeteoInfo() {
		super();
	}
	
	/**
	 * A missing objectName key or a non-object element makes this throw JSONException or
	 * ClassCastException instead of returning partial data; otherwise the result holds one entry
	 * per array element.
	 */
	public static Yl_CMeteoInfo[] fromJson(String jsonString,String objectName) throws JSONException {
		Yl_CMeteoInfo[] meteo = null;
		
    	JSONObject jsonRoot = new JSONObject(jsonString);
		JSONArray listJSONArray = jsonRoot.getJSONArray(objectName);
		if(listJSONArray != null){
			meteo =  new Yl_CMeteoInfo[listJSONArray.length()];
			for (int i = 0; i < listJSONArray.length(); i++) {
				meteo[i] = new Yl_CMeteoInfo((JSONObject)listJSONArray.get(i));
			}
		}
		return meteo;
	}
	

	/**
	 * Every one of the fourteen keys must be present, since getString throws JSONException on a
	 * missing one, while a null object leaves every field null. Yl_MeteoResult calls this
	 * constructor directly for each entry.
	 */
	public Yl_CMeteoInfo(JSONObject object) throws JSONException {
		super();
		if(object != null){
			
			station = object.getString("Station");  
			distToStation = object.getString("DistToStation");  
			observedTime = object.getString("ObservedTime");  
			currentTemperature = object.getString("CurrentTemperature");  
			maxTemperature = object.getString("MaxTemperature");  
			minTemperature = object.getString("MinTemperature");  
			image = object.getString("Image");  
			windDirection = object.getString("WindDirection");  
			windSpeed = object.getString("WindSpeed");  
			visibility = object.getString("Visibility");  
			pressure = object.getString("Pressure");  
			humidity = object.getString("Humidity");  
			sunset = object.getString("Sunset");  
			sunrise = object.getString("Sunrise");  
		}
	}
	
	
	public void setStation(String station) {
		this.station = station;
	}


	public String getStation() {
		return station;
	}


	public void setDistToStation(String distToStation) {
		this.distToStation = distToStation;
	}


	public String getDistToStation() {
		return distToStation;
	}


	public void setObservedTime(String observedTime) {
		this.observedTime = observedTime;
	}


	public String getObservedTime() {
		return observedTime;
	}


	public void setCurrentTemperature(String currentTemperature) {
		this.currentTemperature = currentTemperature;
	}


	public String getCurrentTemperature() {
		return currentTemperature;
	}


	public void setMaxTemperature(String maxTemperature) {
		this.maxTemperature = maxTemperature;
	}


	public String getMaxTemperature() {
		return maxTemperature;
	}


	public void setMinTemperature(String minTemperature) {
		this.minTemperature = minTemperature;
	}


	public String getMinTemperature() {
		return minTemperature;
	}


	public void setImage(String image) {
		this.image = image;
	}


	public String getImage() {
		return image;
	}


	public void setWindDirection(String windDirection) {
		this.windDirection = windDirection;
	}


	public String getWindDirection() {
		return windDirection;
	}


	public void setWindSpeed(String windSpeed) {
		this.windSpeed = windSpeed;
	}


	public String getWindSpeed() {
		return windSpeed;
	}


	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}


	public String getVisibility() {
		return visibility;
	}


	public void setPressure(String pressure) {
		this.pressure = pressure;
	}


	public String getPressure() {
		return pressure;
	}


	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}


	public String getHumidity() {
		return humidity;
	}


	public void setSunset(String sunset) {
		this.sunset = sunset;
	}


	public String getSunset() {
		return sunset;
	}


	public void setSunrise(String sunrise) {
		this.sunrise = sunrise;
	}


	public String getSunrise() {
		return sunrise;
	}

}
