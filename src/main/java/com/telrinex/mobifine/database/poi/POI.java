package com.telrinex.mobifine.database.poi;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrinex.mobifine.database.poi.category.POICategory;

/**
 * Mapped by ORMLite to table "mobifine_pois", which is a different table from
 * POIDatabase.POI_TABLE.
 */
@DatabaseTable(tableName = "mobifine_pois")
public class POI {

	/**
	 * Filled in by ORMLite on insert, so it stays 0 on new objects until they are saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;
	
	/**
	 * Stored as the category id in POI_CATEGORY_ID; with auto-refresh the category is loaded
	 * whenever a POI is read.
	 */
	@DatabaseField(columnName = "POI_CATEGORY_ID", foreign = true, foreignAutoRefresh = true)
	private POICategory poiCategory;

	/**
	 * ORMLite needs a no-argument constructor to build rows that it reads.
	 */
	public POI(){
	}
	
	public POI(String name) {
		this.name = name;
	}
	
	public POI(String name, POICategory poiCategory) {
		this(name);
		this.poiCategory = poiCategory;
	}
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the poiCategory
	 */
	public POICategory getPoiCategory() {
		return poiCategory;
	}

	/**
	 * @param poiCategory the poiCategory to set
	 */
	public void setPoiCategory(POICategory poiCategory) {
		this.poiCategory = poiCategory;
	}
	
}
