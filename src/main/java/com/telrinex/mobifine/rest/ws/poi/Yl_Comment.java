/*
 * Turns comment records from a JSON reply into Yl_Comment objects and keeps their fields. One
 * fromJson reads an array nested under a named key of a top-level object, and the other reads a
 * top-level array. Both build each element through the JSONObject constructor, so the parsing
 * rules live in one place.
 */
package com.telrinex.mobifine.rest.ws.poi;

import java.io.Serializable;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Yl_Comment implements Serializable {

	private static final long serialVersionUID = 4585578760479612026L;
	private int id;
	private String nickName;
	private int note;
	private String comment;
	private String comDate;	
	
	public Yl_Comment() {
	}
	
	/**
     * Permet d'obtenir le tableau de commentaire a partir Json
     * @param response
     * @param jsonObjectName
     * @return Yl_Comment[]
     * @throws JSONException
     */
	public static Yl_Comment[] fromJson(String response, String jsonObjectName) throws JSONException {
		// Stays null only if the array lookup yields null; an empty array gives a zero-length
		// result, not null.
		Yl_Comment[] comments = null;
		final JSONObject jsonObject = new JSONObject(response);
		final JSONArray jsonArray = jsonObject.getJSONArray(jsonObjectName);
		if (jsonArray != null) {
			comments = new Yl_Comment[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each element must be a JSON object, or the cast throws ClassCastException.
				comments[i] = new Yl_Comment((JSONObject) jsonArray.get(i));
			}
		}
		return comments;
	}
	
    /**
     * Works like the two-argument form, but the response itself must be the array.
     */
    public static Yl_Comment[] fromJson(String response) throws JSONException {
    	Yl_Comment[] comments = null;
		final JSONArray jsonArray = new JSONArray(response);
		if (jsonArray != null) {
			comments = new Yl_Comment[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				comments[i] = new Yl_Comment((JSONObject) jsonArray.get(i));
			}
		}
		return comments;
	}
    
    public Yl_Comment(JSONObject jsonObject) throws JSONException {
		if (jsonObject != null) {
			this.id = jsonObject.getInt("Id");
			this.nickName = jsonObject.getString("NickName");
			this.note = jsonObject.getInt("Note");
			this.comment = jsonObject.getString("Comment");
			// The date key is lowercase "comDate", unlike the capitalised keys above; a null
			// jsonObject leaves every field at its default.
			this.comDate = jsonObject.getString("comDate");
		}
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getNote() {
		return note;
	}

	public void setNote(int note) {
		this.note = note;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public String getComDate() {
		return comDate;
	}

	public void setComDate(String comDate) {
		this.comDate = comDate;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}
	
}
