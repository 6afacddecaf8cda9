package com.telrinex.mobifine.database.poi;

import com.j256.ormlite.field.DatabaseField;
import com.telrinex.mobifine.rest.ws.address.Address;
import com.telrinex.mobifine.rest.ws.poi.PIAdress;
import com.telrinex.mobifine.rest.ws.poi.PIRow;

import java.io.Serializable;

/**
 * Flattened copy of a PIRow or PIAdress for local storage: the address is held as separate columns
 * and rebuilt on demand by getAddress.
 */
public class Favorite extends PIRow implements Serializable {

	private static final long serialVersionUID = -1091875773299291595L;

	@DatabaseField
	private String city = "";

	@DatabaseField
	private int addressType;

	@DatabaseField
	private String street = "";

	@DatabaseField
	private String place = "";

	@DatabaseField
	private int numStreet;

	@DatabaseField
	private String freeField = "";

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	@DatabaseField
	private boolean myPosition = false;

	@DatabaseField
	private boolean knownPlaces;

	/**
	 * Not a database column, so the value is lost after a reload from the table and reads back as
	 * 0.
	 */
	private int displayId;

	@DatabaseField
	private int distance;

	/**
	 * Persisted, so a reloaded row keeps its point-of-interest form in toString.
	 */
	@DatabaseField
	private boolean isPiRow;

	@DatabaseField
	private String title;

	@DatabaseField
	private String infoAddress;

	@DatabaseField
	private String tel;

	@DatabaseField
	private String fax;

	@DatabaseField
	private String email;

	@DatabaseField
	private String webSite;

	@DatabaseField
	private int piId;

	@DatabaseField
	private int avis;

	@DatabaseField
	private float note;

	@DatabaseField
	private String info;

	/**
	 * @return the isPiRow
	 */
	public boolean isPiRow() {
		return isPiRow;
	}

	/**
	 * @param isPiRow
	 *            the isPiRow to set
	 */
	public void setPiRow(boolean isPiRow) {
		this.isPiRow = isPiRow;
	}

	/**
	 * @return the displayId
	 */
	public int getDisplayId() {
		return displayId;
	}

	/**
	 * @param displayId
	 *            the displayId to set
	 */
	public void setDisplayId(int displayId) {
		this.displayId = displayId;
	}

	/**
	 * @return the distance
	 */
	public int getDistance() {
		return distance;
	}

	/**
	 * @param distance
	 *            the distance to set
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city
	 *            the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * @param street
	 *            the street to set
	 */
	public void setStreet(String street) {
		this.street = street;
	}

	/**
	 * @return the place
	 */
	public String getPlace() {
		return place;
	}

	/**
	 * @param place
	 *            the place to set
	 */
	public void setPlace(String place) {
		this.place = place;
	}

	/**
	 * @return the numStreet
	 */
	public int getNumStreet() {
		return numStreet;
	}

	/**
	 * @param numStreet
	 *            the numStreet to set
	 */
	public void setNumStreet(int numStreet) {
		this.numStreet = numStreet;
	}

	/**
	 * @return the freeField
	 */
	public String getFreeField() {
		return freeField;
	}

	/**
	 * @param freeField
	 *            the freeField to set
	 */
	public void setFreeField(String freeField) {
		this.freeField = freeField;
	}

	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude
	 *            the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude
	 *            the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the addressType
	 */
	public int getType() {
		return addressType;
	}

	/**
	 * @param addressType
	 *            the addressType to set
	 */
	public void setType(int addressType) {
		this.addressType = addressType;
	}

	/**
	 * @return the myPosition
	 */
	public boolean isMyPosition() {
		return myPosition;
	}

	/**
	 * @param myPosition
	 *            the myPosition to set
	 */
	public void setMyPosition(boolean myPosition) {
		this.myPosition = myPosition;
	}

	/**
	 * @return the knownPlaces
	 */
	public boolean isKnownPlaces() {
		return knownPlaces;
	}

	/**
	 * @param knownPlaces
	 *            the knownPlaces to set
	 */
	public void setKnownPlaces(boolean knownPlaces) {
		this.knownPlaces = knownPlaces;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfoAddress() {
		return infoAddress;
	}

	public void setInfoAddress(String infoAddress) {
		this.infoAddress = infoAddress;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebSite() {
		return webSite;
	}

	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	public int getPiId() {
		return piId;
	}

	public void setPiId(int piId) {
		this.piId = piId;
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

	public Favorite() {

	}

	/**
	 * 
	 * @param piAdress
	 */
	public Favorite(PIAdress piAdress) {
		// The address is copied field by field; a null address from the source throws a
		// NullPointerException in fillAddress.
		this.displayId = piAdress.getDisplayId();
		fillAddress(piAdress.getAddress());
		this.distance = piAdress.getDistance();
		// Only address fields are set here, so the point-of-interest fields such as title and tel
		// stay null.
		this.isPiRow = false;
	}

	public Favorite(PIRow piRow) {
		this.displayId = piRow.getDisplayId();
		fillAddress(piRow.getAddress());
		this.distance = piRow.getDistance();
		this.title = piRow.getTitle();
		this.infoAddress = piRow.getInfoAddress();
		this.tel = piRow.getTel();
		this.fax = piRow.getFax();
		this.email = piRow.getEmail();
		this.webSite = piRow.getWebSite();
		this.piId = piRow.getPiId();
		this.avis = piRow.getAvis();
		this.note = piRow.getNote();
		this.info = piRow.getInfo();
		// Marks the row as a point of interest so toString shows title and info address instead of
		// the street.
		this.isPiRow = true;
	}

	private void fillAddress(Address address) {
		this.city = address.getCity();
		this.street = address.getStreet();
		this.place = address.getPlace();
		this.addressType = address.getType();
		this.numStreet = address.getNumStreet();
		this.freeField = address.getFreeField();
		this.latitude = address.getLatitude();
		this.longitude = address.getLongitude();
		this.myPosition = address.isMyPosition();
		this.knownPlaces = address.isKnownPlaces();
	}

	public Address getAddress() {
		// Builds a new Address on every call, so changes made to the returned object are not
		// written back to this favorite.
		Address address = new Address(this.city, this.street, this.place,
				this.addressType);
		address.setNumStreet(this.numStreet);
		address.setFreeField(this.freeField);
		address.setLatitude(this.latitude);
		address.setLongitude(this.longitude);
		address.setMyPosition(this.myPosition);
		address.setKnownPlaces(this.knownPlaces);
		return address;
	}

	/**
	 * <p>
	 * Permet de retourner une chaine de caracteres representant un objet
	 * <code>PIAdress</code>. L'adresse est affich&eacute;e sous la forme :
	 * <ul>
	 * <li>Numero + Rue + Ville</li>
	 * <li>Rue + Ville</li>
	 * </ul>
	 * </p>
	 * 
	 * @return Une chaine de caracteres de cet objet
	 */
	@Override
	public String toString() {
		StringBuffer buff = new StringBuffer();

		// Order matters: a point-of-interest row wins over the position flag, which wins over the
		// street form.
		if (this.isPiRow) {
			buff.append(title).append(" ").append(this.infoAddress);
		} else if (isMyPosition()) {
			buff.append("Ma Position");
		} else {
			// A number of 0 or less means no street number, giving "Rue Ville" rather than "0 Rue
			// Ville".
			if (this.numStreet > 0) {
				buff.append(this.numStreet).append(" ").append(this.street).append(" ").append(this.city);
			} else {
				buff.append(this.street).append(" ").append(this.city);
			}
		}
		return buff.toString();
	}

	@Override
	public void addComment(float note) {
		this.avis++;
		// The count is bumped first so the old mean is weighted by the previous count (avis - 1)
		// and the new note by one. Example: note 4.0 over 2 reviews, add 1.0 gives avis 3 and (4.0
		// * 2 + 1.0) / 3 = 3.0.
		this.note = (this.note * (this.avis - 1) + note) / this.avis;
	}

	/**
	 * @return the piRow
	 */
	public PIRow getPiRow() {
		// Returns this same object, not a copy, so changes through the result change this
		// favorite.
		return this;
	}

	/**
	 * @return the pIAdress
	 */
	public PIAdress getPiAdress() {
		return this;
	}

	/**
	 * Copies only the point-of-interest fields; the address, distance, displayId and isPiRow are
	 * left unchanged.
	 */
	public void setPiRow(PIRow tmpFavorite) {
		this.title = tmpFavorite.getTitle();
		this.infoAddress = tmpFavorite.getInfoAddress();
		this.tel = tmpFavorite.getTel();
		this.fax = tmpFavorite.getFax();
		this.email = tmpFavorite.getEmail();
		this.webSite = tmpFavorite.getWebSite();
		this.piId = tmpFavorite.getPiId();
		this.avis = tmpFavorite.getAvis();
		this.note = tmpFavorite.getNote();
		this.info = tmpFavorite.getInfo();
	}

}
