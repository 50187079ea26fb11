/*
 * Keeps tier data in a local SQLite table with an id, a type and a name column. insert adds a row,
 * delete clears the table, and selectAll reads only the first row back into a TierClass. Each
 * method opens the writable database and closes it before returning.
 */
package com.telnonix.mobile.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Tier table in sql
 */
public class TierDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "tierDB";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "tierTable";
	private static final String KEY_ID = "id";
	private static final String KEY_Type = "type";
	private static final String KEY_Name = "name";

	public TierDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id as INTEGER PRIMARY KEY gets an automatic value when insert omits it; the column order
		// id, type, name is what selectAll's indexes 1 and 2 rely on.
		String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_Type + " TEXT,"
				+ KEY_Name + " TEXT" + ")";
		db.execSQL(CREATE_TABLE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Any version change drops the table and its rows before recreating it.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);

	}

	public void delete() {

		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}

	public void insert(TierClass tier) {

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_Type, tier.getType());
		values.put(KEY_Name, tier.getName());

		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	public TierClass selectAll() {
		TierClass Tier = new TierClass();
		String selectQuery = "SELECT * FROM " + TABLE_NAME;

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// On an empty table the returned TierClass has neither type nor name set; with several
		// rows only the first is read.
		if (cursor.moveToFirst()) {
			Tier.setType(cursor.getString(1));
			Tier.setName(cursor.getString(2));
		}
		cursor.close();
		db.close();
		return Tier;
	}

}
