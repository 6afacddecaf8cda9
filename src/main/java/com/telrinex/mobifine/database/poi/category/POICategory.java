package com.telrinex.mobifine.database.poi.category;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.telrinex.mobifine.database.poi.POI;

import java.util.Collection;

/**
 * A POI category of the asset "pois.txt", stored by ORMLite in "mobifine_poi_categories". Its
 * sub-categories are the POI rows whose POI_CATEGORY_ID points at it; they are loaded with the
 * category.
 */
@DatabaseTable(tableName = "mobifine_poi_categories")
public class POICategory {

	/**
	 * Filled in by ORMLite on create, before the POIs of the category refer to it.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	@ForeignCollectionField(eager = true)
	private ForeignCollection<POI> pois;

	/**
	 * ORMLite needs a no-argument constructor to build rows that it reads.
	 */
	public POICategory() {
	}

	public POICategory(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Collection<POI> getPois() {
		return pois;
	}
}
