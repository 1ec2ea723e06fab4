/*
 * Base helper that adds change listeners and a stored version number to SQLiteOpenHelper;
 * subclasses call notifyDatabaseChanged after each successful write.
 */
package com.welvibex.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class SchneiderBaseDatabaseHelper extends SQLiteOpenHelper {

	private final int mVersion;

	/**
	 * Created lazily on the first registration; a linked set ignores duplicate listeners and keeps
	 * registration order.
	 */
	private Set<OnDatabaseChangedListener> mOnDatabaseChangedListener;

	public SchneiderBaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

		mVersion = version;
	}

	/**
	 * Calls each listener in registration order, passing this helper; nothing happens if none were
	 * ever registered.
	 */
	protected void notifyDatabaseChanged() {
		if (mOnDatabaseChangedListener != null) {
			for (OnDatabaseChangedListener listener : mOnDatabaseChangedListener) {
				listener.onDatabaseChanged(this);
			}
		}
	}

	public int getDatabaseVersion() {
		return mVersion;
	}

	/**
	 * A null listener is ignored.
	 */
	public void registerOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
		if (listener != null) {
			if (mOnDatabaseChangedListener == null) {
				mOnDatabaseChangedListener = new LinkedHashSet<OnDatabaseChangedListener>();
			}

			mOnDatabaseChangedListener.add(listener);
		}
	}

	public void unregisterOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
		if (listener != null && mOnDatabaseChangedListener != null) {
			mOnDatabaseChangedListener.remove(listener);
		}
	}

	public static interface OnDatabaseChangedListener {

		void onDatabaseChanged(SchneiderBaseDatabaseHelper database);
	}
}
