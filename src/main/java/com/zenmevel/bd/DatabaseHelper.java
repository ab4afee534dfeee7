/*
 * Opens the app's one SQLite file through SQLiteOpenHelper, which calls onCreate for a new file
 * and onUpgrade when the stored version is lower than VERSION. The report, ecg and heart table
 * definitions come from constants in their manager classes, while user and mmse are written inline
 * here. Each manager method builds a fresh helper with the one-argument constructor, so it always
 * opens zenmevel.db at the current version.
 */
package com.zenmevel.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * 每次需要升级数据库，就把VERSION加1，然后把新的表的建表语句添加到onUpgrade方法中
     */
    private static final int VERSION = 7;
    private static final String DB_NAME = "zenmevel.db";

    /**
     * Every other constructor ends up here; a null factory makes SQLite use its default cursors.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    public DatabaseHelper(Context context, String name) {
        this(context, name, VERSION);
    }

    /**
     * The constructor the manager classes use: the fixed file name at the current VERSION.
     */
    public DatabaseHelper(Context context) {
        this(context, DB_NAME, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        System.out.println("create a database");
        //create table
        db.execSQL("create table user(id varchar(20) UNIQUE,nick varchar(20),photo text,height varchar(20),weight varchar(20),gender varchar(20),birthday integer,telephone varchar(20),friend_num integer,isfirst integer,main integer,create_time varchar(20),province varchar(20),city varchar(20),district varchar(20),idcard text,name varchar(20),sport_score text)");
        // onCreate builds the latest schema at once, with idcard, name and sport_score already in
        // user, so a new file never runs the onUpgrade steps.
        db.execSQL(ReportDBManager.CREATE_REPORT_TABLE);
        db.execSQL(EcgDBManager.CREATE_ECG_TABLE);
        db.execSQL(HeartDBManager.CREATE_TABLE);
        // This statement must stay identical to the one in the version 7 step, so new and upgraded
        // files end with the same mmse table.
        db.execSQL("create table mmse(id varchar(50),mmse_title text,type varchar(20),question_options text,question_score text,all_score varchar(20),questions text,name varchar(20),gender varchar(20),age varchar(20),hospital_number varchar(20),diagnose text,valuer varchar(20),notice varchar(20),finish varchar(20),create_time varchar(20),update_time varchar(20))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("upgrade a database");
        // The steps are separate ifs, not else-ifs, so every step above the old version runs in
        // order; for example, oldVersion 4 runs the 5, 6 and 7 steps, adding sport_score and then
        // the heart and mmse tables.
        if (oldVersion < 2) {
            if (db != null) {
                // With "user" and "idcard" the format yields "alter table user add idcard text ;".
                String sql = "alter table %1s add %2s text ;";
                db.execSQL(String.format(sql, "user", "idcard"));
            }
        }
        if (oldVersion < 3) {
            if (db != null) {
                String sql = "alter table %1s add %2s text ;";
                db.execSQL(String.format(sql, "user", "name"));
            }
        }
        if (oldVersion < 4) {
            if (db != null) {
                db.execSQL(EcgDBManager.CREATE_ECG_TABLE);
            }
        }
        if (oldVersion < 5){
            if (db != null) {
                String sql = "alter table %1s add %2s text ;";
                db.execSQL(String.format(sql, "user", "sport_score"));
            }
        }
        if (oldVersion < 6){
            if (db != null) {
                db.execSQL(HeartDBManager.CREATE_TABLE);
            }
        }
        if (oldVersion < 7) {
            if (db != null) {
                db.execSQL("create table mmse(id varchar(50),mmse_title text,type varchar(20),question_options text,question_score text,all_score varchar(20),questions text,name varchar(20),gender varchar(20),age varchar(20),hospital_number varchar(20),diagnose text,valuer varchar(20),notice varchar(20),finish varchar(20),create_time varchar(20),update_time varchar(20))");
            }
        }

    }
}
