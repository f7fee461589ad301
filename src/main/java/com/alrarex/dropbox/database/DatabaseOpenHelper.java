/*
 * Builds and versions the local SQLite schema with three tables. fileinfo holds one row per
 * transfer, filegroup holds one row per batch, and usertoken holds per-user key and secret rows.
 * SQLiteOpenHelper calls onCreate on first open and onUpgrade when the requested version rises,
 * and both lead to the same table-creation routine.
 */
package com.alrarex.dropbox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper
{
  public DatabaseOpenHelper(Context paramContext, String paramString, SQLiteDatabase.CursorFactory paramCursorFactory, int paramInt)
  {
    super(paramContext, paramString, paramCursorFactory, paramInt);
  }

  /**
   * Each statement uses IF NOT EXISTS, so running it again leaves existing tables untouched. Any
   * failure is only printed, so the caller never learns that the schema is incomplete.
   */
  private void createTables(SQLiteDatabase paramSQLiteDatabase)
  {
    try
    {
      Logger.logDetail("DropboxAPI", " create table");
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS fileinfo (id integer primary key autoincrement,name text,srcpath text,destpath text,transfertype int,status int,groupid integer,filetype integer,isfile integer)");
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS filegroup (id integer primary key autoincrement, description text)");
      paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS usertoken (id integer primary key autoincrement, uid text,tokenkey text,tokensecret text,username text)");
      Logger.logDetail("DropboxAPI", " create table finish");
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  @Override
  public void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    Logger.logDetail("DropboxAPI", " create database");
    createTables(paramSQLiteDatabase);
  }

  @Override
  public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
    // Upgrading discards every stored transfer, group and token, whatever the old and new versions
    // are, and then rebuilds empty tables.
    paramSQLiteDatabase.execSQL("drop table if exists fileinfo");
    paramSQLiteDatabase.execSQL("drop table if exists filegroup");
    paramSQLiteDatabase.execSQL("drop table if exists usertoken");
    createTables(paramSQLiteDatabase);
  }
}
