package com.telrinex.mobifine.database.map;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A downloaded map area, stored by ORMLite in "mobifine_map_entry": its name and the corners of
 * the area in micro-degrees (x1, y1 = latitude, longitude of the first corner; x2, y2 of the
 * second). Shown by its name.
 */
@DatabaseTable(tableName = "mobifine_map_entry")
public class MapEntry {

	@DatabaseField(generatedId = true)
	private int id;

	/**
	 * DatabaseHelper.findByMapName queries this column by the name "name".
	 */
	@DatabaseField
	private String name;

	@DatabaseField
	private int x1;

	@DatabaseField
	private int y1;

	@DatabaseField
	private int x2;

	@DatabaseField
	private int y2;

	/**
	 * ORMLite needs a no-argument constructor to build rows that it reads.
	 */
	public MapEntry() {
	}

	public MapEntry(String name, int x1, int y1, int x2, int y2) {
		this.name = name;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setX1(int x1) {
		this.x1 = x1;
	}

	public void setY1(int y1) {
		this.y1 = y1;
	}

	public void setX2(int x2) {
		this.x2 = x2;
	}

	public void setY2(int y2) {
		this.y2 = y2;
	}

	@Override
	public String toString() {
		return name;
	}
}
