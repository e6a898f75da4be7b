/*
 * Manages a local SQLite database, records.db at schema version 1. It holds one table of
 * autoincremented ids with a text payload, and offers reading all rows and deleting one by id.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The member's local records, cleared at logout. */
public class RecordStore extends SQLiteOpenHelper {
    public RecordStore(Context context) {
        super(context, "records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE records (Id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Returns an open cursor over every row, which the caller has to close.
     */
    public Cursor getAllRecords() {
        return getReadableDatabase().rawQuery("SELECT * FROM records", null);
    }

    public void deleteRecord(String id) {
        // The id is bound as an argument, and an id with no matching row deletes nothing.
        getWritableDatabase().delete("records", "Id = ?", new String[]{id});
    }
}
