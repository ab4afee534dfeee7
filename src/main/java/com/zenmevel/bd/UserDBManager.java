/*
 * Keeps User records in one SQLite table and reads them back, reaching the database through a
 * DatabaseHelper built on the application context. Each method creates its own helper and writable
 * database, runs one statement or loop, and then closes the cursor, the database and the helper,
 * so no connection is held between calls. Reads find each column index by name and copy the value
 * into the matching User setter, so the column order of the table does not matter. updateUsers
 * combines the pieces: for each user it checks whether a row with that id exists, then updates
 * that row or inserts a new one.
 */
package com.zenmevel.bd;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenmevel.app.MyApplication;
import com.zenmevel.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members and keeps no state between calls, so callers use it without creating an
 * instance.
 */
public class UserDBManager {

	/**
	 * Every statement in this class names its table through this constant, and CREATE_USER_TABLE
	 * uses it too, so renaming the table here changes all of them together.
	 */
	public static final String USER_TABLE_NAME = "user";

	/**创建用户表*/
	public static final String CREATE_USER_TABLE = "create table "+USER_TABLE_NAME+"(" +
			"id varchar(20) UNIQUE,"+//id私人ID
			"nick varchar(20)," +//用户名
			"photo text," +//头像地址
			"height varchar(20)," +//身高
			"weight varchar(20)," +//体重
			"gender varchar(20)," +//性别
			"birthday integer," +//生日
			"telephone varchar(20),"+//手机号
			"friend_num integer,"+//好友数
			"isfirst integer,"+//是否初始化
			"main integer,"+//是否是主用户
			"create_time varchar(20),"+
			"province varchar(20),"+//省
			"city varchar(20)," +//市
			"district varchar(20)," +//区
			"idcard text,"+//身份证
			"name varchar(20),"+//真实姓名
			"sport_score text"+//运动积分
			")";

	
	/**
	 * A String.format template that adds a text column: the first argument is the table and the
	 * second is the new column. For example, format(SQL_ALTER_ADD, "user", "nation") gives "alter
	 * table user add nation text ;".
	 */
	public static final String SQL_ALTER_ADD = "alter table %1s add %2s text ;";

	/**
	 * Writes every column of the user in one insert and returns the new row id. create_time is not
	 * taken from the User; it is set at insert time.
	 */
	public static long addUser(User user){
		DatabaseHelper DatabaseHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase sqLiteDatabase = DatabaseHelper.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("id",user.getId());
		values.put("photo", user.getPhoto());//头像
		values.put("name", user.getName());//真实姓名
		values.put("nick", user.getNick());//用户名
		values.put("height", user.getHeight());//身高
		values.put("weight", user.getWeight());//体重
		values.put("gender", user.getGender());//性别
		values.put("birthday", user.getBirthday());//生日
		values.put("telephone", user.getTelephone());//手机号
		values.put("friend_num", user.getFriendNum());//粉丝数
		values.put("isfirst", user.getIsFrist());//是否初始化
		values.put("main", user.getMain());//是否是主用户
		// The stored time is in whole seconds, not milliseconds. For example, 1,234,567,890,123 ms
		// becomes 1,234,567,890.
		values.put("create_time",System.currentTimeMillis()/1000);
		values.put("province",user.getProvince());//省份
		values.put("city",user.getCity());//市
		values.put("district",user.getDistrict());//区
		values.put("idcard",user.getIdcard());//身份证
		values.put("sport_score",user.getSport_score());//运动积分
		// The id column is UNIQUE, so inserting a second user with an id already in the table
		// throws SQLException here instead of returning -1 as insert would.
		long rowid = sqLiteDatabase.insertOrThrow(USER_TABLE_NAME, null, values);
		sqLiteDatabase.close();
		DatabaseHelper.close();
		return rowid;
	}
	
	//保存好友列表
	public static long AddListUser(List<User> users){
		// Each user gets its own insert inside one transaction around the loop. If a
		// duplicate id throws, the users inserted before it are rolled back. Province, city and
		// district are not written here. The return value is the row id of the last insert, or 0
		// for an empty list.
		DatabaseHelper DatabaseHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase sqLiteDatabase = DatabaseHelper.getWritableDatabase();
		long rowid = 0;
		sqLiteDatabase.beginTransaction();
		try {
		for(User user : users){
			ContentValues values = new ContentValues();
			values.put("id",user.getId());
			values.put("photo", user.getPhoto());//头像
			values.put("name", user.getName());//真实姓名
			values.put("nick", user.getNick());//用户名
			values.put("height", user.getHeight());//身高
			values.put("weight", user.getWeight());//体重
			values.put("gender", user.getGender());//性别
			values.put("birthday", user.getBirthday());//生日
			values.put("telephone", user.getTelephone());//手机号
			values.put("friend_num", user.getFriendNum());//粉丝数
			values.put("isfirst", user.getIsFrist());//是否初始化
			values.put("main", user.getMain());//是否是主用户
			values.put("create_time",System.currentTimeMillis()/1000);
			values.put("idcard",user.getIdcard());//身份证
			values.put("sport_score",user.getSport_score());//运动积分
			rowid = sqLiteDatabase.insertOrThrow(USER_TABLE_NAME, null, values);
		}
		// This line runs only after every insert in the loop has succeeded. Without it,
		// endTransaction would roll back all the inserts instead of committing them together.
		sqLiteDatabase.setTransactionSuccessful();
		} finally {
		// endTransaction sits in finally so the transaction is always ended, with a commit or a
		// rollback, before the database is closed, even when an insert throws.
		sqLiteDatabase.endTransaction();
		sqLiteDatabase.close();
		DatabaseHelper.close();
		}
		return rowid;
	}
	
	/**
	 * 删除好友信息
	 * @param userId
	 */
	public static void deleteUser(String userId){
		// Deletes the row whose id equals userId, with the id bound as an argument. Because id is
		// UNIQUE at most one row goes; if no row matches, nothing changes.
		DatabaseHelper DatabaseHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase sqLiteDatabase = DatabaseHelper.getWritableDatabase();
		String whereClause = "id=?";
		String[] whereArgs = new String[]{userId};
		sqLiteDatabase.delete(USER_TABLE_NAME, whereClause, whereArgs);
		sqLiteDatabase.close();
		DatabaseHelper.close();
	}
	
	/**
	 * Removes every row but keeps the table and its columns, so later inserts need no new
	 * CREATE_USER_TABLE.
	 */
	public static void deletAllUser(){
		DatabaseHelper DatabaseHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase sqLiteDatabase = DatabaseHelper.getWritableDatabase();
		sqLiteDatabase.execSQL("DELETE FROM "+USER_TABLE_NAME);
		sqLiteDatabase.close();
		DatabaseHelper.close();
	}
	
	/**
	 * 查询单个好友信息
	 * @param userId
	 * @return
	 */
	public static User queryUser(String userId) {
		// Always returns a new User, never null. When no row has this id, the returned object
		// holds only what the User constructor sets, so callers must check a field such as the id
		// to know whether a row was found.
		DatabaseHelper mDbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		User user = new User();
		Cursor cursor = db.rawQuery("select * from " + USER_TABLE_NAME + " where id=?", new String[] { userId });
		if (cursor != null && cursor.getCount()!=0) {
			// id is UNIQUE, so the cursor holds at most one row, and moving to the last row is the
			// same as moving to that row.
			cursor.moveToLast();
			int photo = cursor.getColumnIndex("photo");
			int nick = cursor.getColumnIndex("nick");
			int height = cursor.getColumnIndex("height");
			int weight = cursor.getColumnIndex("weight");
			int gender = cursor.getColumnIndex("gender");
			int birthday = cursor.getColumnIndex("birthday");
			int telephone = cursor.getColumnIndex("telephone");
			int friend_num = cursor.getColumnIndex("friend_num");
			int isfirst = cursor.getColumnIndex("isfirst");
			int main = cursor.getColumnIndex("main");
			int create_time = cursor.getColumnIndex("create_time");
			int province = cursor.getColumnIndex("province");
			int city = cursor.getColumnIndex("city");
			int district = cursor.getColumnIndex("district");
			int idcard = cursor.getColumnIndex("idcard");
			int name = cursor.getColumnIndex("name");
			int sport_score = cursor.getColumnIndex("sport_score");
			// The id comes from the argument, not from the cursor, so its column index is never
			// looked up in this method.
			user.setId(userId);
			user.setPhoto(cursor.getString(photo));
			user.setNick(cursor.getString(nick));
			user.setHeight(cursor.getString(height));
			user.setWeight(cursor.getString(weight));
			user.setGender(cursor.getInt(gender));
			user.setBirthday(cursor.getLong(birthday));
			user.setTelephone(cursor.getString(telephone));
			user.setFriendNum(cursor.getInt(friend_num));
			user.setIsFrist(cursor.getInt(isfirst));
			user.setMain(cursor.getInt(main));
			// create_time was written as a count of seconds by addUser and AddListUser, and it is
			// read back here as a long.
			user.setCreate_time(cursor.getLong(create_time));
			user.setProvince(cursor.getString(province));
			user.setCity(cursor.getString(city));
			user.setDistrict(cursor.getString(district));
			user.setIdcard(cursor.getString(idcard));
			user.setName(cursor.getString(name));
			user.setSport_score(cursor.getInt(sport_score));
		}
		cursor.close();
		db.close();
		mDbHelper.close();
		return user;
	}
	
	/**
	 * 根据用户信息更新用户数据
	 * @param user
	 */
	public static void updateUser(User user) {
		// Updates the row that matches user.getId(). If no row matches, the UPDATE changes nothing
		// and no error is raised. Neither branch writes isfirst, main, create_time or sport_score,
		// so those keep their stored values.
		DatabaseHelper mDbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// Province, city and district are written only when the city is non-blank after trimming.
		// For example, a city of "  " trims to empty and takes the else branch, which leaves all
		// three location columns unchanged.
		if (user.getCity() != null && !TextUtils.isEmpty(user.getCity().trim())) {
			String sql = "update " + USER_TABLE_NAME + " set nick=?, photo=?,height=?,weight=?,gender=?," +
					"birthday=?,telephone=?,friend_num=?,province=?,city=?,district=?,idcard=?,name=? where id=?";
			// The array must follow the order of the placeholders: thirteen column values in the
			// order of the SET list, then the id last for the WHERE.
			db.execSQL(sql, new Object[] { user.getNick(), user.getPhoto(), user.getHeight(), user.getWeight(),
							user.getGender(), user.getBirthday(), user.getTelephone(),
							user.getFriendNum(), user.getProvince(), user.getCity(),
							user.getDistrict(), user.getIdcard(), user.getName(), user.getId() });
		} else {
			String sql = "update " + USER_TABLE_NAME + " set nick=?, photo=?,height=?,weight=?,gender=?," +
					"birthday=?,telephone=?,friend_num=?,idcard=?,name=? where id=?";
			db.execSQL(sql,
					new Object[] { user.getNick(), user.getPhoto(),
							user.getHeight(), user.getWeight(),user.getGender(),
							user.getBirthday(), user.getTelephone(),
							user.getFriendNum(), user.getIdcard(),user.getName(),user.getId()});
		}
		db.close();
		mDbHelper.close();
	}
	
	/**
	 * 更新单个字段
	 * @param userId
	 * @param key
	 * @param value
	 */
	public static void updateKey(String userId,String key,String value){
		DatabaseHelper mDbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// The column name is joined into the SQL text while the value and the id are bound, so key
		// must name an existing column or SQLite throws. The value is bound as a string, and the
		// column affinity decides how it is stored; for example, "5" written to friend_num is
		// stored as the integer 5.
		String sql = "update " + USER_TABLE_NAME + " set "+key+"=? where id=?";
		db.execSQL(sql,	new Object[]{value,userId});
		db.close();
		mDbHelper.close();
	}
	
	/**
	 * 查询所有用户信息
	 * @return
	 */
	public static List<User> queryAllUser(){
		// Returns every row in the order SQLite gives, which query leaves unspecified because no
		// ORDER BY is passed. An empty table gives an empty list, not null.
		List<User> users = new ArrayList<User>();
		DatabaseHelper DatabaseHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase sqLiteDatabase = DatabaseHelper.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.query(USER_TABLE_NAME, null, null, null, null, null, null);
		// The cursor starts before the first row, so moveToNext visits each row exactly once and
		// returns false at the end.
		while(cursor.moveToNext()){
			User user = new User();
			int id = cursor.getColumnIndex("id");
			int photo = cursor.getColumnIndex("photo");
			int nick = cursor.getColumnIndex("nick");
			int height = cursor.getColumnIndex("height");
			int weight = cursor.getColumnIndex("weight");
			int gender = cursor.getColumnIndex("gender");
			int birthday = cursor.getColumnIndex("birthday");
			int telephone = cursor.getColumnIndex("telephone");
			int friend_num = cursor.getColumnIndex("friend_num");
			int isfirst = cursor.getColumnIndex("isfirst");
			int main = cursor.getColumnIndex("main");
			int create_time = cursor.getColumnIndex("create_time");
			int province = cursor.getColumnIndex("province");
			int city = cursor.getColumnIndex("city");
			int district = cursor.getColumnIndex("district");
			int idcard = cursor.getColumnIndex("idcard");
			int name = cursor.getColumnIndex("name");
			int sport_score = cursor.getColumnIndex("sport_score");
			user.setId(cursor.getString(id));
			user.setPhoto(cursor.getString(photo));
			user.setNick(cursor.getString(nick));
			user.setHeight(cursor.getString(height));
			user.setWeight(cursor.getString(weight));
			user.setGender(cursor.getInt(gender));
			user.setBirthday(cursor.getLong(birthday));
			user.setTelephone(cursor.getString(telephone));
			user.setMain(cursor.getInt(main));
			user.setFriendNum(cursor.getInt(friend_num));
			user.setIsFrist(cursor.getInt(isfirst));
			user.setCreate_time(cursor.getLong(create_time));
			user.setProvince(cursor.getString(province));
			user.setCity(cursor.getString(city));
			user.setDistrict(cursor.getString(district));
			user.setIdcard(cursor.getString(idcard));
			user.setName(cursor.getString(name));
			user.setSport_score(cursor.getInt(sport_score));
			users.add(user);
		}
		cursor.close();
		sqLiteDatabase.close();
		DatabaseHelper.close();
		return users;
	}
	
	/**
	 * 查询所有非主用户信息
	 * @return
	 */
	public static List<User> queryOtherMainAllUser(){
		// Reads the whole table and filters in Java instead of in SQL, so every row is mapped
		// before the main check.
		List<User> users = new ArrayList<User>();
		DatabaseHelper DatabaseHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase sqLiteDatabase = DatabaseHelper.getWritableDatabase();
		Cursor cursor = sqLiteDatabase.query(USER_TABLE_NAME, null, null, null, null, null, null);
		while(cursor.moveToNext()){
			User user = new User();
			int id = cursor.getColumnIndex("id");
			int photo = cursor.getColumnIndex("photo");
			int nick = cursor.getColumnIndex("nick");
			int height = cursor.getColumnIndex("height");
			int weight = cursor.getColumnIndex("weight");
			int gender = cursor.getColumnIndex("gender");
			int birthday = cursor.getColumnIndex("birthday");
			int telephone = cursor.getColumnIndex("telephone");
			int friend_num = cursor.getColumnIndex("friend_num");
			int isfirst = cursor.getColumnIndex("isfirst");
			int main = cursor.getColumnIndex("main");
			int create_time = cursor.getColumnIndex("create_time");
			int province = cursor.getColumnIndex("province");
			int city = cursor.getColumnIndex("city");
			int district = cursor.getColumnIndex("district");
			int idcard = cursor.getColumnIndex("idcard");
			int name = cursor.getColumnIndex("name");
			int sport_score = cursor.getColumnIndex("sport_score");
			user.setId(cursor.getString(id));
			user.setPhoto(cursor.getString(photo));
			user.setNick(cursor.getString(nick));
			user.setHeight(cursor.getString(height));
			user.setWeight(cursor.getString(weight));
			user.setGender(cursor.getInt(gender));
			user.setBirthday(cursor.getLong(birthday));
			user.setTelephone(cursor.getString(telephone));
			user.setMain(cursor.getInt(main));
			user.setFriendNum(cursor.getInt(friend_num));
			user.setIsFrist(cursor.getInt(isfirst));
			user.setCreate_time(cursor.getLong(create_time));
			user.setProvince(cursor.getString(province));
			user.setCity(cursor.getString(city));
			user.setDistrict(cursor.getString(district));
			user.setIdcard(cursor.getString(idcard));
			user.setName(cursor.getString(name));
			user.setSport_score(cursor.getInt(sport_score));
			// Keeps any row whose main is not 1. That includes 0, other numbers such as 2, and
			// NULL, because getInt reads NULL as 0.
			if(user.getMain()!=1){
				users.add(user);
			}
		}
		cursor.close();
		sqLiteDatabase.close();
		DatabaseHelper.close();
		return users;
	}
	
	/**
	 * 查询主用户信息
	 * @return
	 */
	public static User queryMainUser() {
		// The text "1" still matches the integer main column, because SQLite applies numeric
		// affinity to the bound value when comparing it with an INTEGER column. As in queryUser,
		// the result is never null, and it is an unfilled User when no row has main 1.
		DatabaseHelper mDbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		User user = new User();
		Cursor cursor = db.rawQuery("select * from " + USER_TABLE_NAME + " where main=?", new String[] { "1" });
		if (cursor != null && cursor.getCount()!=0) {
			// Nothing here limits main 1 to a single row, so when several rows match, the last row
			// the cursor returns is used.
			cursor.moveToLast();
			int id = cursor.getColumnIndex("id");
			int photo = cursor.getColumnIndex("photo");
			int nick = cursor.getColumnIndex("nick");
			int height = cursor.getColumnIndex("height");
			int weight = cursor.getColumnIndex("weight");
			int gender = cursor.getColumnIndex("gender");
			int birthday = cursor.getColumnIndex("birthday");
			int telephone = cursor.getColumnIndex("telephone");
			int friend_num = cursor.getColumnIndex("friend_num");
			int isfirst = cursor.getColumnIndex("isfirst");
			int main = cursor.getColumnIndex("main");
			int create_time = cursor.getColumnIndex("create_time");
			int province = cursor.getColumnIndex("province");
			int city = cursor.getColumnIndex("city");
			int district = cursor.getColumnIndex("district");
			int idcard = cursor.getColumnIndex("idcard");
			int name = cursor.getColumnIndex("name");
			int sport_score = cursor.getColumnIndex("sport_score");
			user.setId(cursor.getString(id));
			user.setPhoto(cursor.getString(photo));
			user.setNick(cursor.getString(nick));
			user.setHeight(cursor.getString(height));
			user.setWeight(cursor.getString(weight));
			user.setGender(cursor.getInt(gender));
			user.setBirthday(cursor.getLong(birthday));
			user.setTelephone(cursor.getString(telephone));
			user.setFriendNum(cursor.getInt(friend_num));
			user.setIsFrist(cursor.getInt(isfirst));
			user.setMain(cursor.getInt(main));
			user.setCreate_time(cursor.getLong(create_time));
			user.setProvince(cursor.getString(province));
			user.setCity(cursor.getString(city));
			user.setDistrict(cursor.getString(district));
			user.setIdcard(cursor.getString(idcard));
			user.setName(cursor.getString(name));
			user.setSport_score(cursor.getInt(sport_score));
		}
		cursor.close();
		db.close();
		mDbHelper.close();
		return user;
	}
	
	/**
	 * 判断数据表里是否有用户信息
	 * @return
	 */
	public static boolean isHaveUser(User user){
		// Only the row count matters, so a single column is selected and its value is never read.
		// Returns true for one or more rows with the user's id.
		DatabaseHelper mDbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		boolean ret = false;
		String sql = "select telephone from " + USER_TABLE_NAME + " where id=?";
		Cursor cursor = db.rawQuery(sql, new String[]{user.getId()});
		ret = cursor.getCount() > 0;
		cursor.close();
		db.close();
		mDbHelper.close();
		return ret;
	}
	
	/**
	 * 判断数据表里是否有手机号
	 * @param telephone
	 * @return
	 */
	public static boolean isHaveTelephone(String telephone){
		// telephone has no UNIQUE constraint, so several rows can match. Any count above zero
		// returns true.
		DatabaseHelper mDbHelper = new DatabaseHelper(MyApplication.getApplication());
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		boolean ret = false;
		String sql = "select telephone from " + USER_TABLE_NAME + " where telephone=?";
		Cursor cursor = db.rawQuery(sql, new String[]{telephone});
		ret = cursor.getCount() > 0;
		cursor.close();
		db.close();
		mDbHelper.close();
		return ret;
	}
	
	/**
	 * 更新好友信息
	 * @param users
	 */
	public static void updateUsers(List<User> users){
		// Works as an upsert by id. Each check and each write opens its own connection, and no
		// transaction covers the list, so when a user fails partway through, the users before it
		// stay written. For example, for [A already stored, B new] the loop calls updateUser(A)
		// and then addUser(B).
		for(User user:users){
			if(isHaveUser(user)){
				updateUser(user);
			}else{
				addUser(user);
			}
		}
	}
}
