/*
 * Stores MMSE records in one SQLite table through static methods. Each method opens its own
 * DatabaseHelper and closes both the database and the helper before returning, so no connection is
 * shared between calls. Arrays are flattened to comma-joined text. The question map becomes one
 * string, with QL between entries and QS between key and score. Reads reverse this with split and
 * changeQuestionString. addMmse checks isHaveId first so ids stay unique, and query, update and
 * delete all match rows by id.
 */
package com.zenmevel.test;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenmevel.app.MyApplication;
import com.zenmevel.bd.DatabaseHelper;
import com.zenmevel.util.LogUtil;
import com.zenmevel.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MmseDBManager {
	public static final String TABLE_NAME = "mmse";
	/**
	 * Every column is text-typed, including numeric values such as type, all_score, finish and the
	 * millisecond timestamps; the query methods read them back with getInt or getLong.
	 */
	public static final String CREATE_TABLE = "create table " + TABLE_NAME +
			"(id varchar(50),mmse_title text,type varchar(20),question_options text,question_score text,all_score varchar(20),questions text," +
			"name varchar(20),gender varchar(20),age varchar(20),hospital_number varchar(20)," +
			"diagnose text," +
			"valuer varchar(20),notice varchar(20),finish varchar(20)," +
			"create_time varchar(20),update_time varchar(20))";
	/**
	 * QS separates a question key from its score and QL separates one question entry from the
	 * next; both are also passed to split as regex patterns, and since they contain no special
	 * characters they match literally.
	 */
	public static final String QS = "#--#";
	public static final String QL = "#==#";

	/**
	 * Returns -1 without writing when the id already exists, otherwise the row id from
	 * insertOrThrow, which throws rather than returning -1 when the insert fails.
	 */
	public static long addMmse(Mmse mmse) {
		if (isHaveId(mmse.getId())) {
			return -1;
		} else {
			DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
			SQLiteDatabase db = dbHelper.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("id", mmse.getId());
			values.put("mmse_title", mmse.getMmse_title());
			values.put("type", mmse.getType());

			String question_options = "";
			// A null array leaves the column as an empty string; for {"a","b"} the loop builds
			// "a,b".
			for (int i = 0; mmse.getQuestion_options() != null && i < mmse.getQuestion_options().length; i++) {
				if (i != 0) question_options += ",";
				question_options += mmse.getQuestion_options()[i];
			}

			String question_score = "";
			for (int i = 0; mmse.getQuestion_score() != null && i < mmse.getQuestion_score().length; i++) {
				if (i != 0) question_score += ",";
				question_score += mmse.getQuestion_score()[i];
			}
			values.put("question_options", question_options);
			values.put("question_score", question_score);

			values.put("all_score", mmse.getAll_score());

			String questions = "";
			// The map's iteration order decides the stored order, so a LinkedHashMap keeps
			// questions in insertion order; {"q1":2,"q2":-1} becomes "q1#--#2#==#q2#--#-1".
			Iterator<Map.Entry<String, Integer>> iter = mmse.getQuestions().entrySet().iterator();
			int position = 0;
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
				String key = entry.getKey();
				int val = entry.getValue();

				if (position == 0) {
					questions += key + QS + val;
				} else {
					questions += QL + key + QS + val;
				}
				position++;
			}
			values.put("questions", questions);

			values.put("name", mmse.getName());
			values.put("gender", mmse.getGender());
			values.put("age", mmse.getAge());
			values.put("hospital_number", mmse.getHospital_number());
			values.put("diagnose", mmse.getDiagnose());
			values.put("valuer", mmse.getValuer());
			values.put("notice", mmse.getNotice());
			values.put("finish", mmse.getFinish());

			// A new row starts with update_time 0; only update sets it to the current time.
			values.put("create_time", System.currentTimeMillis());
			values.put("update_time", 0);

			long num = db.insertOrThrow(TABLE_NAME, null, values);

			db.close();
			dbHelper.close();
			return num;
		}
	}

	/**
	 * Rewrites every column except id and create_time for the row whose id matches; if no row
	 * matches, nothing changes and no error is raised.
	 */
	public static void update(Mmse mmse) {
		DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// Same flattening as addMmse; both must stay in step with the split calls in query and
		// queryAll.
		String question_options = "";
		for (int i = 0; mmse.getQuestion_options() != null && i < mmse.getQuestion_options().length; i++) {
			if (i != 0) question_options += ",";
			question_options += mmse.getQuestion_options()[i];
		}

		String question_score = "";
		for (int i = 0; mmse.getQuestion_score() != null && i < mmse.getQuestion_score().length; i++) {
			if (i != 0) question_score += ",";
			question_score += mmse.getQuestion_score()[i];
		}

		String questions = "";
		Iterator<Map.Entry<String, Integer>> iter = mmse.getQuestions().entrySet().iterator();
		int position = 0;
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			String key = entry.getKey();
			int val = entry.getValue();

			if (position == 0) {
				questions += key + QS + val;
			} else {
				questions += QL + key + QS + val;
			}

			LogUtil.i("mmse-->update" + questions);
			position++;
		}

		// Arguments are bound in the same order as the placeholders, with the id last for the
		// where clause.
		db.execSQL("update " + TABLE_NAME + " set " +
						"mmse_title=?,type=?,question_options=?,question_score=?,all_score=?,questions=?," +
						"name=?,gender=?,age=?,hospital_number=?," +
						"diagnose=?," +
						"valuer=?,notice=?,finish=?," +
						"update_time=? where id=?",
				new Object[]{
						mmse.getMmse_title(), mmse.getType(), question_options, question_score, mmse.getAll_score(), questions,
						mmse.getName(), mmse.getGender(), mmse.getAge(), mmse.getHospital_number(),
						mmse.getDiagnose(),
						mmse.getValuer(), mmse.getNotice(), mmse.getFinish(),
						System.currentTimeMillis(), mmse.getId()
				});
		db.close();
		dbHelper.close();
	}

	/**
	 * Removes the row with this id; an unknown id deletes nothing.
	 */
	public static void delete(String id) {
		DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String whereClause = "id=?";
		String[] whereArgs = {id};
		db.delete(MmseDBManager.TABLE_NAME, whereClause, whereArgs);
		db.close();
		dbHelper.close();
	}

	/**
	 * Empties the table but keeps its definition.
	 */
	public static void deletAll() {
		DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DELETE FROM " + TABLE_NAME;
		db.execSQL(sql);
		db.close();
		dbHelper.close();
	}

	/**
	 * Returns a new Mmse even when no row matches; then no setter runs, so the object keeps its
	 * defaults and its id is not set.
	 */
	public static Mmse query(String id) {
		DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from mmse where id=?";

		Mmse mmse = new Mmse();

		Cursor cursor = db.rawQuery(sql, new String[]{id});
		if (cursor != null && cursor.getCount() != 0) {
			// addMmse keeps ids unique, so the last row is normally the only one.
			cursor.moveToLast();
			int mmse_title = cursor.getColumnIndex("mmse_title");
			int type = cursor.getColumnIndex("type");
			int question_options = cursor.getColumnIndex("question_options");
			int question_score = cursor.getColumnIndex("question_score");
			int all_score = cursor.getColumnIndex("all_score");
			int questions = cursor.getColumnIndex("questions");
			int name = cursor.getColumnIndex("name");
			int gender = cursor.getColumnIndex("gender");
			int age = cursor.getColumnIndex("age");
			int hospital_number = cursor.getColumnIndex("hospital_number");
			int diagnose = cursor.getColumnIndex("diagnose");
			int valuer = cursor.getColumnIndex("valuer");
			int notice = cursor.getColumnIndex("notice");
			int finish = cursor.getColumnIndex("finish");
			int create_time = cursor.getColumnIndex("create_time");
			int update_time = cursor.getColumnIndex("update_time");

			mmse.setId(id);
			mmse.setMmse_title(cursor.getString(mmse_title));
			mmse.setType(cursor.getInt(type));

			// An empty stored string splits into one empty element rather than an empty array.
			mmse.setQuestion_options(cursor.getString(question_options).split(","));
			String[] question_score_str = cursor.getString(question_score).split(",");
			mmse.setQuestion_score(StringUtil.StringToInt(question_score_str));

			mmse.setAll_score(cursor.getInt(all_score));
			mmse.setQuestions(changeQuestionString(cursor.getString(questions)));
			mmse.setName(cursor.getString(name));
			mmse.setGender(cursor.getString(gender));
			mmse.setAge(cursor.getString(age));
			mmse.setHospital_number(cursor.getString(hospital_number));
			mmse.setDiagnose(cursor.getString(diagnose));
			mmse.setValuer(cursor.getString(valuer));
			mmse.setNotice(cursor.getString(notice));
			mmse.setFinish(cursor.getInt(finish));

			mmse.setCreate_time(cursor.getLong(create_time));
			mmse.setUpdate_time(cursor.getLong(update_time));
		}

		cursor.close();
		db.close();
		dbHelper.close();
		return mmse;
	}

	/**
	 * Loads every row with no ordering requested, decoding each the same way query does.
	 */
	public static ArrayList<Mmse> queryAll() {
		ArrayList<Mmse> mmses = new ArrayList<>();
		DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			Mmse mmse = new Mmse();

			int id = cursor.getColumnIndex("id");
			int mmse_title = cursor.getColumnIndex("mmse_title");
			int type = cursor.getColumnIndex("type");
			int question_options = cursor.getColumnIndex("question_options");
			int question_score = cursor.getColumnIndex("question_score");
			int all_score = cursor.getColumnIndex("all_score");
			int questions = cursor.getColumnIndex("questions");
			int name = cursor.getColumnIndex("name");
			int gender = cursor.getColumnIndex("gender");
			int age = cursor.getColumnIndex("age");
			int hospital_number = cursor.getColumnIndex("hospital_number");
			int diagnose = cursor.getColumnIndex("diagnose");
			int valuer = cursor.getColumnIndex("valuer");
			int notice = cursor.getColumnIndex("notice");
			int finish = cursor.getColumnIndex("finish");
			int create_time = cursor.getColumnIndex("create_time");
			int update_time = cursor.getColumnIndex("update_time");

			mmse.setId(cursor.getString(id));
			mmse.setMmse_title(cursor.getString(mmse_title));
			mmse.setType(cursor.getInt(type));
			mmse.setQuestion_options(cursor.getString(question_options).split(","));
			mmse.setQuestion_score(StringUtil.StringToInt(cursor.getString(question_score).split(",")));
			mmse.setAll_score(cursor.getInt(all_score));
			mmse.setQuestions(changeQuestionString(cursor.getString(questions)));
			mmse.setName(cursor.getString(name));
			mmse.setGender(cursor.getString(gender));
			mmse.setAge(cursor.getString(age));
			mmse.setHospital_number(cursor.getString(hospital_number));
			mmse.setDiagnose(cursor.getString(diagnose));
			mmse.setValuer(cursor.getString(valuer));
			mmse.setNotice(cursor.getString(notice));
			mmse.setFinish(cursor.getInt(finish));
			mmse.setCreate_time(cursor.getLong(create_time));
			mmse.setUpdate_time(cursor.getLong(update_time));

			mmses.add(mmse);
		}
		cursor.close();
		db.close();
		dbHelper.close();
		return mmses;
	}

	/**
	 * 该模板ID是否已存在
	 */
	public static boolean isHaveId(String id) {

		DatabaseHelper dbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select id from " + TABLE_NAME + " where id=?";

		Cursor cursor = db.rawQuery(sql, new String[]{id});
		// Any number of matching rows above zero gives true.
		boolean isHaveId = cursor.getCount() > 0;
		cursor.close();
		db.close();
		dbHelper.close();
		return isHaveId;
	}

	/**
	 * Inverse of the questions encoding: splits on QL into entries, then each entry on QS into a
	 * key and an integer score. Entries that do not yield exactly two parts are skipped, so an
	 * empty string gives an empty map. A non-numeric score makes parseInt throw
	 * NumberFormatException. A repeated key keeps its first position and takes the later score.
	 */
	public static LinkedHashMap<String, Integer> changeQuestionString(String questions) {
		LinkedHashMap<String, Integer> data = new LinkedHashMap<>();
		LogUtil.i("mmse-->changeQuestionString" + questions);
		String[] ql = questions.split(QL);
		for (int i = 0; i < ql.length; i++) {
			String[] qs = ql[i].split(QS);
			LogUtil.i("mmse-->changeQuestionString1111111");
			if (qs != null && qs.length == 2) {
				data.put(qs[0], Integer.parseInt(qs[1]));
				LogUtil.i("mmse-->changeQuestionString22222");
			}
		}
		return data;
	}
}
