/*
 * Keeps heart-rate readings in the heart table: a rate, a creation time and a success flag, with
 * an auto-increment id. Each method opens its own helper and writable database and closes both
 * before returning. Rows are written by add and can later have their flag changed by update, which
 * finds them by creation time. queryAllHeartNo picks the readings whose flag is 0.
 */
package com.zenmevel.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevel.app.MyApplication;
import com.zenmevel.model.Heart;

import java.util.ArrayList;
import java.util.List;

public class HeartDBManager {

    public static final String TABLE_NAME = "heart";

    /**
     * All three data columns are varchar and so get TEXT affinity; the getInt and getLong reads
     * below convert the stored text back to numbers.
     */
    public static final String CREATE_TABLE =
            "create table " + TABLE_NAME + "(" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "heart varchar(20)," +
                    "create_time varchar(20)," +
                    "success varchar(20)" +
                    ")";

    /**
     * id is left out of the values, so SQLite assigns the next AUTOINCREMENT value; the returned
     * rowid equals that id.
     */
    public static long add(Heart heart) {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("heart", heart.getHeartRate());
        values.put("create_time", heart.getTime());
        values.put("success", heart.getSuccess());
        long result = db.insertOrThrow(TABLE_NAME, null, values);
        db.close();
        dbHelper.close();
        return result;
    }

    /**
     * Deletes the row with this id; if no row matches, nothing changes.
     */
    public static void delete(String id) {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String whereClause = "id=?";
        String[] whereArgs = {id};
        db.delete(TABLE_NAME, whereClause, whereArgs);
        db.close();
        dbHelper.close();
    }

    /**
     * Clears every row, but AUTOINCREMENT keeps its counter in sqlite_sequence, so later ids
     * continue from the highest id ever used rather than restarting at 1.
     */
    public static void deletAll() {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_NAME);
        db.close();
        dbHelper.close();
    }

    /**
     * Reads the whole table and keeps only the last row the cursor returns; the query has no ORDER
     * BY. With no rows it returns a Heart whose fields are left at their defaults.
     */
    public static Heart queryLast() {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Heart report = new Heart();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
        if (cursor != null && (cursor.getCount() != 0)) {
            cursor.moveToLast();
            int id = cursor.getColumnIndex("id");
            // Despite its name, is_read holds the index of the heart column.
            int is_read = cursor.getColumnIndex("heart");
            int create_time = cursor.getColumnIndex("create_time");
            int success = cursor.getColumnIndex("success");

            report.setId(cursor.getString(id));
            report.setHeartRate(cursor.getInt(is_read));
            report.setTime(cursor.getLong(create_time));
            report.setSuccess(cursor.getInt(success));
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return report;
    }

    /**
     * An int success flag of 0 is stored as the text "0" in the TEXT-affinity column, so the
     * string argument "0" matches it; each Heart is built without its id.
     */
    public static List<Heart> queryAllHeartNo() {
        List<Heart> mData = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where success=?",
                new String[]{"0"});
        while (cursor.moveToNext()) {
            Heart report = new Heart();
            int is_read = cursor.getColumnIndex("heart");
            int create_time = cursor.getColumnIndex("create_time");
            int success = cursor.getColumnIndex("success");

            report.setHeartRate(cursor.getInt(is_read));
            report.setTime(cursor.getLong(create_time));
            report.setSuccess(cursor.getInt(success));
            mData.add(report);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return mData;
    }

    /**
     * Returns every row in cursor order; unlike queryLast, this does not set the id.
     */
    public static List<Heart> queryAll() {
        List<Heart> mData = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            Heart report = new Heart();
            int is_read = cursor.getColumnIndex("heart");
            int create_time = cursor.getColumnIndex("create_time");
            int success = cursor.getColumnIndex("success");

            report.setHeartRate(cursor.getInt(is_read));
            report.setTime(cursor.getLong(create_time));
            report.setSuccess(cursor.getInt(success));
            mData.add(report);
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return mData;
    }

    /**
     * Rows are matched by create_time, not id, so every row with the same time gets the new flag;
     * a null heart or a time of 0 or less skips the update.
     */
    public static void update(Heart heart) {
        if (heart != null && heart.getTime() > 0) {
            DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("update " + TABLE_NAME
                            + " set "
                            + "success=?"
                            + " where create_time=?",
                    new Object[]{heart.getSuccess(), heart.getTime()});
            db.close();
            dbHelper.close();
        }
    }
}
