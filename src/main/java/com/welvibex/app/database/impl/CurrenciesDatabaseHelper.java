/*
 * Stores currencies as name and symbol rows in a single-table SQLite database. A single shared
 * instance is built from the application context. Each write reports success as a boolean and
 * tells the registered listeners only when it changed something. Reads map every row to a Currency
 * object.
 */
package com.welvibex.app.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.app.bean.Currency;
import com.welvibex.app.database.SchneiderBaseDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class CurrenciesDatabaseHelper extends SchneiderBaseDatabaseHelper {

	private static final String DATABASE_NAME = "schneider_currencies.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NAME = "currencies";

	private static final String COLUMN_NAME = "_name";
	private static final String COLUMN_SYMBOL = "_symbol";

	private static CurrenciesDatabaseHelper sInstance;

	private CurrenciesDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Building the helper from the application context keeps it from holding on to a shorter-lived
	 * context passed in by the caller.
	 */
	public static CurrenciesDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CurrenciesDatabaseHelper(context.getApplicationContext());
		}

		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder(128);
		builder.append("CREATE TABLE ");
		builder.append(TABLE_NAME);
		builder.append("(");
		builder.append(COLUMN_NAME);
		builder.append(" TEXT PRIMARY KEY,");
		builder.append(COLUMN_SYMBOL);
		builder.append(" TEXT)");

		db.execSQL(builder.toString());
	}

	/**
	 * Dropping the table and recreating it discards every stored currency on a version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		onCreate(db);
	}

	public boolean insert(String name, String symbol) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_SYMBOL, symbol);

		SQLiteDatabase database = getWritableDatabase();

		boolean result = false;

		try {
			// Because the conflict mode is REPLACE, inserting a name that already exists
			// overwrites that row's symbol; -1 means the insert failed.
			result = database.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (result) {
			notifyDatabaseChanged();
		}

		return result;
	}

	/**
	 * Returns true only if at least one row with that name was removed.
	 */
	public boolean delete(String name) {
		SQLiteDatabase database = getWritableDatabase();

		boolean result = database.delete(TABLE_NAME, COLUMN_NAME + " = ?", new String[] { name }) != 0;

		if (result) {
			notifyDatabaseChanged();
		}

		return result;
	}

	/**
	 * Changes only the symbol of the row with the given name; it returns false when no row
	 * matches, and in that case inserts nothing.
	 */
	public boolean update(String name, String symbol) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_SYMBOL, symbol);

		SQLiteDatabase database = getWritableDatabase();

		boolean result = database.update(TABLE_NAME, values, COLUMN_NAME + " = ?", new String[] { name }) != 0;

		if (result) {
			notifyDatabaseChanged();
		}

		return result;
	}

	/**
	 * Returns null rather than an empty list when the table has no rows, so callers must check for
	 * null.
	 */
	public List<Currency> query() {
		SQLiteDatabase database = getWritableDatabase();

		Cursor cursor = null;

		List<Currency> result = null;

		try {
			cursor = database.rawQuery("SELECT  * FROM " + TABLE_NAME, null);

			// Columns are looked up by name, so the order of columns in the table does not matter.
			if (cursor.moveToFirst()) {
				result = new ArrayList<Currency>();

				do {
					result.add(new Currency(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)), cursor.getString(cursor.getColumnIndex(COLUMN_SYMBOL))));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}
}
