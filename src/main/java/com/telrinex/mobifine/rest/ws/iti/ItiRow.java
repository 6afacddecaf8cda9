/*
 * Represents one step of an itinerary. It holds a step number, a direction, a road-map
 * instruction, per-step and cumulative distance and time as display strings, cumulative distance
 * and time as doubles, and a row-colour flag. The JSON constructor copies each field from a step
 * object. It passes the road-map text through processHtmlTags to turn its markup into plain text.
 */
package com.telrinex.mobifine.rest.ws.iti;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class ItiRow implements Serializable {
	private static final long serialVersionUID = -5829438704328729821L;

	private int step;
	
	private String direction;
	
	private String roadMap;
	
	private String distance;
	
	private String cumDistance;
	
	private String time;
	
	private String cumTime;
	
	private boolean changeRowColor;
	
	private double dCumDist;
	
	private double dCumTime;
	
	public ItiRow(){
		;
	}
	
	public ItiRow(JSONObject json) throws JSONException{
		
		// With a null object every field keeps its default value: 0, null, false or 0.0.
		if(json != null){
			this.step = json.getInt("Step");
			this.direction = json.getString("Direction");;
			this.roadMap = processHtmlTags(json.getString("RoadMap"));
			this.distance = json.getString("Distance");
			this.cumDistance = json.getString("CumDistance");
			this.time = json.getString("Time");
			this.cumTime = json.getString("CumTime");
			this.changeRowColor = json.getBoolean("ChangeRowColor");
			this.dCumDist = json.getDouble("dCumDist");
			this.dCumTime = json.getDouble("dCumTime");
		}
	}
	
	/**
	 * Strips markup in four passes, each repeated until its token no longer occurs. Every "<BR>"
	 * becomes ". ", and every "<B>", "</B>" and "&nbsp;" is deleted. Matching is case-sensitive,
	 * so lowercase tags stay. A leading "." is then dropped once. For example, "<B>Turn</B>
	 * left<BR>Then" becomes "Turn left. Then", and "<BR>Go" becomes ". Go" and then " Go".
	 */
	private static String processHtmlTags(String roadMap) {
		String output = roadMap;
		
		boolean needReplace = true;
		int index;
		while(needReplace){
			index = roadMap.indexOf("<BR>");
			if(index > -1){
				// index+4 skips the four characters of "<BR>". The string is rebuilt and searched
				// again from the start, so adjacent or repeated tags are all replaced.
				output = roadMap.substring(0, index)+". "+roadMap.substring(index+4, roadMap.length());
				roadMap = output;
			}else{
				needReplace = false;
			}
		}
		
		needReplace = true;
		while(needReplace){
			index = roadMap.indexOf("<B>");
			if(index > -1){
				output = roadMap.substring(0, index)+roadMap.substring(index+3, roadMap.length());
				roadMap = output;
			}else{
				needReplace = false;
			}
		}
		
		needReplace = true;
		while(needReplace){
			index = roadMap.indexOf("</B>");
			if(index > -1){
				output = roadMap.substring(0, index)+roadMap.substring(index+4, roadMap.length());
				roadMap = output;
			}else{
				needReplace = false;
			}
		}
		
		needReplace = true;
		while(needReplace){
			index = roadMap.indexOf("&nbsp;");
			if(index > -1){
				output = roadMap.substring(0, index)+roadMap.substring(index+6, roadMap.length());
				roadMap = output;
			}else{
				needReplace = false;
			}
		}

		// After the loops, output and roadMap hold the same text, so output changes here only when
		// the text begins with ".". Only that one character is removed, and any space after it is
		// kept.
		int indexPoint = roadMap.indexOf(".");// remove "." if it's the first character
		if(indexPoint == 0)
			output = roadMap.substring(1, roadMap.length());

		return output;
	}


	public void setStep(int step){
		this.step = step;
	}
	
	public int getStep(){
		return step;
	}
	
	public void setDirection(String direction){
		this.direction = direction;
	}
	
	public String getDirection(){
		return direction;
	}
	
	public void setRoadMap(String roadMap){
		this.roadMap = roadMap;
	}
	
	public String getRoadMap(){
		return roadMap;
	}
	
	public void setDistance(String distance){
		this.distance = distance;
	}
	
	public String getDistance(){
		return distance;
	}
	
	public void setCumDistance(String cumDistance){
		this.cumDistance = cumDistance;
	}
	
	public String getCumDistance(){
		return cumDistance;
	}
	
	public void setTime(String time){
		this.time = time;
	}
	
	public String getTime(){
		return time;
	}
	
	public void setCumTime(String cumTime){
		this.cumTime = cumTime;
	}
	
	public String getCumTime(){
		return cumTime;
	}
	
	public void setChangeRowColor(boolean changeRowColor){
		this.changeRowColor = changeRowColor;
	}
	
	public boolean getChangeRowColor(){
		return changeRowColor;
	}
	
	public void setDCumDist(double dCumDist){
		this.dCumDist = dCumDist;
	}
	
	public double getDCumDist(){
		return dCumDist;
	}
	
	public void setDCumTime(double dCumTime){
		this.dCumTime = dCumTime;
	}
	
	public double getDCumTime(){
		return dCumTime;
	}
}
