/*
 * Defines the SQLite schema for transfers: a fileinfo table of per-file rows and a filegroup table
 * they point to through groupid. A new database gets both tables, and any version upgrade drops
 * and rebuilds them, which discards every stored row.
 */
package com.alrarex.bbiservice.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper{		
	
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);		
	}	
	
	/**
	 * IF NOT EXISTS lets this run against an existing database. Any SQL error is printed and
	 * swallowed, so onCreate and onUpgrade still return normally.
	 */
	private void createTables(SQLiteDatabase db){
		
		try{
			
			Logger.info("create sql");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS fileinfo (id integer primary key autoincrement,name text,currentsize long,totalsize long,srcpath text,destpath text,transfertype int,status int,item blob,groupid integer)");
			db.execSQL("CREATE TABLE IF NOT EXISTS filegroup (id integer primary key autoincrement, grouppath text, type integer, errormessage text)");
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
									
		createTables(db);	
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
						
		Logger.info("upgrade sql");
		
		db.execSQL("drop table if exists fileinfo");
		db.execSQL("drop table if exists filegroup");
			
		createTables(db);
		
	}

}
