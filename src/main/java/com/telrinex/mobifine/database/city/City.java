package com.telrinex.mobifine.database.city;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A city of the asset lists, stored by ORMLite in "mobifine_cities" and shown by its name.
 */
@DatabaseTable(tableName = "mobifine_cities")
public class City implements Parcelable {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	@DatabaseField
	private double latitude;

	@DatabaseField
	private double longitude;

	/**
	 * ORMLite needs a no-argument constructor to build rows that it reads.
	 */
	public City() {
	}

	/**
	 * Parses one asset line "name;latitude;longitude", for example "Rabat;34.0209;-6.8416". A
	 * line without ';' is a name alone, with coordinates 0.
	 */
	public City(String line) {
		String[] fields = line.split(";");
		this.name = fields[0];
		if (fields.length > 2) {
			this.latitude = Double.parseDouble(fields[1]);
			this.longitude = Double.parseDouble(fields[2]);
		}
	}

	private City(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.latitude = in.readDouble();
		this.longitude = in.readDouble();
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		public City createFromParcel(Parcel in) {
			return new City(in);
		}

		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
