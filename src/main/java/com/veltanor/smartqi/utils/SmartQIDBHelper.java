/*
 * Stores each pushed message with its time as one row of the PushMsg table in an SQLite database
 * managed by SQLiteOpenHelper.
 */
package com.veltanor.smartqi.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SmartQIDBHelper extends SQLiteOpenHelper {

    public SmartQIDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Each call opens a writable connection, inserts one row and closes it again, so calls do not
     * share an open handle.
     */
    public void insertMsg(String msg, String time){

        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("SmartQI", "open db");
        ContentValues cv = new ContentValues();
        cv.put("message", msg);
        // The time is stored as the given string, unchanged.
        cv.put("time_millis", time);
        Log.d("SmartQI", "put cv");
        db.insert("PushMsg", null, cv);
        Log.d("SmartQI", "insert db");
        db.close();
    }


}
