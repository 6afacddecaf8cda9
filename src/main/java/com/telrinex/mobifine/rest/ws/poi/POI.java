package com.telrinex.mobifine.rest.ws.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * A point of interest as the server sends it: search result, night pharmacy, favourite (stored by
 * ORMLite in "mobifine_favorites") and map item. dbId is the row key of the favourites table; id
 * is the web service id. The distance is not stored, so a favourite read back has distance 0.
 */
@DatabaseTable(tableName = "mobifine_favorites")
public class POI implements Parcelable, Serializable {

	private static final long serialVersionUID = 3172860913640559107L;

	@DatabaseField(generatedId = true)
	private Integer dbId;

	@DatabaseField
	private int id;

	@DatabaseField
	private String title = "";

	@DatabaseField
	private String adress = "";

	@DatabaseField
	private String tel = "";

	@DatabaseField
	private String fax = "";

	@DatabaseField
	private String email = "";

	@DatabaseField
	private String webSite = "";

	@DatabaseField
	private String info = "";

	@DatabaseField
	private double la;

	@DatabaseField
	private double lo;

	@DatabaseField
	private float note;

	@DatabaseField
	private int avis;

	/**
	 * Number shown on the list row and the map marker; -1 for a POI made here rather than
	 * received, which the map shows without number, details or call button.
	 */
	@DatabaseField
	private int displayId;

	@DatabaseField
	private boolean piRow;

	@DatabaseField
	private boolean nightPharmacy;

	private int distance;

	/**
	 * Also used by ORMLite to build the rows it reads.
	 */
	public POI() {
		this.displayId = -1;
	}

	/**
	 * Every key is read with get*, so the server must send them all.
	 */
	public POI(JSONObject jsonRoot, int displayId) throws JSONException {
		this.displayId = displayId;
		this.id = jsonRoot.getInt("Id");
		this.title = jsonRoot.getString("Title");
		this.adress = jsonRoot.getString("Adress");
		this.tel = jsonRoot.getString("Tel");
		this.fax = jsonRoot.getString("Fax");
		this.email = jsonRoot.getString("Email");
		this.webSite = jsonRoot.getString("WebSite");
		this.info = jsonRoot.getString("Info");
		this.la = jsonRoot.getDouble("La");
		this.lo = jsonRoot.getDouble("Lo");
		this.distance = jsonRoot.getInt("Distance");
		this.note = jsonRoot.getFloat("Note");
		this.avis = jsonRoot.getInt("Avis");
		this.piRow = jsonRoot.getBoolean("IsPiRow");
		this.nightPharmacy = jsonRoot.getBoolean("IsNightPharmacy");
	}

	private POI(Parcel in) {
		this.dbId = (Integer) in.readValue(Integer.class.getClassLoader());
		this.id = in.readInt();
		this.title = in.readString();
		this.adress = in.readString();
		this.tel = in.readString();
		this.fax = in.readString();
		this.email = in.readString();
		this.webSite = in.readString();
		this.info = in.readString();
		this.la = in.readDouble();
		this.lo = in.readDouble();
		this.note = in.readFloat();
		this.avis = in.readInt();
		this.displayId = in.readInt();
		this.piRow = in.readInt() == 1;
		this.nightPharmacy = in.readInt() == 1;
		this.distance = in.readInt();
	}

	// updates the running average note with one more rating
	public void addRating(float newNote) {
		this.avis = this.avis + 1;
		this.note = (this.note * (this.avis - 1) + newNote) / this.avis;
	}

	public Integer getDbId() {
		return dbId;
	}

	public void setDbId(Integer dbId) {
		this.dbId = dbId;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAdress() {
		return adress;
	}

	public String getTel() {
		return tel;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getWebSite() {
		return webSite;
	}

	public String getInfo() {
		return info;
	}

	public double getLa() {
		return la;
	}

	public void setLa(double la) {
		this.la = la;
	}

	public double getLo() {
		return lo;
	}

	public void setLo(double lo) {
		this.lo = lo;
	}

	public float getNote() {
		return note;
	}

	public void setNote(float note) {
		this.note = note;
	}

	public int getAvis() {
		return avis;
	}

	public void setAvis(int avis) {
		this.avis = avis;
	}

	public int getDisplayId() {
		return displayId;
	}

	/**
	 * Distance in metres from the searched position.
	 */
	public int getDistance() {
		return distance;
	}

	public boolean isPiRow() {
		return piRow;
	}

	public boolean isNightPharmacy() {
		return nightPharmacy;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(dbId);
		dest.writeInt(id);
		dest.writeString(title);
		dest.writeString(adress);
		dest.writeString(tel);
		dest.writeString(fax);
		dest.writeString(email);
		dest.writeString(webSite);
		dest.writeString(info);
		dest.writeDouble(la);
		dest.writeDouble(lo);
		dest.writeFloat(note);
		dest.writeInt(avis);
		dest.writeInt(displayId);
		dest.writeInt(piRow ? 1 : 0);
		dest.writeInt(nightPharmacy ? 1 : 0);
		dest.writeInt(distance);
	}

	public static final Parcelable.Creator<POI> CREATOR = new Parcelable.Creator<POI>() {
		public POI createFromParcel(Parcel in) {
			return new POI(in);
		}

		public POI[] newArray(int size) {
			return new POI[size];
		}
	};
}
