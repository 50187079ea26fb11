/*
 * SQLite store of the signed-in user's functions, kept as code and type pairs in one table.
 * LoginActivity inserts a row for each function, Delete clears them all, and screens ask by code
 * or by type whether a feature applies. Every method opens the database and closes it again before
 * returning.
 */
package com.telnonix.mobile.android.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telnonix.mobile.android.model.Functionality;

import java.util.ArrayList;
import java.util.List;

/**
 * Function table in sql: the functions enabled for the signed-in user, stored at sign-in and
 * looked up by code to switch features and filters.
 */
public class FunctionDB extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "functionDB";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "functionTable";
    private static final String KEY_ID = "id";
    private static final String KEY_Code = "code";
    private static final String KEY_Type = "type";

    public FunctionDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert. Code and type are free
        // text with no uniqueness constraint.
        db.execSQL("CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_Code + " TEXT," + KEY_Type + " TEXT" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and its rows and recreates it empty, so the stored functions
        // are lost until the next sign-in fills them again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void Delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Passing a null where clause deletes every row but keeps the table.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    public void insertFunction(Functionality functionality) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_Code, functionality.getCode());
        values.put(KEY_Type, functionality.getType());
        // Nothing stops duplicates here, so inserting the same code twice stores two rows.
        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Every function of the given type; an empty list when none.
     */
    public List<Functionality> getAllFunctions(String type) {
        return select(KEY_Type, type);
    }

    /**
     * Every function with the given code; an empty list when none.
     */
    public List<Functionality> getAllFunctionsCode(String code) {
        return select(KEY_Code, code);
    }

    private List<Functionality> select(String column, String value) {
        List<Functionality> list = new ArrayList<Functionality>();
        SQLiteDatabase db = this.getWritableDatabase();
        // The value is bound as a parameter, and the column name always comes from one of the
        // constants above. String.valueOf turns a null value into the text "null".
        Cursor cursor = db.rawQuery("SELECT " + KEY_Code + ", " + KEY_Type + " FROM " + TABLE_NAME
                + " where " + column + " = ?", new String[]{String.valueOf(value)});
        while (cursor.moveToNext()) {
            Functionality functionality = new Functionality();
            // The indices follow the SELECT order: 0 is code and 1 is type.
            functionality.setCode(cursor.getString(0));
            functionality.setType(cursor.getString(1));
            list.add(functionality);
        }
        cursor.close();
        db.close();
        return list;
    }
}
