/*
 * Records which reports have been read, as one is_read flag per report id in the report table.
 * Each method opens and closes its own helper and database. Because id is UNIQUE, callers check
 * isHaveReport before addReport, and then use updateReport to change the flag.
 */
package com.zenmevel.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevel.app.MyApplication;
import com.zenmevel.model.Report;

public class ReportDBManager {

    public static final String REPORT_TABLE_NAME = "report";

    /**
     * UNIQUE on id makes a second addReport with the same id throw from insertOrThrow.
     */
    public static final String CREATE_REPORT_TABLE =
            "create table " + REPORT_TABLE_NAME + "(" +
                    "id varchar(20) UNIQUE," +
                    "is_read integer" +
                    ")";

    public static long addReport(Report report) {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", report.getId());
        values.put("is_read", report.getIsRead());
        long result = db.insertOrThrow(REPORT_TABLE_NAME, null, values);
        db.close();
        dbHelper.close();
        return result;
    }

    public static Report queryReport(String id) {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Report report = new Report();
        Cursor cursor = db.query(REPORT_TABLE_NAME,
                new String[]{
                        "id",
                        "is_read"},
                "id=?",
                new String[]{id},
                null, null, null);
        cursor.close();
        // Since id is UNIQUE, at most one row matches, so moveToLast simply lands on it.
        cursor = db.rawQuery("select * from " + REPORT_TABLE_NAME + " where id=?",
                new String[]{id});
        // If nothing matches, the returned Report keeps its default fields, and its id is not set.
        if (cursor != null && (cursor.getCount() != 0)) {
            cursor.moveToLast();
            int is_read = cursor.getColumnIndex("is_read");

            report.setId(id);
            report.setIsRead(cursor.getInt(is_read));
        }
        cursor.close();
        db.close();
        dbHelper.close();
        return report;
    }

    /**
     * Sets is_read on the row with the report's id; with no such row the statement changes
     * nothing, and it adds no new row.
     */
    public static void updateReport(Report report) {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("update " + REPORT_TABLE_NAME + " set is_read=?" + " where id=?",
                new Object[]{report.getIsRead(), report.getId()});
        db.close();
        dbHelper.close();
    }

    public static boolean isHaveReport(String report_id) {
        DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "select * from " + REPORT_TABLE_NAME + " where id=?";
        Cursor cursor = db.rawQuery(sql, new String[]{report_id});
        // The report exists when at least one row has this id.
        boolean exist = (cursor.getCount() > 0);
        cursor.close();
        db.close();
        dbHelper.close();
        return exist;
    }
}
