/*
 * Holds one detailed place entry: contact fields, a title, an info text, a rating average ("Note")
 * with its count ("Avis") and the server id, on top of the display number, address and distance
 * from PIAdress. Static factories build PIRow arrays from JSON numbered from 1, and the
 * PIAdress-typed fromJson overloads delegate to them. addComment folds one new rating into the
 * local average, and toPoiParameterAddress turns an entry into an Address parameter.
 */
package com.telrinex.mobifine.rest.ws.poi;

import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.address.AddressType;

import java.io.Serializable;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class PIRow extends PIAdress implements Serializable {
	private static final long serialVersionUID = -8023335787210366781L;
	/**
	 * These static methods hide the PIAdress versions rather than override them, so the call
	 * resolves by the class named. The returned array is really a PIRow[], so storing a plain
	 * PIAdress into it throws ArrayStoreException.
	 */
	public static PIAdress[] fromJson(String jsonString) throws JSONException {
        return rowsFromJson(jsonString);
    }

    public static PIAdress[] fromJson(String jsonString, String objectName) throws JSONException {
        return rowsFromJson(jsonString, objectName);
    }
	private int piId;
	private String title;
	private String infoAddress;
	private String tel;
	private String fax;
	private String email;
	private String webSite;
	private String info;
	private float note;
	private int avis;

	public PIRow() {
		super();
	}
	
	public static PIRow[] rowsFromJson(String jsonString, String objectName) throws JSONException {
		PIRow[] pis = null;
		JSONObject jsonRoot = new JSONObject(jsonString);
		JSONArray listJSONArray = jsonRoot.getJSONArray(objectName);
		if (listJSONArray != null) {
			pis = new PIRow[listJSONArray.length()];
			for (int i = 0; i < listJSONArray.length(); i++) {
				pis[i] = new PIRow((JSONObject) listJSONArray.get(i),(i+1));
			}
		}
		return pis;
	}
	
    public static PIRow[] rowsFromJson(String jsonString) throws JSONException {
        PIRow[] pis = null;
        
        JSONArray listJSONArray = new JSONArray(jsonString);
        if (listJSONArray != null) {
            pis = new PIRow[listJSONArray.length()];
            for (int i = 0; i < listJSONArray.length(); i++) {
                pis[i] = new PIRow((JSONObject) listJSONArray.get(i),(i+1));
            }
        }
        return pis;
    }  	

	/**
	 * The implicit super() runs first and gives address a fresh empty Address, which the last step
	 * replaces with the parsed "PosAdress". Every listed key must be present, since getString,
	 * getInt and getFloat throw JSONException on a missing key.
	 */
	public PIRow(JSONObject jsonRoot, int displayId) throws JSONException {
		if (jsonRoot != null) {

			this.displayId = displayId;
			this.title = jsonRoot.getString("Title");
			this.infoAddress = jsonRoot.getString("InfoAdress");
			this.tel = jsonRoot.getString("Tel");
			this.fax = jsonRoot.getString("Fax");
			this.email = jsonRoot.getString("Email");
			this.webSite = jsonRoot.getString("WebSite");
			this.distance = jsonRoot.getInt("Distance");

			this.info = jsonRoot.getString("Info");
			this.note = jsonRoot.getFloat("Note");
			this.avis = jsonRoot.getInt("Avis");
			this.piId = jsonRoot.getInt("Id");
			this.setAddress(new Address(jsonRoot.getJSONObject("PosAdress")));

		}

	}
	
	// updates the running average note with one more rating
	public void addComment(float newNote) {
		// Incrementing first makes avis - 1 below the old count. For example, a note of 4.0 over 3
		// ratings plus a new 2 gives avis 4 and note (4.0*3+2)/4 = 3.5; with avis 0, the note
		// simply becomes newNote.
		this.avis = this.avis + 1;
		this.note = (this.note * (this.avis - 1) + newNote) / this.avis;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTel() {
		return tel;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFax() {
		return fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public String getWebSite() {
		return webSite;
	}

	public String toString() {
		StringBuffer str = new StringBuffer();
		// A null title or infoAddress shows up as "null" in the result, as StringBuffer.append
		// does for null strings.
		str.append(this.title).append(" ").append(this.infoAddress);
		return str.toString();
	}

	public int getPiId() {
		return piId;
	}

	public void setPiId(int id) {
		this.piId = id;
	}

	public int getAvis() {
		return avis;
	}

	public void setAvis(int avis) {
		this.avis = avis;
	}

	public float getNote() {
		return note;
	}

	public void setNote(float note) {
		this.note = note;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
	
	/**
	 * Mutates and returns the passed Address. It marks the address as AddressType.PI, then sets
	 * its free field to the piId as text or, when fromFavorite is true, sets its place to the
	 * title.
	 */
	public Address toPoiParameterAddress(Address adress, boolean fromFavorite) {
		
		adress.setType(AddressType.PI);

		if(!fromFavorite){
			adress.setFreeField(""+piId);
		} else{
			adress.setPlace(title);
		}
		
		return adress;
	}

	public String getInfoAddress() {
		return infoAddress;
	}

	public void setInfoAddress(String infoAddress) {
		this.infoAddress = infoAddress;
	}

	
}
