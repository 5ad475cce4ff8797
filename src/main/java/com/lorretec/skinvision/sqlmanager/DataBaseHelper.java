package com.lorretec.skinvision.sqlmanager;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * The app's local SQLite database. It holds the STUDIES table, one row per study of the logged
 * users with its next analysis date, read by SQLDataManager for the archive reminder.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "skinvision.db";
	/**
	 * Raising this runs onUpgrade, which drops STUDIES and loses every stored row.
	 */
	private static final int DB_VERSION = 1;

	/** The opened database, set by openDataBase. */
	public SQLiteDatabase myDataBase;

	public DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Creates the database with its tables when it is not there yet.
	 */
	public void createDataBase() throws IOException {
		try {
			// The first call runs onCreate. It also throws when the file cannot be opened.
			getWritableDatabase();
		} catch (SQLiteException e) {
			throw new IOException("Cannot create the database " + DB_NAME, e);
		}
	}

	/**
	 * Opens the database into myDataBase.
	 */
	public void openDataBase() throws SQLException {
		// myDataBase stays null until this has run.
		myDataBase = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is the local key only. The server's id is stored in study_id.
		db.execSQL("CREATE TABLE STUDIES (_id INTEGER PRIMARY KEY AUTOINCREMENT, study_id INTEGER NOT NULL, "
				+ "study_title TEXT, study_nextanat TEXT, study_owner INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS STUDIES");
		onCreate(db);
	}
}
