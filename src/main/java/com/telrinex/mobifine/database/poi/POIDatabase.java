package com.telrinex.mobifine.database.poi;

public class POIDatabase {
	
	  /**
	   * Be careful if you modify onCreate or table when you modify TABLE keep in
	   * mind that you need to add a Version number
	   */
	public static final String POI_TABLE = "mobifine_poi";
	
		
	/**
	 * Index constants give the column positions in CREATE_POI_TABLE and must change whenever that
	 * order changes.
	 */
	protected static final String COL_ID = "ID";
	protected static final int COL_ID_INDEX = 0;
	
	protected static final String COL_POI_NAME = "POI_NAME";
	protected static final int COL_POI_NAME_INDEX = 1;
	
	protected static final String COL_CATEGORY_ID = "CATEGORY_ID";
	protected static final int COL_CATEGORY_INDEX = 2;
	
	  /**
	   * Creation Table
	   */
	  public static final String CREATE_POI_TABLE = "CREATE TABLE "
	      + POI_TABLE + " ("
	      + COL_ID  + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
	      COL_POI_NAME  + " TEXT NOT NULL," +
	      COL_CATEGORY_ID  + " INTEGER NOT NULL" +
	      ");";
	  

}
