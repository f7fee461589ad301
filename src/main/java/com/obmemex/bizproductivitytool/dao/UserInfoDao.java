/*
 * Stores and reads UserInfo records in the user_info table of the SQLite database that BizDbHelper
 * opens. Each public operation calls openDatabase, runs one insert, update, delete or query, then
 * calls closeDatabase in a finally block, so the shared database field is open only for the length
 * of one call. toContentValues and parseUserInfo convert between a UserInfo and table columns.
 * Failures are logged and reach callers as 0, false or null.
 */
package com.obmemex.bizproductivitytool.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.bizproductivitytool.model.BizDbHelper;
import com.obmemex.bizproductivitytool.model.sim.UserInfo;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.Date;

public class UserInfoDao {

	protected Context context = null;
	protected BizDbHelper dbHelper = null;
	protected SQLiteDatabase database = null;
	protected String[] columns = {"account_id", "cloud_type", "username", "user_id", "latest_date"};
	
	public UserInfoDao(Context context) {
		this.context = context;
		dbHelper = new BizDbHelper(context);
	} 
	
	/**
	 * Returns the row id SQLite assigns, which is the account_id key. insert gives -1 when it
	 * fails and a thrown exception leaves 0, so only a positive value means a row was written.
	 */
	public long insertAndGetId(UserInfo user){
		Logger.logWarningWithTag("BizProductivityTools", "UserInfoDbDAOImpl, addReturnID, started");
		long userID = 0;
		ContentValues values = toContentValues(user);
		// Dropping account_id lets AUTOINCREMENT pick the key instead of writing the object's own
		// id, which is 0 for a new UserInfo.
		values.remove("account_id");
		
		try{
			openDatabase();
			userID = database.insert("user_info", null, values);
			Logger.logDebugWithTag("BizProductivityTools", "UserInfoDbDAOImpl, addReturnID, added UserInfo with accID="+userID);
		}catch(Exception e){
			userID = 0;
			Logger.logInfoWithTag("BizProductivityTools", "UserInfoDbDAOImpl, addReturnID, exception="+e.toString());
		} finally{
			closeDatabase();
		}
		
		return userID;
	}
	
	protected ContentValues toContentValues(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put("account_id", userInfo.getAccountId());
		values.put("cloud_type", userInfo.getCloudType());
		values.put("username", userInfo.getUsername());
		values.put("user_id", userInfo.getUserId());
		// latest_date is NOT NULL in the table, so a null date is stored as the current time.
		if(userInfo.getLatestDate() != null){
			values.put("latest_date", DateUtil.formatDate(userInfo.getLatestDate()));
		}else{
			values.put("latest_date", DateUtil.formatDate(new Date()));
		}
		return values;
	}
	
	/**
	 * Reads the row the cursor is positioned on, so callers must move to a row first.
	 * getColumnIndexOrThrow throws if a column is missing from the query.
	 */
	protected UserInfo parseUserInfo(Cursor cursor){
		Logger.logWarningWithTag("BizProductivityTools", "UserInfoDbDAOImpl, parseUserInfo, started");
		UserInfo userInfo = new UserInfo();
		userInfo.setAccountId(cursor.getLong(cursor.getColumnIndexOrThrow("account_id")));
		userInfo.setCloudType(cursor.getString(cursor.getColumnIndexOrThrow("cloud_type")));
		userInfo.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
		userInfo.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));
		Date date;
		try{
			date = DateUtil.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("latest_date")));
		}catch(Exception e){
			// A latest_date that DateUtil.parseDate rejects becomes the current time rather than
			// failing the whole read.
			date = new Date();
			Logger.logInfoWithTag("BizProductivityTools", "UserInfoDbDAOImpl, parseUserInfo, fail to parse lastmodifytime="+cursor.getString(cursor.getColumnIndexOrThrow("latest_date")));
		}
		userInfo.setLatestDate(date);
		Logger.logDebugWithTag("BizProductivityTools", "UserInfoDbDAOImpl, parseUserInfo, userInfo="+userInfo);
		return userInfo;
	}
	
	public void openDatabase() {
		if(database == null || !database.isOpen()){
			database = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * Matches on the account_id key, not the user_id text, so userId here is the numeric row id.
	 * The updated row count is only logged, so no match and a caught exception both return without
	 * telling the caller.
	 */
	public void changeUserLatestDate(long userId, Date latestDate){
		Logger.logWarningWithTag("BizProductivityTools", "UserInfoDbDAOImpl, changeUserLatestDate, starts, userId="+userId);
		String where = "account_id=?";
		int updatedRows = 0;
		try{
			openDatabase();
			ContentValues values = new ContentValues();
			if(latestDate != null){
				values.put("latest_date", DateUtil.formatDate(latestDate));
			}else{
				values.put("latest_date", DateUtil.formatDate(new Date()));
			}
			updatedRows = database.update("user_info", values, where, new String[]{String.valueOf(userId)});
			
			Logger.logDebugWithTag("BizProductivityTools", "UserInfoDbDAOImpl, changeUserLatestDate, updated number of row="+updatedRows);
		} catch(Exception e){
			Logger.logInfoWithTag("BizProductivityTools", "UserInfoDbDAOImpl, changeUserLatestDate, exception="+e.toString());
		} finally{
			closeDatabase();
		}

	}

	
	/**
	 * Returns true when at least one row with this user_id was deleted. The id "0" is skipped
	 * without touching the database, and a null userId throws NullPointerException from equals
	 * before the try.
	 */
	public boolean removeByUserId(String userId){
		Logger.logWarningWithTag("BizProductivityTools", "UserInfoDbDAOImpl, removeByUserId, starts, userId="+userId);
		
		String where = "user_id=?";
		
		int deletedRows = 0;

		if(!userId.equals("0")){
			try{
				openDatabase();
				deletedRows = database.delete("user_info", where, new String[]{userId});
				Logger.logDebugWithTag("BizProductivityTools", "UserInfoDbDAOImpl, removeByUserId, removed number of row="+deletedRows);
				
			} catch(Exception e){
				Logger.logInfoWithTag("BizProductivityTools", "UserInfoDbDAOImpl, removeByUserId, exception="+e.toString());
			} finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "UserInfoDbDAOImpl, removeById, fail: user id is "+userId);
		}

		return deletedRows != 0 ? true : false;
	}
	
	/**
	 * Returns the first matching row, or null when none match or when the query or parsing throws.
	 * Rows after the first with the same user_id are ignored.
	 */
	public UserInfo findByUserId(String userId){
		Logger.logWarningWithTag("BizProductivityTools", "UserInfoDbDAOImpl, findByUserId, started, userId="+userId);
		UserInfo user = null;
		
		try{
			openDatabase();
			Cursor c = database.query("user_info", columns, "user_id=? ", new String[]{userId}, null, null, null);
			if(null == c){
				user = null;
			}else{
				if(c.getCount() > 0){
					c.moveToFirst();
					try{
						user = parseUserInfo(c);
					}catch(Exception e){
						user = null;
						Logger.logInfoWithTag("BizProductivityTools", "UserInfoDbDAOImpl, userId, fail to find accountInfo exception="+e.toString());
					}
				}else{
					user = null;
				}
				c.close();
			}	
		}catch(Exception e){
			Logger.logInfoWithTag("BizProductivityTools", "UserInfoDbDAOImpl, findByAccountId, exception="+e.toString());
		}finally{
			closeDatabase();
		}
		
		Logger.logDebugWithTag("BizProductivityTools", "UserInfoDbDAOImpl, findByAccountId, accountInfo="+user);
		return user;
	}
	
	/**
	 * Closes only an open handle, so a repeated call, or a call before openDatabase, does nothing.
	 */
	public void closeDatabase() {
		if(database != null && database.isOpen()){
			database.close();
		}

	}
	
	/**
	 * Uses IF NOT EXISTS on this DAO's open database, so an existing user_info table is left as it
	 * is. Errors are printed, not thrown.
	 */
	public void createUserTable(){
		try{
			openDatabase();
			
			new BizDbHelper(context).createUserTable(database);

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeDatabase();
		}

	}

}
