/*
 * Reads and writes rows of the scan_group_info table through Android's SQLiteDatabase, turning
 * them into ScanGroupInfo objects and back. Every public query or update calls open() first and
 * close() in a finally block, so the shared database field is reopened through BizDbHelper on each
 * call and closed again before the method returns. Most lookups join file_info to tie groups to an
 * account user, grouping by scan_group_id so each group appears once however many files it has.
 * Failures are caught and logged, so callers get 0, false, null or an empty list instead of an
 * exception.
 */
package com.obmemex.bizproductivitytool.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.bizproductivitytool.model.BizDbHelper;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each instance keeps one database handle that the public methods open and close in turn, so one
 * instance is not meant to run two of these calls at the same moment.
 */
public class ScanGroupInfoDao {
	protected Context context;
	/**
	 * Built once in the constructor and used by open() to get a writable database each time the
	 * handle is closed.
	 */
	protected BizDbHelper dbHelper = null;
	/**
	 * Null until the first open(), and closed after each public method, so it is only valid inside
	 * one of those calls.
	 */
	protected SQLiteDatabase database = null;
	/**
	 * Projection used by find(); the join queries use sg.* instead, which fromCursor reads by
	 * column name.
	 */
	protected String[] columns = { "scan_group_id", 
			"scan_group_name",
			"last_modify_time",
			"page_order",
			"group_size" };
	
	
	/**
	 * Only builds the helper; no database is opened until a query or update runs.
	 */
	public ScanGroupInfoDao(Context context) {
		super();
		this.context = context;
		dbHelper = new BizDbHelper(this.context);
	}
    /**
     * Returns the number of rows changed, which is 1 for an existing id and 0 for an unknown id, a
     * rejected argument or a caught exception, so the caller cannot tell those cases apart.
     */
    public int updatePageOrder(long scanGroupId, String pageOrder){
    	int updatedRowCount = 0;
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, starts, scanGroupId="+scanGroupId);
    	// Ids of zero or below and a null page order are rejected without touching the database.
    	if (scanGroupId > 0 && pageOrder != null){
			try{
				this.open();
				ContentValues values = new ContentValues();
				values.put("page_order", pageOrder);
				updatedRowCount = database.update("scan_group_info", values, "scan_group_id=?", 
						new String[]{String.valueOf(scanGroupId)});
				Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, updated number of row="+updatedRowCount);
			}catch(Exception e){
				Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, exception="+e.toString());
			}finally{
				this.close();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, fail: scan group id is "+scanGroupId);
		}
		Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, no of row="+updatedRowCount);
		return updatedRowCount;
    } 
    //sets the page order and the last modify date
    public int updatePageOrderAndModifyDate(long scanGroupId, String pageOrder, Date date){
    	// Same checks and return rules as updatePageOrder; here both columns change in one update,
    	// so the order and the time cannot end up out of step.
    	int updatedRowCount = 0;
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, starts, scanGroupId="+scanGroupId);
    	if (scanGroupId > 0 && pageOrder != null){
			try{
				this.open();
				ContentValues values = new ContentValues();
				// The Date is stored as the text DateUtil.formatDate returns, and fromCursor reads
				// it back with DateUtil.parseDate.
				values.put("last_modify_time", DateUtil.formatDate(date));
				values.put("page_order", pageOrder);
				updatedRowCount = database.update("scan_group_info", values, "scan_group_id=?", 
						new String[]{String.valueOf(scanGroupId)});
				Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, updated number of row="+updatedRowCount);
			}catch(Exception e){
				Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, exception="+e.toString());
			}finally{
				this.close();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, fail: scan group id is "+scanGroupId);
		}
		Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updatePageOrder, no of row="+updatedRowCount);
		return updatedRowCount;
    } 
    //updates the last modify date of the group
    public int updateModifyDate(long scanGroupId, Date date){
    	int updatedRowCount = 0;
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateModifyDate, starts, scanGroupId="+scanGroupId);
    	// Only the id is checked here; the date goes to DateUtil unchecked.
    	if (scanGroupId > 0){
			try{
				this.open();
				ContentValues values = new ContentValues();
				values.put("last_modify_time", DateUtil.formatDate(date));
				updatedRowCount = database.update("scan_group_info", values, "scan_group_id=?", 
						new String[]{String.valueOf(scanGroupId)});
				Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateModifyDate, updated number of row="+updatedRowCount);
			}catch(Exception e){
				Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateModifyDate, exception="+e.toString());
			}finally{
				this.close();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateModifyDate, fail: scan group id is "+scanGroupId);
		}
		Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateModifyDate, no of row="+updatedRowCount);
		return updatedRowCount;
    } 
    /**
     * Inserts a new group and returns its row id, or 0 if an exception was thrown; a null
     * scanGroup fails in toContentValues before the try block, so that exception reaches the
     * caller.
     */
    public long addReturnId(ScanGroupInfo scanGroup){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, addReturnID, started");
    	long rowID = 0;
    	ContentValues values = this.toContentValues(scanGroup);
    	//the id is assigned by the database
    	values.remove("scan_group_id");
    	try{
    		this.open();
    		// SQLiteDatabase.insert reports a failed insert by returning -1 instead of throwing,
    		// so the caller can get -1 as well as 0 for failure.
    		rowID = database.insert("scan_group_info", null, values);
    		Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, addReturnID, added ScanGroupInfo with scanGroupID="+rowID);
    	}catch(Exception e){
    		Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, addReturnID, exception="+e.toString());
    	}finally{
    		this.close();
    	}
    	return rowID; 
    }
    /**
     * Reads the row the cursor currently points at, so the caller must position it first;
     * getColumnIndexOrThrow throws if a column is missing from the result, and the callers catch
     * that.
     */
    protected ScanGroupInfo fromCursor(Cursor cursor){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, parseScanGroupInfo, started");
		ScanGroupInfo scanGroup = new ScanGroupInfo();
		scanGroup.setScanGroupId(cursor.getLong(cursor.getColumnIndexOrThrow("scan_group_id")));
		scanGroup.setScanGroupName(cursor.getString(cursor.getColumnIndexOrThrow("scan_group_name")));
		scanGroup.setPageOrder(cursor.getString(cursor.getColumnIndexOrThrow("page_order")));
		scanGroup.setGroupSize(cursor.getInt(cursor.getColumnIndexOrThrow("group_size")));
		Date lastModifyDate;
		try{
			// If the stored text can't be parsed, the group gets the current time instead, so a
			// bad value never stops the row from loading.
			lastModifyDate = DateUtil.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("last_modify_time")));
		}catch(Exception e){
			//can not parse date time
			lastModifyDate = new Date();
			Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, parseScanGroupInfo, fail to parse lastmodifytime="+cursor.getString(cursor.getColumnIndexOrThrow("last_modify_time")));
		}
		scanGroup.setLastModifyTime(lastModifyDate);
		Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, parseScanGroupInfo, scanGroupInfo="+scanGroup);
		return scanGroup;
    }
    /**
     * Returns null for a null key, an unknown id or any error.
     */
    public ScanGroupInfo find(Long key){
    	ScanGroupInfo scanGroup = null;
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, find, starts, scan group id="+key);
    	try{
    		this.open();
    		if (key != null)
    		{
	    		Cursor cursor = database.query("scan_group_info", columns, 
	    				"scan_group_id=?", new String[]{key.toString()}, null, null, null);
	    		if (cursor != null)
	    		{
					// For an unknown id the cursor is empty, moveToFirst returns false, and the
					// first getLong in fromCursor throws; the catch below turns that into a null
					// result.
					cursor.moveToFirst();
					try{
						scanGroup = this.fromCursor(cursor);
					}catch(Exception e){
						Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, find, exception="+e.toString());
						scanGroup = null;
					}
	    		}
	    		else
	    		{
	    			scanGroup = null;
	    		}
	    		// The cursor is closed before the finally block closes the database it reads from.
	    		cursor.close();
    		}
    		else
    		{
    			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, find, key is null");
    			scanGroup = null;
    		}
    	}catch(Exception ex)
    	{
    		Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, find, exception="+ex.toString());
    	}finally{
    		this.close();
    	}
    	return scanGroup;
    }
    /**
     * Lists the groups that have at least one file_info row for the given user and status, highest
     * scan_group_id first; groups with no file rows never appear because of the inner join.
     */
    public ArrayList<ScanGroupInfo> findByAccUserIdAndStatus(String accountUserID, int status){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatus, starts");
    	ArrayList<ScanGroupInfo> result = new ArrayList<ScanGroupInfo>();
    	// The join returns one row per matching file; group by collapses these so a group with,
    	// say, three matching files is listed once.
    	String sql = "SELECT sg.* FROM scan_group_info sg inner join file_info fi on (fi.scan_group_id = sg.scan_group_id) where fi.account_user_id = ?  and fi.status = ? group by sg.scan_group_id order by scan_group_id DESC";		
    	Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserID, query="+sql);
		try{
			this.open();
			// The status is bound as its decimal text, so status 2 is passed as "2".
			Cursor cursor = database.rawQuery(sql, new String[]{accountUserID,String.valueOf(status)});
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// below does not run and an empty list is returned.
			cursor.moveToFirst();
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatus, count="+cursor.getCount());
			while (!cursor.isAfterLast()) {
				try{
					// A row that fails to load is logged and skipped, and the loop still moves on
					// to the next row.
					result.add(this.fromCursor(cursor));
				}catch(Exception e){
					Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatus, fail to add scanGroupInfo exception="+e.toString());
				}
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatus, exception="+e.toString());
		}finally{
			this.close();
		}
    	return result;
    }    
    /**
     * Same filter as findByAccUserIdAndStatus, but sorted by last_modify_time, which SQLite
     * compares as the stored DateUtil strings.
     */
    public ArrayList<ScanGroupInfo> findByAccUserIdAndStatusOrderByModifyDate(String accountUserID, int status){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatusOrderByModifyDate, starts");
    	ArrayList<ScanGroupInfo> result = new ArrayList<ScanGroupInfo>();
    	String sql = "SELECT sg.* FROM scan_group_info sg inner join file_info fi on (fi.scan_group_id = sg.scan_group_id) where fi.account_user_id = ?  and fi.status = ? group by sg.scan_group_id order by last_modify_time DESC";
    	Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatusOrderByModifyDate, query="+sql);
		try{
			this.open();
			Cursor cursor = database.rawQuery(sql, new String[]{accountUserID,String.valueOf(status)});
			cursor.moveToFirst();
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatusOrderByModifyDate, count="+cursor.getCount());
			while (!cursor.isAfterLast()) {
				try{
					result.add(this.fromCursor(cursor));
				}catch(Exception e){
					Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatusOrderByModifyDate, fail to add scanGroupInfo exception="+e.toString());
				}
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndStatusOrderByModifyDate, exception="+e.toString());
		}finally{
			this.close();
		}
    	return result;
    }
    /**
     * Finds groups whose name contains groupName, for the given user and, unless that user is "0",
     * also for user "0", newest modify time first.
     */
    public ArrayList<ScanGroupInfo> findByAccUserIdLikeGroupName(String accountUserID, String groupName){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDLikeGroupName, starts");
    	ArrayList<ScanGroupInfo> result = new ArrayList<ScanGroupInfo>();
    	String sql = "SELECT sg.* FROM scan_group_info sg inner join file_info fi on (fi.scan_group_id = sg.scan_group_id) where (";
    	Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, userID="+accountUserID);
		sql += "fi.account_user_id = ? ";
		// The "0" check runs before the try block, so a null accountUserID throws to the caller
		// rather than being logged.
		if (!accountUserID.equals("0"))
		{
			sql += " or fi.account_user_id = '0' ";
		}
		//the group name is bound as a parameter
		sql += ") and sg.scan_group_name like ? escape '\\' group by sg.scan_group_id order by last_modify_time DESC";
    	Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDLikeGroupName, query="+sql);
		try{
			this.open();
			// The name is wrapped in % on both sides, so "inv" matches "invoice 2"; a % or _
			// inside groupName acts as a wildcard unless prefixed with a backslash, per the escape
			// clause.
			Cursor cursor = database.rawQuery(sql, new String[]{accountUserID, "%"+groupName+"%"});
			cursor.moveToFirst();
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDLikeGroupName, count="+cursor.getCount());
			while (!cursor.isAfterLast()) {
				try{
					result.add(this.fromCursor(cursor));
				}catch(Exception e){
					Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDLikeGroupName, fail to add scanGroupInfo exception="+e.toString());
				}
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDLikeGroupName, exception="+e.toString());
		}finally{
			this.close();
		}
    	return result;
    }
    /**
     * Lists every group with a file of the given user, plus groups with files of user "0" when the
     * user is not "0".
     */
    public ArrayList<ScanGroupInfo> findByAccountId(String accountUserID){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccountID, starts");
    	ArrayList<ScanGroupInfo> result = new ArrayList<ScanGroupInfo>();
    	String sql = "SELECT sg.* FROM scan_group_info sg inner join file_info fi on (fi.scan_group_id = sg.scan_group_id) where fi.account_user_id = ? ";
    	Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserID, query="+sql);
		//if use login as user other than 0, user can also see photos belongs to 0
		if (!accountUserID.equals("0"))
		{
			sql += " or fi.account_user_id = '0' ";
		}
		// There is no other condition in this query, so the added or clause simply widens the
		// match to two user ids.
		sql += " group by sg.scan_group_id order by last_modify_time DESC";
		try{
			this.open();
			Cursor cursor = database.rawQuery(sql, new String[]{accountUserID});
			cursor.moveToFirst();
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserID, count="+cursor.getCount());
			while (!cursor.isAfterLast()) {
				try{
					result.add(this.fromCursor(cursor));
				}catch(Exception e){
					Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserID, fail to add scanGroupInfo exception="+e.toString());
				}
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserID, exception="+e.toString());
		}finally{
			this.close();
		}
    	return result;
    }
    /**
     * Returns the first group with exactly this name, trying the given user first and then user
     * "0"; null if neither has one.
     */
    public ScanGroupInfo findByAccUserIdAndName(String accountUserID, String groupName){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndName, starts");
    	ScanGroupInfo scanGroupInfo = null;
    	Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndName, query="+"SELECT sg.* FROM scan_group_info sg inner join file_info fi on (fi.scan_group_id = sg.scan_group_id) where fi.account_user_id = ?  and sg.scan_group_name = ? group by sg.scan_group_id");
    	String sql;
    	// For user "0" the account filter is dropped entirely, so a name match for any user is
    	// returned.
    	if (!accountUserID.equals("0"))
		{
    		sql = "SELECT sg.* FROM scan_group_info sg inner join file_info fi on (fi.scan_group_id = sg.scan_group_id) where fi.account_user_id = ?  and sg.scan_group_name = ? group by sg.scan_group_id";
		}
    	else
    	{
    		// This query has a single placeholder, which is why the "0" branch below binds only
    		// the name.
    		sql = "SELECT sg.* FROM scan_group_info sg inner join file_info fi on (fi.scan_group_id = sg.scan_group_id) where sg.scan_group_name = ? group by sg.scan_group_id";
    	}
		try{
			this.open();
			Cursor cursor = null;
			if (!accountUserID.equals("0"))
			{
				cursor = database.rawQuery(sql, new String[]{accountUserID,groupName});
			}
			else
			{
				cursor = database.rawQuery(sql, new String[]{groupName});
			}
			cursor.moveToFirst();
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndName, count="+cursor.getCount());
			// Only the first row is used; if several groups share the name, which one comes first
			// is not fixed because this query has no order by.
			if (cursor.getCount() > 0)
			{
				try{
					scanGroupInfo = this.fromCursor(cursor);
				}catch(Exception e){
					Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndName, fail to find scanGroupInfo exception="+e.toString());
					scanGroupInfo = null;
				}
			}
			else
			{
				//if use login as user other than 0, user can also get photos belongs to 0
				if (!accountUserID.equals("0"))
				{
					// Reuses the two-placeholder query with "0" as the user, so a name found only
					// under user "0" is still returned.
					Cursor defaultUserCursor = database.rawQuery(sql, new String[]{"0", groupName});
					defaultUserCursor.moveToFirst();
					Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndName, accountID =0 count="+defaultUserCursor.getCount());
					if (defaultUserCursor.getCount() > 0)
					{
						try{
							scanGroupInfo = this.fromCursor(defaultUserCursor);
						}catch(Exception e){
							Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndName, fail to find scanGroupInfo exception="+e.toString());
						}
					}
					defaultUserCursor.close();
				}
			}
			cursor.close();
		}catch(Exception e){
			Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, findByAccUserIDAndName, exception="+e.toString());
		}finally{
			this.close();
		}
		return scanGroupInfo;
    }
    //removes the scan groups that have files of the given account user
    public boolean removeByUserId(String accountUserID){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, removeByUserId, starts, scanGroupId="+accountUserID);
    	int removedRowCount = 0;
    	boolean result = false;
    	// Only scan_group_info rows are deleted here; the matching file_info rows are left in
    	// place.
    	if (accountUserID != null){
			try{
				this.open();
				// The subquery collects the ids of groups with any file of this user, so a group
				// shared with files of another user is deleted too.
				removedRowCount = database.delete("scan_group_info", 
						"scan_group_id in (SELECT sg.scan_group_id FROM scan_group_info sg inner join file_info fi on (fi.scan_group_id = sg.scan_group_id) where fi.account_user_id = ? )",
						new String[]{accountUserID});
				Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, removeByUserId, removed number of row="+removedRowCount);
			}catch(Exception e){
				Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, removeByUserId, exception="+e.toString());
			}finally{
				this.close();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, removeByUserId, fail: userID is "+accountUserID);
		}
		if (removedRowCount != 0)
		{
			result = true;
		}
		return result;
    }
    /**
     * Returns true only when at least one row was deleted; a non-positive id, an unknown id or a
     * caught exception all give false.
     */
    public boolean removeById(long scanGroupId){
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, removeById, starts, scanGroupId="+scanGroupId);
    	int removedRowCount = 0;
    	boolean result = false;
    	if (scanGroupId > 0){
			try{
				this.open();
				removedRowCount = database.delete("scan_group_info", "scan_group_id=?", 
						new String[]{String.valueOf(scanGroupId)});
				Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, removeById, removed number of row="+removedRowCount);
			}catch(Exception e){
				Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, removeById, exception="+e.toString());
			}finally{
				this.close();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, removeById, fail: group id is "+scanGroupId);
		}
		if (removedRowCount != 0)
		{
			result = true;
		}
		return result;
    }
    //updates the group name and the last modify date
    public int updateGroupName(long scanGroupId, String scanGroupName, Date date){
    	int updatedRowCount = 0;
    	Logger.logWarningWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateGroupName, starts, scanGroupId="+scanGroupId);
    	// A null name or an id of zero or below leaves the row unchanged and returns 0.
    	if (scanGroupId > 0 && scanGroupName != null){
			try{
				this.open();
				ContentValues values = new ContentValues();
				// Renaming also moves the group's modify time, which changes its place in the
				// lists sorted by last_modify_time.
				values.put("last_modify_time", DateUtil.formatDate(date));
				values.put("scan_group_name", scanGroupName);
				updatedRowCount = database.update("scan_group_info", values, "scan_group_id=?", 
						new String[]{String.valueOf(scanGroupId)});
				Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateGroupName, updated number of row="+updatedRowCount);
			}catch(Exception e){
				Logger.logInfoWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateGroupName, exception="+e.toString());
			}finally{
				this.close();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateGroupName, fail: scan group id is "+scanGroupId);
		}
		Logger.logDebugWithTag("BizProductivityTools", "ScanGroupInfoDbDAOImpl, updateGroupName, no of row="+updatedRowCount);
		return updatedRowCount;
    }
    /**
     * Opens the handle only when it is missing or was closed, so calling it twice in a row reuses
     * the same connection.
     */
    public void open(){
    	if (database == null || !database.isOpen()){
    		database = dbHelper.getWritableDatabase();
    	}
    }
    /**
     * Runs in each finally block, including after a failed open(), which is why it checks for null
     * and for an already closed handle.
     */
    public void close(){
    	if (database != null && database.isOpen()){
    		database.close();
    	}
    }
	/**
	 * The last_modify_time is always set to the current time, not taken from scanGroup, so a newly
	 * added group is stamped with when it was inserted.
	 */
	protected ContentValues toContentValues(ScanGroupInfo scanGroup){
    	ContentValues values = new ContentValues();
   		values.put("scan_group_id", scanGroup.getScanGroupId());
   		values.put("scan_group_name", scanGroup.getScanGroupName());
		values.put("page_order", scanGroup.getPageOrder());
		values.put("last_modify_time", DateUtil.formatDate(new Date()));
		// The scan_group_id put at the top is removed again by addReturnId, so the database
		// assigns the id on insert.
		values.put("group_size", scanGroup.getGroupSize());
    	return values;
    }
}
