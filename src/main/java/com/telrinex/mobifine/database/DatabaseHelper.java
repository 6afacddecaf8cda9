/*
 * Creates and upgrades the app's SQLite database through OrmLite, with one table per entity type:
 * cities, database POIs and their categories, users, favorites, map entries and history entries.
 * On first creation the city, POI and category tables are filled from text files bundled in the
 * app's assets. Any upgrade drops every table and runs the creation path again, so stored users,
 * favorites, maps and history are lost. DAOs are created on first request and cached in fields.
 * The static helpers take a DAO from the caller and run lookups or writes against it.
 */
package com.telrinex.mobifine.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.telrinex.mobifine.R;
import com.telrinex.mobifine.database.city.City;
import com.telrinex.mobifine.database.history.HistoryEntry;
import com.telrinex.mobifine.database.map.MapEntry;
import com.telrinex.mobifine.database.poi.POI;
import com.telrinex.mobifine.database.poi.category.POICategory;
import com.telrinex.mobifine.database.user.User;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.List;

/**
 * 
 * Database helper which creates and upgrades the database
 * and provides the DAOs.
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/*
	 * ========== DATABASE CONFIG ==========
	 */

	private static final String DATABASE_NAME = "mobiapp.db";
	/**
	 * Raising this number makes OrmLite call onUpgrade on existing installs, which wipes and
	 * rebuilds all seven tables.
	 */
	private static final int DATABASE_VERSION = 3;

	/* ========== DAOs ========== */

	private RuntimeExceptionDao<POI, Integer> poiRuntimeDao = null;
	private RuntimeExceptionDao<POICategory, Integer> poiCategoryRuntimeDao = null;
	private RuntimeExceptionDao<City, Integer> cityRuntimeDao = null;
	private RuntimeExceptionDao<User, Integer> userRuntimeDao = null;
	/**
	 * Favorites are stored with the REST web-service POI class, a different type from the database
	 * POI used by poiRuntimeDao.
	 */
	private RuntimeExceptionDao<com.telrinex.mobifine.rest.ws.poi.POI, Integer> favoriteRuntimeDao = null;
	private RuntimeExceptionDao<MapEntry, Integer> mapEntryRuntimeDao = null;
	private RuntimeExceptionDao<HistoryEntry, Integer> historyEntryRuntimeDao = null;

	/* ========== Prepopulated data ========== */

	private static final String CITIES_FILE_NAME = "geocoded_cities.txt";
	private static final String POI_FILE_NAME = "pois.txt";

	/**
	 * Kept for reading asset files and for the app-name string used as a log tag.
	 */
	private Context context;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onCreate");
			// Every table is created before populating, because populateCities and populatePOIs
			// write into the City, POI and POICategory tables.
			TableUtils.createTable(connectionSource, City.class);
			TableUtils.createTable(connectionSource, POI.class);
			TableUtils.createTable(connectionSource, POICategory.class);
			TableUtils.createTable(connectionSource, User.class);
			TableUtils.createTable(connectionSource, com.telrinex.mobifine.rest.ws.poi.POI.class);
			TableUtils.createTable(connectionSource, MapEntry.class);
			TableUtils.createTable(connectionSource, HistoryEntry.class);

			// An IOException while reading an asset is logged inside each populate method, so
			// creation still completes with whatever rows were written before it.
			populateCities();
			populatePOIs();
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The DAO is built on the first call and cached for later calls; connectionSource is the field
	 * inherited from OrmLiteSqliteOpenHelper. If creation throws SQLException the error is logged,
	 * null is returned and the next call tries again. The other getters below follow the same
	 * pattern for their own entity.
	 */
	public RuntimeExceptionDao<POI, Integer> getPoiDao() {
		if (poiRuntimeDao == null) {
			try {
				poiRuntimeDao = RuntimeExceptionDao.createDao(connectionSource, POI.class);
			} catch (SQLException e) {
				Log.d(context.getText(R.string.app_name).toString(), e.getMessage(), e);
			}
		}
		return poiRuntimeDao;
	}

	public RuntimeExceptionDao<POICategory, Integer> getPoiCategoryDao() {
		if (poiCategoryRuntimeDao == null) {
			try {
				poiCategoryRuntimeDao = RuntimeExceptionDao.createDao(connectionSource, POICategory.class);
			} catch (SQLException e) {
				Log.d(context.getText(R.string.app_name).toString(), e.getMessage(), e);
			}
		}
		return poiCategoryRuntimeDao;
	}

	public RuntimeExceptionDao<City, Integer> getCityDao() {
		if (cityRuntimeDao == null) {
			try {
				cityRuntimeDao = RuntimeExceptionDao.createDao(connectionSource, City.class);
			} catch (SQLException e) {
				Log.d(context.getText(R.string.app_name).toString(), e.getMessage(), e);
			}
		}
		return cityRuntimeDao;
	}

	public RuntimeExceptionDao<User, Integer> getUserDao() {
		if (userRuntimeDao == null) {
			try {
				userRuntimeDao = RuntimeExceptionDao.createDao(connectionSource, User.class);
			} catch (SQLException e) {
				Log.d(context.getText(R.string.app_name).toString(), e.getMessage(), e);
			}
		}
		return userRuntimeDao;
	}

	public RuntimeExceptionDao<com.telrinex.mobifine.rest.ws.poi.POI, Integer> getFavoriteDao() {
		if (favoriteRuntimeDao == null) {
			try {
				favoriteRuntimeDao = RuntimeExceptionDao.createDao(connectionSource, com.telrinex.mobifine.rest.ws.poi.POI.class);
			} catch (SQLException e) {
				Log.d(context.getText(R.string.app_name).toString(), e.getMessage(), e);
			}
		}
		return favoriteRuntimeDao;
	}

	public RuntimeExceptionDao<MapEntry, Integer> getMapEntryDao() {
		if (mapEntryRuntimeDao == null) {
			try {
				mapEntryRuntimeDao = RuntimeExceptionDao.createDao(connectionSource, MapEntry.class);
			} catch (SQLException e) {
				Log.d(context.getText(R.string.app_name).toString(), e.getMessage(), e);
			}
		}
		return mapEntryRuntimeDao;
	}

	public RuntimeExceptionDao<HistoryEntry, Integer> getHistoryEntryDao() {
		if (historyEntryRuntimeDao == null) {
			try {
				historyEntryRuntimeDao = RuntimeExceptionDao.createDao(connectionSource, HistoryEntry.class);
			} catch (SQLException e) {
				Log.d(context.getText(R.string.app_name).toString(), e.getMessage(), e);
			}
		}
		return historyEntryRuntimeDao;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			// The true flag ignores errors, so a table that does not exist yet does not stop the
			// remaining drops.
			TableUtils.dropTable(connectionSource, City.class, true);
			TableUtils.dropTable(connectionSource, POI.class, true);
			TableUtils.dropTable(connectionSource, POICategory.class, true);
			TableUtils.dropTable(connectionSource, User.class, true);
			TableUtils.dropTable(connectionSource, com.telrinex.mobifine.rest.ws.poi.POI.class, true);
			TableUtils.dropTable(connectionSource, MapEntry.class, true);
			TableUtils.dropTable(connectionSource, HistoryEntry.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
			// Rethrown unchecked because onUpgrade cannot declare SQLException, which leaves the
			// database in a failed state.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Close the database connections.
	 */
	@Override
	public void close() {
		super.close();
	}

	/**
	 * Each line of the asset is read as "Category:Sub1;Sub2". For example, "Food:Bakery;Cafe"
	 * stores one category "Food" and two POIs, "Bakery" and "Cafe", both linked to it. Each line
	 * must contain a colon followed by text.
	 */
	private void populatePOIs() {
		try {
			RuntimeExceptionDao<POI, Integer> poiDao = getPoiDao();
			RuntimeExceptionDao<POICategory, Integer> poiCategoryDao = getPoiCategoryDao();
			InputStream inputStream = context.getAssets().open(POI_FILE_NAME);
			DataInputStream in = new DataInputStream(inputStream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				String[] splittedLine = strLine.split(":");
				POICategory poiCategory = new POICategory(splittedLine[0]);
				// The category is stored before the POIs that reference it.
				poiCategoryDao.create(poiCategory);
				String[] subCategories = splittedLine[1].split(";");
				for (String subCategory : subCategories) {
					poiDao.create(new POI(subCategory, poiCategory));
				}
			}
			inputStream.close();
			in.close();
		} catch (IOException e) {
			Log.e(context.getText(R.string.app_name).toString(), e.getMessage(), e);
		}
	}

	/**
	 * Each line of the asset file becomes one City, built from the whole line text.
	 */
	private void populateCities() {
		try {
			InputStream inputStream = context.getAssets().open(CITIES_FILE_NAME);
			DataInputStream in = new DataInputStream(inputStream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String strLine;
			while ((strLine = br.readLine()) != null) {
				City city = new City(strLine);
				// After the first iteration this returns the cached DAO.
				getCityDao().create(city);
			}
			inputStream.close();
			in.close();
		} catch (IOException e) {
			Log.e(context.getText(R.string.app_name).toString(), e.getMessage(), e);
		}
	}

	/**
	 * Reads subscription details from the application entries whose text starts with "MobiFine",
	 * then writes the user with createOrUpdate. Entries are ';'-separated and need at least seven
	 * fields. For example "MobiFine;a;b;12;TRUE;c;2.00" sets 12 remaining days, subscribed true
	 * (case ignored) and price "2.00". A non-numeric fourth field makes Integer.parseInt throw. If
	 * several entries match, the last one wins.
	 */
	public static void persistUserData(User user, String[] applications, RuntimeExceptionDao<User, Integer> userDao) {
		user.setId(0);
		for (String app : applications) {
			if (app.startsWith("MobiFine")) {
				String[] list = app.split(";");
				user.setRemainingSubsDays(Integer.parseInt(list[3]));
				user.setSubscribed("true".equalsIgnoreCase(list[4]));
				user.setSmsSubsPrice(list[6]);
			}
		}
		userDao.createOrUpdate(user);
	}

	/**
	 * The goal of this method is to allow us to save each POI without duplicates
	 */
	public static boolean poiExists(Context context, com.telrinex.mobifine.rest.ws.poi.POI poi, RuntimeExceptionDao<com.telrinex.mobifine.rest.ws.poi.POI, Integer> favoriteDao) {
		// Returns true when a stored favorite matches the given POI on every listed field, and
		// false when nothing matches or the query throws SQLException.
		boolean exists = false;
		try {

			QueryBuilder<com.telrinex.mobifine.rest.ws.poi.POI, Integer> queryBuilder = favoriteDao.queryBuilder();
			SelectArg adress = new SelectArg(poi.getAdress());
			SelectArg info = new SelectArg(poi.getInfo());
			SelectArg title = new SelectArg(poi.getTitle());
			SelectArg email = new SelectArg(poi.getEmail());
			SelectArg fax = new SelectArg(poi.getFax());
			SelectArg tel = new SelectArg(poi.getTel());
			SelectArg webSite = new SelectArg(poi.getWebSite());
			SelectArg la = new SelectArg(poi.getLa());
			SelectArg lo = new SelectArg(poi.getLo());
			// All conditions are joined with AND, so a row must agree on every field. The like
			// comparisons use SQLite LIKE, which ignores ASCII letter case and treats % and _ in
			// the value as wildcards.
			queryBuilder.where().eq("id", poi.getId()).and().eq("adress", adress).and().like("email", email).and().like("fax", fax).and().eq("info", info).and().eq("id", poi.getId()).and()
					.eq("tel", tel).and().like("title", title).and().like("webSite", webSite).and().like("la", la).and().eq("lo", lo);
			PreparedQuery<com.telrinex.mobifine.rest.ws.poi.POI> preparedQuery = queryBuilder.prepare();
			List<com.telrinex.mobifine.rest.ws.poi.POI> list = favoriteDao.query(preparedQuery);
			if (!list.isEmpty()) {
				com.telrinex.mobifine.rest.ws.poi.POI foundPOI = list.get(0);
				// Copies the stored row's dbId onto the caller's POI so that a later save targets
				// that row instead of adding a duplicate.
				poi.setDbId(foundPOI.getDbId());
			}
			exists = !list.isEmpty();
		} catch (SQLException e) {
			Log.e(context.getText(R.string.app_name).toString(), e.getMessage(), e);
		}
		return exists;
	}

	/**
	 * The goal of this method is to allow us to find a MapEntry based on its name
	 */
	public static MapEntry findByMapName(Context context, String mapName, RuntimeExceptionDao<MapEntry, Integer> mapEntryDao) {
		// Returns the first entry whose name matches by SQLite LIKE. It returns null both when
		// nothing matches and when the query fails.
		MapEntry mapEntry = null;
		try {
			QueryBuilder<MapEntry, Integer> queryBuilder = mapEntryDao.queryBuilder();
			SelectArg name = new SelectArg(mapName);
			queryBuilder.where().like("name", name);
			PreparedQuery<MapEntry> preparedQuery = queryBuilder.prepare();
			List<MapEntry> list = mapEntryDao.query(preparedQuery);
			mapEntry = list.isEmpty() ? null : list.get(0);
		} catch (SQLException e) {
			Log.e(context.getText(R.string.app_name).toString(), e.getMessage(), e);
		}
		return mapEntry;
	}

	public static String[] getAllHistoryEntriesNames(RuntimeExceptionDao<HistoryEntry, Integer> historyEntryDao) throws SQLException {
		// The raw query names the table directly, so it depends on HistoryEntry being mapped to
		// mobifine_history_entry. Each result row is a one-element array holding the name.
		GenericRawResults<String[]> rawResults = historyEntryDao.queryRaw("select name from mobifine_history_entry");
		List<String[]> results = rawResults.getResults();
		// An empty table yields an empty array. Unlike the other helpers, SQLException propagates
		// to the caller.
		String[] res = new String[results.size()];
		for (int i = 0; i < results.size(); i++) {
			res[i] = results.get(i)[0];
		}
		return res;
	}

	/**
	 * Returns true if at least one entry's name matches by SQLite LIKE. A query error is logged
	 * and yields false, the same as no match.
	 */
	public static boolean historyEntryExists(Context context, RuntimeExceptionDao<HistoryEntry, Integer> historyEntryDao, String name) {
		boolean response = false;
		try {
			SelectArg selectArg = new SelectArg(name);
			QueryBuilder<HistoryEntry, Integer> queryBuilder = historyEntryDao.queryBuilder();
			queryBuilder.where().like("name", selectArg);
			PreparedQuery<HistoryEntry> preparedQuery = queryBuilder.prepare();
			List<HistoryEntry> historyEntriesList = historyEntryDao.query(preparedQuery);
			if (!historyEntriesList.isEmpty()) {
				response = true;
			}
		} catch (SQLException e) {
			Log.e(context.getText(R.string.app_name).toString(), e.getMessage(), e);
		}
		return response;
	}

}
