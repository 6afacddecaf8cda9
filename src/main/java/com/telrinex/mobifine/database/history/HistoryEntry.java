package com.telrinex.mobifine.database.history;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One word of the quick-search history. The table and column names are written out in
 * DatabaseHelper's raw SQL, so they must stay "mobifine_history_entry" and "name".
 */
@DatabaseTable(tableName = "mobifine_history_entry")
public class HistoryEntry {

	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private String name;

	/**
	 * ORMLite needs a no-argument constructor to build rows that it reads.
	 */
	public HistoryEntry() {
	}

	public HistoryEntry(String name) {
		this.name = name;
	}
}
