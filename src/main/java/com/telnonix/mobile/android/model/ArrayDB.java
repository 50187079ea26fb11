/*
 * SQLite store for rows of code, name and type text in one table, opened through SQLiteOpenHelper,
 * which creates the table on first use. insertArrayValues writes rows one at a time and delete
 * wipes them all. They are read back either by type, as full code, name and type values, or by
 * name, as codes only. Each public method opens the database, does one operation and closes it, so
 * no connection is held between calls.
 */
package com.telnonix.mobile.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

//extending SQLiteOpenHelper

public class ArrayDB extends SQLiteOpenHelper{

    //all static Variables
    private static final String TABLE_NAME = "arrayTable";
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "arrayDB";
    //Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_Code = "code";
    private static final String KEY_Name = "name";
    private static final String KEY_Type = "type";


    public ArrayDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Creating table
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Column order here (id, code, name, type) fixes the cursor indices 1 to 3 that the
        // readers use.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("+
                KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_Code + " TEXT," +
                KEY_Name + " TEXT," +
                KEY_Type + " TEXT" +")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        //delete old format
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        // Any version change drops the table with all its rows and recreates it empty.
        onCreate(db);
    }

    public void delete()
    {
        //delete data from SQLite
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause deletes every row; the table itself stays.
        db.delete(TABLE_NAME, null, null);
        db.close();
    }

    /**
     * The id column is an INTEGER PRIMARY KEY left out of the values, so SQLite assigns it. The
     * same code, name and type can therefore be inserted more than once.
     */
    public void insertArrayValues(ArrayDataBaseClass arrayDataBaseClass)
    {
        //adding an array value to array table
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_Code,arrayDataBaseClass.getCode());
        values.put(KEY_Name, arrayDataBaseClass.getName());
        values.put(KEY_Type, arrayDataBaseClass.getType());

        db.insert(TABLE_NAME, null, values);
        db.close();
    }

    /**
     * Returns one object per row whose type equals keyType, or an empty list when none match.
     * String.valueOf turns a null keyType into the text "null", which is then searched for.
     */
    public List<ArrayDataBaseClass> getArrayValues(String keyType)
    {
        //getting array of values
        List<ArrayDataBaseClass> arrayList = new ArrayList<ArrayDataBaseClass>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where "+ KEY_Type +" = ?";

        // The cursor and the database are both closed before returning, so the list holds plain
        // string values only.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(keyType)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ArrayDataBaseClass arrayDataBaseClass = new ArrayDataBaseClass();
                // Index 0 is id and is skipped; 1, 2 and 3 map to code, name and type in
                // onCreate's column order.
                arrayDataBaseClass.setCode(cursor.getString(1));
                arrayDataBaseClass.setName(cursor.getString(2));
                arrayDataBaseClass.setType(cursor.getString(3));

                arrayList.add(arrayDataBaseClass);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return array list
        return arrayList;
    }

    /**
     * Looks rows up by name and fills only code on each result, leaving name and type unset.
     * Several rows with one name give several entries.
     */
    public List<ArrayDataBaseClass> getArrayCode(String name)
    {
        //getting array of values
        List<ArrayDataBaseClass> arrayList = new ArrayList<ArrayDataBaseClass>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " where "+ KEY_Name +" = ?";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ArrayDataBaseClass arrayDataBaseClass = new ArrayDataBaseClass();
                arrayDataBaseClass.setCode(cursor.getString(1));

                arrayList.add(arrayDataBaseClass);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return array list
        return arrayList;
    }
}
