/*
 * Stores and reads the rows of the SQLite table file_info and converts them to and from FileInfo
 * objects. Every method that reaches the table calls openDatabase inside a try and closeDatabase
 * in its finally block, so the shared database field is open only for one call and is fetched
 * again through BizDbHelper on the next. Writes are built by toContentValues or by hand-made
 * ContentValues, and reads go through parseFileInfo, which expects a cursor that has every name in
 * columns. Exceptions raised while the database is open are caught and logged, not thrown, so
 * updates report 0, deletes false, single finders null, list finders an empty list and addFileInfo
 * 0.
 */
package com.obmemex.bizproductivitytool.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.bizproductivitytool.model.BizDbHelper;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.Date;

public class FileInfoDao {
	/**
	 * Created once in the constructor; openDatabase asks it for a writable handle whenever
	 * database is null or closed.
	 */
	protected BizDbHelper dbHelper = null ;
	/**
	 * Shared by all methods of one instance: set by openDatabase, closed by closeDatabase at the
	 * end of each call, and reused only while it is still open.
	 */
	protected SQLiteDatabase database = null;
	/**
	 * Projection for every finder except countByScanGroupId. parseFileInfo looks up all seven
	 * names, so if one were dropped every parsed row would throw, and each finder would skip that
	 * row or return null.
	 */
	protected String[] columns = { "file_id", "account_user_id", "function", "file_name", "status", "last_modify_time", "scan_group_id"};
	protected Context context;
	
	public FileInfoDao(Context context){
		this.context = context;
		dbHelper = new BizDbHelper(this.context) ;
	}
	
	/**
	 * Sets only the status column of the row with this id and returns the number of rows changed.
	 * That is 1 on a match and 0 when no row has the id, when the update throws, or when fileID is
	 * 0 or negative, in which case the database is not opened at all.
	 */
	public int updateStatus(long fileID, int newStatus){
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatus, starts, fileID = "+fileID);	
		int count = 0;
		if (fileID > 0){
			try{
				openDatabase();
				ContentValues values = new ContentValues();
				values.put("status", newStatus);
				count = database.update("file_info", values, "file_id=?", new String[]{String.valueOf(fileID)});
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatus, updated number of row="+count);				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatus, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatus, fail: file id is "+fileID);		
		}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatus, no of row="+count);			
		return count;
	}

	/**
	 * Like updateStatus, but it also overwrites account_user_id, so afterwards the account finders
	 * list the file under the new account. Returns 0 for a non-positive id or after an exception.
	 */
	public int updateStatusAndAccUserId(long fileID, int newStatus, String newAccUserId){
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateAndAccUserIdStatus, starts, fileID = "+fileID);	
		int count = 0;
		if (fileID > 0){
			try{
				openDatabase();
				ContentValues values = new ContentValues();
				values.put("status", newStatus);
				values.put("account_user_id", newAccUserId);

				count = database.update("file_info", values, "file_id=?", new String[]{String.valueOf(fileID)});
				Logger.logDebugWithTag("BizProductivityTools", "updateAndAccountIdStatus, updateAndAccUserIdStatus, updated number of row="+count);				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "updateAndAccountIdStatus, updateAndAccUserIdStatus, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateAndAccUserIdStatus, fail: file id is "+fileID);		
		}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateAndAccUserIdStatus, no of row="+count);			
		return count;
	}
	
	/**
	 * Updates every row sharing this scan_group_id, not a single file, and writes the same status
	 * and account id to each of them. The return value is the group's row count, for example 3
	 * when three rows carry that group id, and 0 when scanGroupId is not positive.
	 */
	public int updateStatusByScanGroupId(long scanGroupId, String accountId, int newStatus){
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, starts, scanGroupId = "+scanGroupId);	
		int count = 0;
		if (scanGroupId > 0){
			try{
				openDatabase();
				ContentValues values = new ContentValues();
				values.put("status", newStatus);
				values.put("account_user_id", accountId);
				count = database.update("file_info", values, "scan_group_id=?", new String[]{String.valueOf(scanGroupId)});
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, updated number of row="+count);							
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, fail: scanGroupId is "+scanGroupId);		
		}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, no of row="+count);			
		return count;
	}
	
	/**
	 * Writes last_modify_time, status and account_user_id of one row. The Date is stored as the
	 * text DateUtil.formatDate makes; parseFileInfo reads that text back with DateUtil.parseDate,
	 * and the finders sort on it.
	 */
	public int updateStatusAndAccUserIdLastModifyTime(long fileID,String newAccUseId, int newStatus, Date newModifyTime){
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdLastModifyTime, starts, fileID = "+fileID);	
		int count = 0;
		if (fileID > 0){
			try{
				openDatabase();
				ContentValues values = new ContentValues();
				values.put("last_modify_time", DateUtil.formatDate(newModifyTime));
				values.put("status", newStatus);
				values.put("account_user_id", newAccUseId);
				count = database.update("file_info", values, "file_id=?", new String[]{String.valueOf(fileID)});
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdLastModifyTime, updated number of row="+count);				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdLastModifyTime, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdLastModifyTime, fail: file id is "+fileID);		
		}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdLastModifyTime, no of row="+count);			
		return count;
	}

	/**
	 * Renames one file and stamps its time, leaving the account and status as they are. Returns 0
	 * for a non-positive id, when no row matches, or after an exception.
	 */
	public int updateFileNameAndLastModifyTime(long fileID, String newFileName, Date newModifyTime){
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileNameAndLastModifyTime, starts, fileID = "+fileID);	
		int count = 0;
		if (fileID > 0){
			try{
				openDatabase();
				ContentValues values = new ContentValues();
				values.put("last_modify_time", DateUtil.formatDate(newModifyTime));
				values.put("file_name", newFileName);
				count = database.update("file_info", values, "file_id=?", new String[]{String.valueOf(fileID)});
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileNameAndLastModifyTime, updated number of row="+count);				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndLastModifyTime, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileNameAndLastModifyTime, fail: file id is "+fileID);		
		}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileNameAndLastModifyTime, no of row="+count);			
		return count;
	}

	/**
	 * Inserts one row and returns its new id. Because file_id is removed from the values, SQLite
	 * always assigns the id, so inserting a FileInfo that already has an id creates a second row.
	 * The result is 0 after an exception and -1 when SQLiteDatabase.insert reports an error
	 * without throwing. A null fileInfo throws from toContentValues, which runs before the try.
	 */
	public long addFileInfo(FileInfo fileInfo){
		long newID = 0;
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, addReturnID, started");		

		ContentValues values = toContentValues(fileInfo);
		values.remove("file_id"); 
		try {
			openDatabase();	
			// nullColumnHack can stay null because values always holds account_user_id, function,
			// file_name, status and last_modify_time, so the insert is never empty.
			newID = database.insert("file_info", null, values);
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, addReturnID, added FileInfo with fileID="+newID);		
		} catch (Exception e) {
			newID = 0;
			Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, addReturnID, exception="+e.toString());
		}finally{
			closeDatabase();
		}

		return newID;
	}
	
	/**
	 * Builds one FileInfo from the row the cursor is currently on, so the caller must already have
	 * moved the cursor onto a row. A column missing from the cursor makes getColumnIndexOrThrow
	 * throw; every finder catches that for the row being read.
	 */
	protected FileInfo parseFileInfo(Cursor cursor) {
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, parseFileInfo, started");		
		FileInfo fileInfo = new FileInfo();
		fileInfo.setFileId(cursor.getLong(cursor.getColumnIndexOrThrow("file_id")));
		fileInfo.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("account_user_id")));
		fileInfo.setFunction(cursor.getString(cursor.getColumnIndexOrThrow("function")));
		fileInfo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("file_name")));
		fileInfo.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
		Date lastModifyDate;
		try{
			// A stored time that DateUtil cannot parse is replaced by the current time, so the
			// row is still returned instead of being skipped.
			lastModifyDate = DateUtil.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("last_modify_time")));
		}catch (Exception e) {
			// The fallback is the time of reading and is not written back, so such a row shows a
			// different time on each read.
			lastModifyDate = new Date();
			// The column is read a second time only so the raw stored text appears in the log next
			// to the failure.
			Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, parseFileInfo, fail to parse lastmodifytime="+cursor.getString(cursor.getColumnIndexOrThrow("last_modify_time")));
		}
		fileInfo.setLastModifyTime(lastModifyDate);
		fileInfo.setScanGroupId(cursor.getLong(cursor.getColumnIndexOrThrow("scan_group_id")));
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, parseFileInfo, fileInfo="+fileInfo);
		return fileInfo;
	}

	/**
	 * Returns the row with this id, or null. A null, zero or negative key skips the query but
	 * still opens and closes the database. When no row matches, moveToFirst fails and reading the
	 * empty cursor throws; the inner catch turns that into null, and the cursor is still closed
	 * afterwards.
	 */
	public FileInfo findById(Long key) {
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, find, starts");
		
		FileInfo entity = null;
		try{
			openDatabase();
			if (key != null && key>0){
				// No limit or order is given, so if several rows shared the id only the first one
				// the query yields would be read.
				Cursor cursor = database.query("file_info", columns, "file_id=?", new String[] { key.toString() }, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					try{
						entity = parseFileInfo(cursor);
					}catch (Exception e) {
						Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, find, exception="+e.toString());
						entity = null;	
					}
					// make sure to close the cursor
					cursor.close();
				}
			}else{
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, find, key is null");	
			}
		}catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, find, exception="+e.toString());
		}finally{
			closeDatabase();
		}
		return entity;	
		
	}
	
	/**
	 * Lists every row of one scan group that has the given function, in the order the query
	 * returns them, because no sort is given. On an empty cursor isAfterLast is already true, so
	 * the loop adds nothing. A row that fails to parse is logged and left out while the remaining
	 * rows are kept.
	 */
	public ArrayList findByScanGroupIdAndFunction(Long scanGrpID, String function) {
		Logger.logWarningWithTag("BizProductivityTools", "findByScanGrpID, find, starts Scan Group ID=" + scanGrpID);

		ArrayList entities = new ArrayList();

		FileInfo entity = null;
		try {
			openDatabase();

				// A null or non-positive group id returns an empty list without running a query.
				if (scanGrpID != null && scanGrpID > 0) {
					Cursor cursor = database.query("file_info",
							columns, "scan_group_id=? AND function=?",
							new String[] { scanGrpID.toString(), function },
							null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							try {
								entity = parseFileInfo(cursor);
								entities.add(entity);
							} catch (Exception e) {
								Logger.logInfoWithTag(
										"BizProductivityTools",
										"FileInfoDbDAOImpl, findByScanGrpID, fail to find fileInfo exception="
												+ e.toString());
							}

							cursor.moveToNext();
						}

						// make sure to close the cursor
						cursor.close();
					}
				} else {
					Logger.logDebugWithTag("BizProductivityTools",
							"FileInfoDbDAOImpl, findByScanGrpID, scanGroupID is null");
				}
			

		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"FileInfoDbDAOImpl, findByScanGrpID, exception="
							+ e.toString());
		} finally {
			closeDatabase();
		}
		return entities;

	}
	
	
	/**
	 * Lists every row whose account_user_id equals key, whatever its function, with no ordering.
	 * Unlike the account-and-function finders it does not add the rows of account "0". A null key
	 * returns an empty list.
	 */
	public ArrayList findByAccountId(String key) {
		Logger.logWarningWithTag("BizProductivityTools", "findByAccID, find, starts findByUserId=" + key);

		ArrayList entities = new ArrayList();

		FileInfo entity = null;
		try {
			openDatabase();
			if (key != null) {
				Cursor cursor = database.query("file_info",
						columns, "account_user_id=?",
						new String[] { key.toString() }, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						try {
							entity = parseFileInfo(cursor);
							entities.add(entity);
						} catch (Exception e) {
							Logger.logInfoWithTag(
									"BizProductivityTools",
									"FileInfoDbDAOImpl, findByUserId, fail to find fileInfo exception="
											+ e.toString());
						}

						cursor.moveToNext();
					}

					// make sure to close the cursor
					cursor.close();
				}
			} else {
				Logger.logDebugWithTag("BizProductivityTools",
						"FileInfoDbDAOImpl, findByUserId, accountID is null");
			}
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"FileInfoDbDAOImpl, findByUserId, exception="
							+ e.toString());
		} finally {
			closeDatabase();
		}
		return entities;

	}

	
	/**
	 * Lists one account's rows for a function, newest first, using the same cursor loop as the
	 * other list finders. For key "42" and function "F", rows of account "0" with function "F"
	 * come back mixed by time with the rows of "42".
	 */
	public ArrayList findByAccountIdAndFunction(String key, String function) {
		Logger.logWarningWithTag("BizProductivityTools", "findByAccIDAndFunction, find, starts accountID=" + key);

		
		ArrayList entities = new ArrayList();

		FileInfo entity = null;
		try {
			openDatabase();
			Cursor cursor;
			// Rows under the default account "0" are returned together with the caller's own rows.
			// When the caller is "0" itself, the plain query gives the same rows. A null key
			// throws here and ends in the outer catch with an empty list. Ordering compares
			// last_modify_time as stored, so newest-first holds only as far as DateUtil's format
			// sorts in time order.
			if (!key.equals("0")) { // also include files of the default account id "0"
				cursor = database.query("file_info",
					columns, "(account_user_id=? or account_user_id='0' ) AND function=?",
					new String[] { key, function }, null, null, "last_modify_time DESC"); 
               }else{
            	   cursor = database.query("file_info",
       					columns, "account_user_id=? AND function=?",
       					new String[] { key, function }, null, null, "last_modify_time DESC"); 
               }
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					try {
						entity = parseFileInfo(cursor);
						entities.add(entity);
					} catch (Exception e) {
						Logger.logInfoWithTag(
								"BizProductivityTools",
								"FileInfoDbDAOImpl, findByAccIDAndFunction, fail to find fileInfo exception="
										+ e.toString());
					}

					cursor.moveToNext();
				}

				// make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"FileInfoDbDAOImpl, findByAccIDAndFunction, exception="
							+ e.toString());
		} finally {
			closeDatabase();
		}
		return entities;

	}
	
	
	/**
	 * Matches the account exactly and, unlike findByAccountIdAndFunction, adds no rows of account
	 * "0". status is bound as text, so 2 is passed as "2". Results are sorted by last_modify_time
	 * DESC on the stored text.
	 */
	public ArrayList findByAccountIdAndFunctionAndStatus(String key, String function, int status) {
		Logger.logWarningWithTag("BizProductivityTools", "findByAccIDAndFunction, findByAccUserIDAndFunctionAndStatus, starts accountID=" + key);

		
		ArrayList entities = new ArrayList();

		FileInfo entity = null;
		try {
			openDatabase();
			Cursor cursor;
			cursor = database.query("file_info",
					columns, "account_user_id=? AND function=? AND status= ? ",
					new String[] { key, function,String.valueOf(status)}, null, null, "last_modify_time DESC"); 
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					try {
						entity = parseFileInfo(cursor);
						entities.add(entity);
					} catch (Exception e) {
						Logger.logInfoWithTag(
								"BizProductivityTools",
								"FileInfoDbDAOImpl, findByAccUserIDAndFunctionAndStatus, fail to find fileInfo exception="
										+ e.toString());
					}

					cursor.moveToNext();
				}

				// make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"FileInfoDbDAOImpl, findByAccUserIDAndFunctionAndStatus, exception="
							+ e.toString());
		} finally {
			closeDatabase();
		}
		return entities;

	}
	
	/**
	 * Finds rows of one account and function whose file_name contains fileNameLike, newest first,
	 * and includes account "0" unless userId is "0". The term is wrapped as %term% and LIKE
	 * ignores ASCII letter case. The escape clause makes backslash the escape character, so a
	 * literal % or _ needs a backslash before it: a_b also matches axb, but a\_b does not. A null
	 * term becomes "%null%" through string concatenation, and a null userId throws, so the method
	 * returns an empty list.
	 */
	public ArrayList findByAccountIdAndFunctionLikeFileName(String userId, String function, String fileNameLike) {
		Logger.logWarningWithTag("BizProductivityTools", "findByAccUserIDAndFunctionLikeFileName, find, starts userID=" + userId);

		
		ArrayList entities = new ArrayList();

		FileInfo entity = null;
		try {
			openDatabase();
			Cursor cursor;
			if (!userId.equals("0")) { // also include files of the default account id "0"
				cursor = database.query("file_info",
					columns, "(account_user_id=? or account_user_id='0') AND function=? AND file_name like ?  escape '\\' ",
					new String[] { userId, function, "%" + fileNameLike + "%" }, null, null, "last_modify_time DESC");
			}else{
				cursor = database.query("file_info",
						columns, "account_user_id=? AND function=? AND file_name like ?  escape '\\' ",
						new String[] { userId, function, "%" + fileNameLike + "%" }, null, null, "last_modify_time DESC");
			}
				
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					try {
						entity = parseFileInfo(cursor);
						entities.add(entity);
					} catch (Exception e) {
						Logger.logInfoWithTag(
								"BizProductivityTools",
								"FileInfoDbDAOImpl, findByAccUserIDAndFunctionLikeFileName, fail to find fileInfo exception="
										+ e.toString());
					}

					cursor.moveToNext();
				}

				// make sure to close the cursor
				cursor.close();
			}
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"FileInfoDbDAOImpl, findByAccUserIDAndFunctionLikeFileName, exception="
							+ e.toString());
		} finally {
			closeDatabase();
		}
		return entities;

	}

	/**
	 * Reuses the handle while it stays open and otherwise fetches a new one from dbHelper. Each
	 * caller invokes this inside its try, so an exception from getWritableDatabase is caught there
	 * like any other.
	 */
	public void openDatabase(){
			if (database == null || database.isOpen() == false){
				database = dbHelper.getWritableDatabase();
			}
	}

	
	/**
	 * Deletes the row with this id and returns true only when at least one row was removed. A
	 * non-positive id, no matching row and an exception all give false.
	 */
	public boolean removeById(long id) {
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, starts");	
		boolean successful = false;
		int deleteCount = 0;
		if (id > 0){
			try{
				openDatabase();
				deleteCount = database.delete("file_info", "file_id=?", new String[] { String.valueOf(id) });
	
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, removed number of row="+deleteCount);				
				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, fail: file id is "+id);		
		}
		// deleteCount stays 0 on the skipped and failed paths, and that is why those paths return
		// false.
		successful = (deleteCount != 0);
		return successful;
	}


	/**
	 * Writes the same three columns as updateStatusAndAccUserIdLastModifyTime, with the same id
	 * check and the same return value; only the parameter names differ.
	 */
	public int updateStatusAndAccUserIdAndLastModifyTime(long fileID,
			String newAccUserId, int newStatus, Date newModifyTime) {
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdAndLastModifyTime, starts, fileID = "+fileID);	
		int count = 0;
		if (fileID > 0){
			try{
				openDatabase();
				ContentValues values = new ContentValues();
				values.put("last_modify_time", DateUtil.formatDate(newModifyTime));
				values.put("status", newStatus);
				values.put("account_user_id", newAccUserId);
				count = database.update("file_info", values, "file_id=?", new String[]{String.valueOf(fileID)});
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdAndLastModifyTime, updated number of row="+count);				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdAndLastModifyTime, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdAndLastModifyTime, fail: file id is "+fileID);		
		}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusAndAccUserIdAndLastModifyTime, no of row="+count);			
		return count;
	}


	/**
	 * Counts the rows of a scan group whose function is "SCANCROP"; rows of that group with any
	 * other function are not counted. count(*) yields a single row, so the loop runs once and
	 * reads the column by the name "count(*)". A null or non-positive id, or an exception, gives
	 * 0.
	 */
	public int countByScanGroupId(Long scanGrpID) {
		Logger.logWarningWithTag("BizProductivityTools", "findByScanGrpID, find, starts Scan Group ID=" + scanGrpID);

		
		int numberOfRecord = 0;

		try {
			openDatabase();

				if (scanGrpID != null && scanGrpID > 0) {
					Cursor cursor = database.query("file_info",
							new String[] { "count(*)"}, "scan_group_id=? and function=?",
							new String[] { scanGrpID.toString(),"SCANCROP" },
							null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							try {
								numberOfRecord = cursor.getInt(cursor.getColumnIndexOrThrow("count(*)"));
							} catch (Exception e) {
								Logger.logInfoWithTag(
										"BizProductivityTools",
										"FileInfoDbDAOImpl, findByScanGrpID, fail to find fileInfo exception="
												+ e.toString());
							}

							cursor.moveToNext();
						}

						// make sure to close the cursor
						cursor.close();
					}
				} else {
					Logger.logDebugWithTag("BizProductivityTools",
							"FileInfoDbDAOImpl, findByScanGrpID, scanGroupID is null");
				}
			

		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"FileInfoDbDAOImpl, findByScanGrpID, exception="
							+ e.toString());
		} finally {
			closeDatabase();
		}
		return numberOfRecord;

	}


	/**
	 * Turns a FileInfo into column values for an insert. file_id and scan_group_id are added only
	 * when positive, so a FileInfo holding 0 in either leaves that column out and the table's own
	 * default applies. last_modify_time is always added, using the current time when the FileInfo
	 * has none.
	 */
	protected ContentValues toContentValues(FileInfo fileInfo) {
		ContentValues values = new ContentValues();

		if (fileInfo.getFileId() > 0) {
			values.put("file_id", fileInfo.getFileId());
		}
		values.put("account_user_id", fileInfo.getUserId());
		values.put("function", fileInfo.getFunction());
		values.put("file_name", fileInfo.getFileName());
		values.put("status", fileInfo.getStatus());
		if (fileInfo.getLastModifyTime()!=null){
			values.put("last_modify_time", DateUtil.formatDate(fileInfo.getLastModifyTime()));
		}else{
			values.put("last_modify_time", DateUtil.formatDate(new Date()));
		}
		if (fileInfo.getScanGroupId() > 0) {
			values.put("scan_group_id", fileInfo.getScanGroupId());
		}
		return values;
	}


	/**
	 * Returns the row matching account, function and name exactly, or null. The count is checked
	 * before moving the cursor, so no match gives null without an exception; when several rows
	 * match, the first one the query yields is returned. An empty fileName is logged and not
	 * queried, and a null fileName throws inside the try, which also gives null.
	 */
	public FileInfo findByAccountIdAndFunctionAndName(String accountID,
			String function, String fileName) {
		Logger.logWarningWithTag("BizProductivityTools", "findByAccIDAndName, findByAccUserIDAndName, starts user ID="
				+ accountID+",function="+function+",name="+fileName);

		FileInfo entity = null;
		try {
			openDatabase();

				if (fileName.length()>0) {
					Cursor cursor = database.query("file_info",
							columns, "account_user_id=? AND function=? AND file_name=?",
							new String[] { accountID, function, fileName },
							null, null, null);
					if (cursor != null) {
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							try {
								entity = parseFileInfo(cursor);
							} catch (Exception e) {
								Logger.logInfoWithTag(
										"BizProductivityTools",
										"FileInfoDbDAOImpl, findByAccUserIDAndName, fail to find fileInfo exception="
												+ e.toString());
							}
						}
						// make sure to close the cursor
						cursor.close();
					}
				} else {
					Logger.logDebugWithTag("BizProductivityTools",
							"FileInfoDbDAOImpl, findByAccUserIDAndName, incorrect input UserID="
									+ accountID+",function="+function+",name="+fileName);
				}
			

		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"FileInfoDbDAOImpl, findByAccUserIDAndName, exception="
							+ e.toString());
		} finally {
			closeDatabase();
		}
		return entity;

	}

	/**
	 * Closes the shared handle if it is open. Because each finally block calls this, the next call
	 * finds the field closed and reopens it through openDatabase.
	 */
	public void closeDatabase(){
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * Deletes every row of a scan group and returns true if any row was removed. Its log messages
	 * use the removeById text, so its entries appear under that name in the logs.
	 */
	public boolean removeByScanGroupId(long id) {
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, starts");	
		boolean successful = false;
		int deleteCount = 0;
		if (id > 0){
			try{
				openDatabase();
				deleteCount = database.delete("file_info", "scan_group_id=?", new String[] { String.valueOf(id) });
	
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, removed number of row="+deleteCount);				
				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, fail: file id is "+id);		
		}
		successful = (deleteCount != 0);
		return successful;
	}


	/**
	 * Deletes every row stored under this exact account id; rows of account "0" remain unless "0"
	 * itself is passed. A null id returns false without opening the database.
	 */
	public boolean removeByAccountId(String accountId) {
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, starts");	
		boolean successful = false;
		int deleteCount = 0;
		if (accountId != null){
			try{
				openDatabase();
				deleteCount = database.delete("file_info", "account_user_id=?", new String[] { accountId });
	
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, removed number of row="+deleteCount);				
				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, removeById, fail: userId is "+accountId);		
		}
		successful = (deleteCount != 0);
		return successful;
	}
	
	/**
	 * Takes no input and applies to every row of every account, returning how many rows changed.
	 * Calling it again right away changes 0 rows, since no row is left in status 3.
	 */
	public int resetUploadingFiles(){
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileStatusByUploading start");	
		int count = 0;

			try{
				openDatabase();
				ContentValues values = new ContentValues();
				// files left in status 3 are set back to status 0
				values.put("status", 0);
				count = database.update("file_info", values, "status=?", new String[]{String.valueOf(3)});
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileStatusByUploading, updated number of row="+count);				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileStatusByUploading, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileStatusByUploading, no of row="+count);			
		return count;
	}


	/**
	 * Like updateStatusByScanGroupId, but it also gives every row of the group the same formatted
	 * time, so all of them share one sort key in the newest-first lists. Its log messages use the
	 * updateStatusByScanGroupId name.
	 */
	public int updateStatusAndLastModifyTimeByScanGroupId(long scanGroupID,String accountIU,
			int newStatus, Date newModifyTime) {
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, starts, scanGroupId = "+scanGroupID);	
		int count = 0;
		if (scanGroupID > 0){
			try{
				openDatabase();
				ContentValues values = new ContentValues();
				values.put("status", newStatus);
				values.put("account_user_id", accountIU);
				values.put("last_modify_time", DateUtil.formatDate(newModifyTime));
				count = database.update("file_info", values, "scan_group_id=?", new String[]{String.valueOf(scanGroupID)});
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, updated number of row="+count);							
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		}else{
			Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, fail: scanGroupId is "+scanGroupID);		
		}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateStatusByScanGroupId, no of row="+count);			
		return count;
	}


	/**
	 * Looks up a file by account, function and exact name, and falls back to account "0" only when
	 * the caller's own account has no such row. For accountID "42", a match under "42" is returned
	 * if there is one, otherwise a match under "0", otherwise null. When accountID is "0" no
	 * second query is made. If the first query finds nothing, a null accountID makes equals throw,
	 * and the outer catch returns null.
	 */
	public FileInfo findByAccountIdOrDefaultAndFunctionAndName(
			String accountID, String function, String fileName) {
		Logger.logWarningWithTag("BizProductivityTools", "findByAccUserIDAndDefaultAccountIDAndName, find, starts user ID="
				+ accountID+",function="+function+",name="+fileName);

		FileInfo entity = null;
		try {
			openDatabase();


	        Cursor cursor = database.query("file_info",
						columns, "account_user_id=? AND function=? AND file_name=?",
						new String[] { accountID, function, fileName },
						null, null, null);
	        
				// If a matching row fails to parse here, entity stays null and account "0" is not
				// tried, because this branch was already taken.
				if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						try {
							entity = parseFileInfo(cursor);
						} catch (Exception e) {
							Logger.logInfoWithTag(
									"BizProductivityTools",
									"FileInfoDbDAOImpl, findByAccUserIDAndDefaultAccountIDAndName, fail to find fileInfo exception="
											+ e.toString());
						}
				} else if (!accountID.equals("0")){
				            // if userID not found again try default userID "0"
				            Cursor cursor2 = database.query("file_info",
				                                columns, "account_user_id=? AND function=? AND file_name=?",
				                                new String[] { "0", function, fileName },
				                                null, null, null);
				                if (cursor2 != null) {
				                        if (cursor2.getCount() > 0) {
				                                cursor2.moveToFirst();
				                                try {
				                                        entity = parseFileInfo(cursor2);
				                                } catch (Exception e) {
				                                        Logger.logInfoWithTag(
				                                                        "BizProductivityTools",
				                                                        "FileInfoDbDAOImpl, findByAccUserIDAndDefaultAccountIDAndName, fail to find fileInfo exception="
				                                                                        + e.toString());
				                                }
				                        }
				                        // make sure to close the cursor
				                        cursor2.close();
				                }
				}
				// make sure to close the cursor
				if (cursor != null) {
					// The first cursor stays open through the fallback query and is closed only
					// here, after cursor2 has been closed.
					cursor.close();
				}
			

		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools",
					"FileInfoDbDAOImpl, findByAccUserIDAndDefaultAccountIDAndName, exception="
							+ e.toString());
		} finally {
			closeDatabase();
		}
		return entity;
	}

	/**
	 * Like resetUploadingFiles, it touches every row regardless of account and returns the number
	 * changed; rows in status 3 are left alone.
	 */
	public int resetDownloadingFiles() {
		Logger.logWarningWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileStatusByDownloading start");	
		int count = 0;

			try{
				openDatabase();
				ContentValues values = new ContentValues();
				// files left in status 5 are set back to status 1
				values.put("status", 1);
				count = database.update("file_info", values, "status=?", new String[]{String.valueOf(5)});
				Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileStatusByDownloading, downloaded number of row="+count);				
			}catch (Exception e) {
				Logger.logInfoWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileStatusByDownloading, exception="+e.toString());
			}finally{
				closeDatabase();
			}
		Logger.logDebugWithTag("BizProductivityTools", "FileInfoDbDAOImpl, updateFileStatusByDownloading, no of row="+count);			
		return count;
	}
}
