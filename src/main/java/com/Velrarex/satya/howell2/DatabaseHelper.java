/*
 * Stores rows of an auto-increment ID, a user ID and a name in a local SQLite table, with insert,
 * full read, update by ID and delete by ID; every method goes through the helper's writable
 * database.
 */
package com.Velrarex.satya.howell2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Howell.db";
    public static final String TABLE_NAME = "Settings";
    public static final String Col_1 = "ID";
    public static final String Col_2 = "UserID";
    public static final String Col3 ="Name";
    Context context;
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        this.context = context;
        // Opening here makes onCreate run at construction when the database file does not yet
        // exist.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME +"(ID INTEGER PRIMARY KEY AUTOINCREMENT, UserID INTEGER, Name Text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and all its rows before recreating it.
        db.execSQL("DROP Table If exists Settings");
        onCreate(db);
    }

    public boolean insertData(String UserID, String name) {

        Toast.makeText(context,"UserID" + UserID , Toast.LENGTH_SHORT).show();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Col_2, UserID);
        contentValues.put(Col3, name);

        long result = db.insert(TABLE_NAME, null, contentValues);
        return result != -1;
    }

    public Cursor getAllData() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The cursor is returned open; the caller must close it.
        return db.rawQuery("Select * from "+ TABLE_NAME,null);
    }

    public boolean updateData(String id, String UserID, String name) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(Col_1, id);
        contentValues.put(Col_2, UserID);
        contentValues.put(Col3, name);
        // Column names in SQLite ignore case, so "id = ?" matches ID; returns true when at least
        // one row changed.
        return db.update(TABLE_NAME, contentValues, "id = ?", new String[] {id}) > 0;
    }

    public Integer deleteDatabase(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes only the row with that ID, not the database, and returns the count removed, 0 if
        // none matched.
        return db.delete(TABLE_NAME, "ID = ?", new String[] {id});
    }

}
