/*
 * Holds one group of map points: a class number, a width and height, a tooltip id and an array of
 * CToolTipPI entries. Two constructors read the same fields. One reads from a JSONObject, such as
 * an element of a TTPIs array in MapServResponse; the other parses a whole JSON body string. Each
 * element of the PIs array becomes a CToolTipPI. The no-argument constructor with the setters
 * builds one by hand.
 */
package com.telrinex.mobifine.rest.ws.map;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class CClassePI{
	
	private CToolTipPI[] pis;
	
	private int classNum;
	
	private int width;
	
	private int height;
	
	private String toolTipID;
	
	
	public CClassePI(){}
	
	public CClassePI(JSONObject obj) throws JSONException{
		
		// A null object leaves every field at its default, with pis null.
		if(obj != null){
		
			this.classNum = obj.getInt("ClassNum");
			this.width = obj.getInt("Width");
			this.height = obj.getInt("Height");
			this.toolTipID = obj.getString("ToolTipID");
			
			JSONArray array = obj.getJSONArray("PIs");
			if(array != null){
				
				pis = new CToolTipPI[array.length()];
				
				for(int i = 0; i < array.length(); i++){
					// Each element is cast to JSONObject, so an element that is not an object
					// throws ClassCastException rather than JSONException.
					pis[i] = new CToolTipPI((JSONObject)array.get(i));
				}
			}
		}
	}
	
	
	public CClassePI(String body) throws JSONException{
		JSONObject responseObject = new JSONObject(body);
	
		if(responseObject != null){
		
			this.classNum = responseObject.getInt("ClassNum");
			this.width = responseObject.getInt("Width");
			this.height = responseObject.getInt("Height");
			this.toolTipID = responseObject.getString("ToolTipID");
			
			JSONArray array = responseObject.getJSONArray("PIs");
			if(array != null){
				
				pis = new CToolTipPI[array.length()];
				
				for(int i = 0; i < array.length(); i++){
					pis[i] = new CToolTipPI((JSONObject)array.get(i));
				}
			}
		}
		
	}
	
	public void setClassNum(int classNum){
		this.classNum = classNum;
	}
	
	public int getClassNum(){
		return classNum;
	}
	
	public void setWidth(int width){
		this.width = width;
	}
	
	public int getWidth(){
		return width;
	}
	
	public void setHeight(int height){
		this.height = height;
	}
	
	public int getHeight(){
		return height;
	}
	
	public void setToolTipID(String toolTipID){
		this.toolTipID = toolTipID;
	}
	
	public String getToolTipID(){
		return toolTipID;
	}
	
	public void setCToolTipPI (CToolTipPI[] array){
		this.pis = array;
	}
	
	/**
	 * Returns the held array itself, not a copy.
	 */
	public CToolTipPI[] getCToolTipPI(){
		return pis;
	}
}
