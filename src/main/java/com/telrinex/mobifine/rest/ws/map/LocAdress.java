package com.telrinex.mobifine.rest.ws.map;

import com.telrinex.mobifine.rest.ws.address.AddressType;

import java.io.Serializable;
import java.util.Objects;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Position sent to the server. The type is one of the AddressType codes (1 LatLong, 3 Phone,
 * 4 CellId, ...); the name carries a city name, or the cell id for type 4, and starts empty so
 * toJson never sees null.
 */
public class LocAdress implements Serializable {

	private static final long serialVersionUID = -4410870612394017753L;
	private double la;
	private double lo;
	private int type;
	private String name = "";

	public LocAdress() {
	}

	public LocAdress(int type) {
		this.type = type;
	}

	public LocAdress(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public LocAdress(double la, double lo, int type) {
		this.la = la;
		this.lo = lo;
		this.type = type;
	}

	/**
	 * Takes micro-degrees, as GeoPoint.getLatitudeE6/getLongitudeE6 give them, and makes a
	 * LatLong (type 1) position.
	 */
	public LocAdress(int latE6, int lonE6) {
		this(latE6 / 1E6, lonE6 / 1E6, AddressType.LatLong);
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("La", this.la);
		json.put("Lo", this.lo);
		json.put("Type", this.type);
		json.put("Name", this.name);
		return json;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The same place: same coordinates, type and name. ItineraryActivity offers no route between a
	 * start and an arrival that are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LocAdress)) {
			return false;
		}
		LocAdress other = (LocAdress) o;
		return la == other.la && lo == other.lo && type == other.type && name.equals(other.name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(la, lo, type, name);
	}
}
