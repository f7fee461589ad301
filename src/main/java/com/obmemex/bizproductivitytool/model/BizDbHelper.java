/*
 * Defines the app's SQLite schema through Android's SQLiteOpenHelper. The helper opens the file
 * bizFileManagement.db at version 1. The first time a database is requested and the file is
 * missing, onCreate builds five tables: file_info, account_info, scan_group_info, user_info and
 * sim_info. createUserTable and createSimTable create single tables on a database the caller
 * already holds open, as UserInfoDao does.
 */
package com.obmemex.bizproductivitytool.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obmemex.bizproductivitytool.util.Logger;

public class BizDbHelper extends SQLiteOpenHelper {

    public BizDbHelper(Context context) {
        // Raising this version number is what makes Android call onUpgrade on existing databases;
        // while it stays at 1, only onCreate runs.
        super(context, "bizFileManagement.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.logWarningWithTag("BizProductivityTools", "BizDBHelper, onCreate, starts");
        // These log lines repeat four of the five statements below; sim_info is created without
        // one.
        Logger.logDebugWithTag("BizProductivityTools", "BizDBHelper, onCreate, create_table_file = "+"CREATE TABLE file_info(file_id INTEGER PRIMARY KEY AUTOINCREMENT,account_user_id INTEGER NOT NULL,function TEXT NOT NULL,file_name TEXT NOT NULL,status INTEGER NOT NULL DEFAULT 0,last_modify_time DATETIME NOT NULL,scan_group_id INTEGER)");
        Logger.logDebugWithTag("BizProductivityTools", "BizDBHelper, onCreate, create_table_acc = "+"CREATE TABLE account_info(account_id INTEGER PRIMARY KEY AUTOINCREMENT,cloud_type TEXT NOT NULL,username TEXT NOT NULL,password TEXT NOT NULL,user_id TEXT,is_default BOOLEAN NOT NULL DEFAULT 0)");
        Logger.logDebugWithTag("BizProductivityTools", "BizDBHelper, onCreate, create_table_scan_grp = "+"CREATE TABLE scan_group_info(scan_group_id INTEGER PRIMARY KEY AUTOINCREMENT,scan_group_name TEXT NOT NULL,last_modify_time DATETIME NOT NULL,page_order TEXT NOT NULL,group_size INTEGER NOT NULL DEFAULT 1)");
        Logger.logDebugWithTag("BizProductivityTools", "BizDBHelper, onCreate, create_table_user = "+"CREATE TABLE user_info(account_id INTEGER PRIMARY KEY AUTOINCREMENT,cloud_type TEXT NOT NULL,username TEXT NOT NULL,user_id TEXT,latest_date DATETIME NOT NULL)");
        db.execSQL("CREATE TABLE file_info(file_id INTEGER PRIMARY KEY AUTOINCREMENT,account_user_id INTEGER NOT NULL,function TEXT NOT NULL,file_name TEXT NOT NULL,status INTEGER NOT NULL DEFAULT 0,last_modify_time DATETIME NOT NULL,scan_group_id INTEGER)");
        db.execSQL("CREATE TABLE account_info(account_id INTEGER PRIMARY KEY AUTOINCREMENT,cloud_type TEXT NOT NULL,username TEXT NOT NULL,password TEXT NOT NULL,user_id TEXT,is_default BOOLEAN NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE scan_group_info(scan_group_id INTEGER PRIMARY KEY AUTOINCREMENT,scan_group_name TEXT NOT NULL,last_modify_time DATETIME NOT NULL,page_order TEXT NOT NULL,group_size INTEGER NOT NULL DEFAULT 1)");
        // user_info keys rows by an AUTOINCREMENT account_id and lets user_id be null; UserInfoDao
        // reads and writes these exact column names.
        db.execSQL("CREATE TABLE user_info(account_id INTEGER PRIMARY KEY AUTOINCREMENT,cloud_type TEXT NOT NULL,username TEXT NOT NULL,user_id TEXT,latest_date DATETIME NOT NULL)");
        db.execSQL("CREATE TABLE sim_info(sim_id INTEGER PRIMARY KEY AUTOINCREMENT,sim_imsi TEXT NOT NULL,cloud_type TEXT NOT NULL,latest_date DATETIME NOT NULL)");
        Logger.logWarningWithTag("BizProductivityTools", "BizDBHelper, onCreate, completed");
        }
    
    public void createUserTable(SQLiteDatabase db) {
    	// IF NOT EXISTS makes this do nothing when onCreate has already built user_info.
    	db.execSQL("CREATE TABLE IF NOT EXISTS user_info(account_id INTEGER PRIMARY KEY AUTOINCREMENT,cloud_type TEXT NOT NULL,username TEXT NOT NULL,user_id TEXT,latest_date DATETIME NOT NULL)");
        Logger.logWarningWithTag("BizProductivityTools", "BizDBHelper, createUserTable, completed");
    }
    
    public void createSimTable(SQLiteDatabase db) {
    	// Without IF NOT EXISTS this throws SQLiteException when sim_info already exists, which is
    	// the case on any database built by onCreate.
    	db.execSQL("CREATE TABLE sim_info(sim_id INTEGER PRIMARY KEY AUTOINCREMENT,sim_imsi TEXT NOT NULL,cloud_type TEXT NOT NULL,latest_date DATETIME NOT NULL)");
    	Logger.logWarningWithTag("BizProductivityTools", "BizDBHelper, createSIMTable, completed");
    }
   

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  	  	// Only logs; no table is altered when the version changes.
  	  	Logger.logWarningWithTag("BizProductivityTools", "BizDBHelper, onUpgrade, starts");
    }
}
