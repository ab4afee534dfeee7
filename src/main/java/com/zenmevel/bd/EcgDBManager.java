/*
 * Saves and lists ECG records, each a time, a file path and an owning user id, in the ecg table.
 * Each method opens its own helper and writable database and closes both before returning, so
 * calls share no connection.
 */
package com.zenmevel.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevel.app.MyApplication;
import com.zenmevel.model.EcgLock;

import java.util.ArrayList;

public class EcgDBManager {

    public static final String ECG_TABLE_NAME = "ecg";

    /**
     * time is declared varchar and so gets TEXT affinity, yet query reads it back with getLong.
     */
    public static final String CREATE_ECG_TABLE =
            "create table " + ECG_TABLE_NAME + "(" +
                    "time varchar(20)," +
                    "path varchar(20)," +
                    "user_id text" +
                    ")";

    public static long add(EcgLock ecgLock) {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time", ecgLock.getTime());
        values.put("path", ecgLock.getPath());
        values.put("user_id", ecgLock.getUser_id());
        // insertOrThrow throws an SQLException on failure instead of returning -1; on success the
        // result is the new rowid.
        long result = db.insertOrThrow(ECG_TABLE_NAME, null, values);
        db.close();
        dbHelper.close();
        return result;
    }

    /**
     * Returns every row whose user_id equals the argument, or an empty list when none match.
     */
    public static ArrayList<EcgLock> query(String user_id) {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ArrayList<EcgLock> datas = new ArrayList<EcgLock>();
        Cursor cursor = db.rawQuery("select * from " + ECG_TABLE_NAME + " where user_id=?",
                new String[]{user_id});
        while (cursor.moveToNext()) {
            EcgLock elData = new EcgLock();
            int time = cursor.getColumnIndex("time");
            int path = cursor.getColumnIndex("path");
            // user_id is copied from the argument, not read from the row; the where clause makes
            // the two equal.
            elData.setUser_id(user_id);
            elData.setTime(cursor.getLong(time));
            elData.setPath(cursor.getString(path));
            datas.add(elData);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return datas;
    }
}
