/*
 * Keeps the saved projects in a single-table SQLite database, one row per project with an
 * auto-increment id, name, path and two timestamps. One shared instance is built from the
 * application context. Inserts, deletes and updates return whether a row changed and notify
 * listeners only when one did. Every query turns a cursor row into a Project through one shared
 * mapping method.
 */
package com.welvibex.app.database.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvibex.app.bean.Project;
import com.welvibex.app.database.SchneiderBaseDatabaseHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProjectsDatabaseHelper extends SchneiderBaseDatabaseHelper {

	private static final String DATABASE_NAME = "schneider_projects.db";
	private static final int DATABASE_VERSION = 2;

	private static final String TABLE_NAME = "projects";

	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_NAME = "_name";
	private static final String COLUMN_PATH = "_path";
	private static final String COLUMN_CREATE = "_create";
	private static final String COLUMN_UPDATE = "_update";

	private static ProjectsDatabaseHelper sInstance;

	private ProjectsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The application context is used so the shared helper does not hold on to a caller's
	 * shorter-lived context.
	 */
	public static ProjectsDatabaseHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ProjectsDatabaseHelper(context.getApplicationContext());
		}

		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder(128);

		builder.append("CREATE TABLE ");
		builder.append(TABLE_NAME);
		builder.append("(");
		builder.append(COLUMN_ID);
		builder.append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
		builder.append(COLUMN_NAME);
		builder.append(" TEXT,");
		builder.append(COLUMN_PATH);
		builder.append(" TEXT,");
		builder.append(COLUMN_CREATE);
		builder.append(" TEXT,");
		builder.append(COLUMN_UPDATE);
		builder.append(" TEXT)");

		db.execSQL(builder.toString());
	}

	/**
	 * Any version change, such as moving to version 2, drops the table and rebuilds it, so all
	 * saved projects are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

		onCreate(db);
	}

	/**
	 * Both timestamps are set to the current time in milliseconds, read twice in a row.
	 */
	public boolean insert(String name, String path) {
		return insert(name, path, System.currentTimeMillis(), System.currentTimeMillis());
	}

	public boolean insert(String name, String path, long create, long update) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME, name);
		values.put(COLUMN_PATH, path);
		// Millisecond values are stored into TEXT columns; newProject later parses them back from
		// strings with Long.parseLong.
		values.put(COLUMN_CREATE, create);
		values.put(COLUMN_UPDATE, update);

		SQLiteDatabase database = getWritableDatabase();

		// insert returns -1 on failure; the new row's id is not returned to the caller.
		boolean result = database.insert(TABLE_NAME, null, values) != -1;

		if (result) {
			notifyDatabaseChanged();
		}

		return result;
	}

	/**
	 * The id is passed as a string bound argument; the result is true when a row with that id was
	 * removed.
	 */
	public boolean delete(int id) {
		SQLiteDatabase database = getWritableDatabase();

		boolean result = database.delete(TABLE_NAME, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }) != 0;

		if (result) {
			notifyDatabaseChanged();
		}

		return result;
	}

	/**
	 * Only the update timestamp changes, set to the current time; name, path and create time stay
	 * as they were.
	 */
	public boolean update(int id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_UPDATE, System.currentTimeMillis());

		SQLiteDatabase database = getWritableDatabase();

		boolean result = database.update(TABLE_NAME, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) }) != 0;

		if (result) {
			notifyDatabaseChanged();
		}

		return result;
	}

	/**
	 * Returns null rather than an empty list when there are no projects, so callers must check for
	 * null.
	 */
	public List<Project> query() {
		SQLiteDatabase database = getWritableDatabase();

		Cursor cursor = null;

		List<Project> result = null;

		try {
			cursor = database.rawQuery("SELECT  * FROM " + TABLE_NAME, null);

			// The cursor is closed in finally, even when mapping a row throws.
			if (cursor.moveToFirst()) {
				result = new ArrayList<Project>();

				do {
					result.add(newProject(cursor));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Returns null when no row has this id.
	 */
	public Project queryById(int id) {
		SQLiteDatabase database = getWritableDatabase();

		Cursor cursor = null;

		Project result = null;

		try {
			cursor = database.rawQuery("SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?", new String[] { String.valueOf(id) });

			if (cursor.moveToFirst()) {
				result = newProject(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Returns only the first matching row, because nothing in the table keeps paths unique; it
	 * returns null when no row matches.
	 */
	public Project queryByPath(String path) {
		SQLiteDatabase database = getWritableDatabase();

		Cursor cursor = null;

		Project result = null;

		try {
			cursor = database.rawQuery("SELECT  * FROM " + TABLE_NAME + " WHERE " + COLUMN_PATH + " = ?", new String[] { path });

			if (cursor.moveToFirst()) {
				result = newProject(cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Reads columns by name and converts the stored millisecond strings back into Date objects.
	 */
	private Project newProject(Cursor cursor) {
		Project result = new Project();
		result.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
		result.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
		result.path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
		// A null or non-numeric timestamp string makes Long.parseLong throw, which stops the whole
		// query.
		result.create = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_CREATE))));
		result.update = new Date(Long.parseLong(cursor.getString(cursor.getColumnIndex(COLUMN_UPDATE))));

		return result;
	}
}
