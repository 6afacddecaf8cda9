/*
 * Defines the name, column names and column positions of the favorites table, and builds from them
 * the SQL statement that creates it. Each column is a name constant paired with an index constant,
 * and the index equals the column's place in CREATE_FAVORITE_TABLE, counting from zero. The class
 * holds only constants, so it runs no queries and keeps no state.
 */
package com.telrinex.mobifine.database.poi;

public class FavoriteDatabase {
	
	  /**
	   * Be careful if you modify onCreate or table when you modify TABLE keep in
	   * mind that you need to add a Version number
	   */
	public static final String FAVORITE_TABLE = "mobifine_favorite";
	
		
	/**
	 * Indexes run from 0 to 20 with no gaps, in the same order the columns are joined below.
	 * Inserting or moving a column means renumbering every index after it, or code that reads by
	 * position will get the wrong column.
	 */
	protected static final String COL_ID = "ID";
	protected static final int COL_ID_INDEX = 0;
	
	protected static final String COL_TITLE = "TITLE";
	protected static final int COL_TITLE_INDEX = 1;
	
	protected static final String COL_INFO_ADDRESS = "INFO_ADDRESS";
	protected static final int COL_INFO_ADDRESS_INDEX = 2;
	
	protected static final String COL_TEL = "TEL";
	protected static final int COL_TEL_INDEX = 3;
	
	protected static final String COL_FAX = "FAX";
	protected static final int COL_FAX_INDEX = 4;
	
	protected static final String COL_EMAIL = "EMAIL";
	protected static final int COL_EMAIL_INDEX = 5;
	
	protected static final String COL_WEB_SITE = "WEB_SITE";
	protected static final int COL_WEB_SITE_INDEX = 6;
	
	protected static final String COL_DISTANCE = "DISTANCE";
	protected static final int COL_DISTANCE_INDEX = 7;
	
	protected static final String COL_AVIS = "AVIS";
	protected static final int COL_AVIS_INDEX = 8;
	
	/**
	 * RATING is created as REAL, so a fractional value such as 3.5 is kept rather than cut to a
	 * whole number.
	 */
	protected static final String COL_RATING = "RATING";
	protected static final int COL_RATING_INDEX = 9;
	
	protected static final String COL_INFO = "INFO";
	protected static final int COL_INFO_INDEX = 10;
	
	protected static final String COL_CITY = "CITY";
	protected static final int COL_CITY_INDEX = 11;
	
	protected static final String COL_STREET = "STREET";
	protected static final int COL_STREET_INDEX = 12;
	
	protected static final String COL_NUM_STREET = "NUM_STREET";
	protected static final int COL_NUM_STREET_INDEX = 13;
	
	/**
	 * Created as INTEGER because SQLite has no boolean column type, so the flag is stored as a
	 * number.
	 */
	protected static final String COL_IS_PI_ROW = "IS_PI_ROW";
	protected static final int COL_IS_PI_ROW_INDEX = 14;
	
	protected static final String COL_PI_ID = "PI_ID";
	protected static final int COL_PI_ID_INDEX = 15;
	
	protected static final String COL_PI_ADDRESS_ID = "PI_ADDRESS_ID";
	protected static final int COL_PI_ADDRESS_ID_INDEX = 16;
	
	protected static final String COL_PLACE = "PLACE";
	protected static final int COL_PLACE_INDEX = 17;
	
	protected static final String COL_ADDRESS_TYPE = "ADDRESS_TYPE";
	protected static final int COL_ADDRESS_TYPE_INDEX = 18;

	protected static final String COL_LATITUDE = "LATITUDE";
	protected static final int COL_LATITUDE_INDEX = 19;
	
	protected static final String COL_LONGITUDE = "LONGITUDE";
	/**
	 * The last index, 20, means 21 columns, so a column added after this one would take index 21.
	 */
	protected static final int COL_LONGITUDE_INDEX = 20;
	
	  /**
	   * Creation Table
	   */
	  public static final String CREATE_FAVORITE_TABLE = "CREATE TABLE "
	      + FAVORITE_TABLE + " ("
	      + COL_ID  + " INTEGER NOT NULL, " +
	      COL_TITLE  + " TEXT, " +
	      COL_INFO_ADDRESS  + " TEXT, " +
	      COL_TEL  + " TEXT, " +
	      COL_FAX  + " TEXT, " +
	      COL_EMAIL  + " TEXT, " +
	      COL_WEB_SITE  + " TEXT, " +
	      COL_DISTANCE  + " INTEGER, " +
	      COL_AVIS  + " INTEGER, " +
	      COL_RATING  + " REAL, " +
	      COL_INFO  + " TEXT, " +
	      COL_CITY  + " TEXT, " +
	      COL_STREET  + " TEXT, " +
	      COL_NUM_STREET  + " INTEGER, " +
	      COL_IS_PI_ROW  + " INTEGER, " +
	      COL_PI_ID  + " INTEGER, " +
	      COL_PI_ADDRESS_ID  + " INTEGER, " +
	      COL_PLACE  + " TEXT, " +
	      COL_ADDRESS_TYPE  + " INTEGER, " +
	      COL_LATITUDE  + " INTEGER, " +
	      COL_LONGITUDE  + " INTEGER " +
	      ");";
	  

}
