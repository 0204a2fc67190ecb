/*
 * SQLiteOpenHelper that creates the app's five local tables when the database file is first
 * created; callers supply the file name and version.
 */
package com.aldelin.sgcp.util.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldelin.sgcp.util.NullConsumer;

public class DatabaseHelper extends SQLiteOpenHelper{

	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		NullConsumer.consume("********create database********");
		// LocalDataDao reads this table by position, so the column order is fixed: _id 0, orgName
		// 1, orgId 2, orgParentId 3, orgInternalCode 4, initial 5, orgLevel 6. SQLite accepts the
		// type names long and string and gives both numeric affinity.
		db.execSQL("create table if not exists orgDatabase(" +
				"_id integer primary key autoincrement," +
				"orgName varchar," +
				"orgId long," +
				"orgParentId long," +
				"orgInternalCode string," +
				"initial varchar," +
				"orgLevel integer)");
		db.execSQL("create table if not exists dictionaryDatabase(" +
				"_id integer primary key autoincrement," +
				"displayName varchar," +
				"id long," +
				"displaySeq varchar," +
				"dictionaryName varchar," +
				"typeId varchar," +
				"internalId varchar)");
		db.execSQL("create table if not exists IssueDraft(" + "_id integer primary key autoincrement,"
				+ "json_data varchar" + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "memotable" + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
				+ "memo_title VARCHAR(255)," + "memo_class VARCHAR(10),"
				+ "memo_content TEXT," + "memo_time VARCHAR(20),"
				+ "has_audio INTEGER," + "has_image INTEGER,"
				+ "audio_path TEXT )");
		db.execSQL("create table if not exists Contacts(" + 
				"_id INTEGER primary key autoincrement,"+
				"contactID text," + 
				"contactName text," + 
				"fromUserId text," + 
				"loginStatus text," + 
				"org text," + 
				"contact_firstzm text," + 
				"contact_imagename text," + 
				"contact_mobilenumber text," + 
				"contact_headurl text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		NullConsumer.consume("********update database********");
	}

}
