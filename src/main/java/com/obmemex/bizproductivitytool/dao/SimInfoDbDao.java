/*
 * Stores and reads SIM records in the sim_info SQLite table through a writable database obtained
 * from BizDbHelper. The add, change and list methods each open the shared database field on
 * demand, run one insert, update or ordered query, log any exception instead of throwing it, and
 * close the database in a finally block. Rows become SimInfo objects through parseSimInfo, and
 * SimInfo objects become rows through toContentValues. Dates are stored as formatted strings, and
 * a missing or unparseable date is replaced by the current time.
 */
package com.obmemex.bizproductivitytool.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.bizproductivitytool.model.BizDbHelper;
import com.obmemex.bizproductivitytool.model.sim.SimInfo;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.Date;

public class SimInfoDbDao {
	protected Context context = null;
	
	protected BizDbHelper dbHelper = null;
	/**
	 * Set by openDatabase and reused while it stays open; closeDatabase closes it but keeps the
	 * reference, so the next openDatabase replaces it with a fresh handle.
	 */
	protected SQLiteDatabase database = null;

	/**
	 * Projection for the list query; parseSimInfo looks each column up by name, so reordering this
	 * array does not change parsing.
	 */
	protected String[] columns = { "sim_id", "sim_imsi", "cloud_type", "latest_date" };
	
	public SimInfoDbDao(Context context) {
		this.context = context;
		this.dbHelper = new BizDbHelper(this.context);
	}
	
	protected SimInfo parseSimInfo(Cursor cursor) {
		Logger.logWarningWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, parseSIMInfo, started");
	
		SimInfo simInfo = new SimInfo();
		simInfo.setSimId(cursor.getLong(cursor.getColumnIndexOrThrow("sim_id")));
		simInfo.setSimImsi(cursor.getString(cursor.getColumnIndexOrThrow("sim_imsi")));
		simInfo.setCloudType(cursor.getString(cursor.getColumnIndexOrThrow("cloud_type")));
		
		Date latestDate = null;
		// If the stored date string cannot be parsed, the current time is used so the row is still
		// returned rather than dropped.
		try {
			latestDate = DateUtil.parseDate(cursor.getString(cursor.getColumnIndexOrThrow("latest_date")));
		} catch (Exception e) {
			latestDate = new Date();
			Logger.logInfoWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, parseImSIInfo, fail to parse lastmodifytime=" + cursor.getString(cursor.getColumnIndexOrThrow("latest_date")));
		}
		simInfo.setLatestDate(latestDate);
		
		Logger.logDebugWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, parseSIMInfo, simInfo="+simInfo);
		return simInfo;
	}
	
	public void openDatabase() {
		// An open handle is reused; getWritableDatabase is called only when the field is null or
		// was closed.
		if (this.database != null && this.database.isOpen() ) {
		} else {
			this.database = this.dbHelper.getWritableDatabase();
		}
	}

	public void changeSimType(long simId, String theIMSI, String cloudType, Date latestDate) {
		Logger.logWarningWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, changeSIMType, starts, simId=" + simId);
		
		try {
			openDatabase();
		
			ContentValues values = new ContentValues();
			// A null date is stored as the current time, the same fallback toContentValues
			// applies.
			if (latestDate != null) {
				values.put("latest_date", DateUtil.formatDate(latestDate));
			} else {
				values.put("latest_date", DateUtil.formatDate(new Date()));
			}
			values.put("sim_imsi", theIMSI);
			values.put("cloud_type", cloudType);
			
			// Matches on sim_id only and returns the count of changed rows; an unknown id changes
			// nothing and inserts nothing.
			int updatedRowNum = this.database.update("sim_info", values, "sim_id=?", new String[] { String.valueOf(simId) });
			Logger.logDebugWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, changeSIMType, updated number of row=" + updatedRowNum);
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, changeSIMType, exception=" + e.toString());
		} finally {
			closeDatabase();
		}
	}
	
	public void addSimInfo(SimInfo simInfo) {
		Logger.logWarningWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, add, started");
		
		ContentValues values = toContentValues(simInfo);
		// The key is removed so SQLite assigns sim_id; insert then returns the new row id, or -1
		// when the insert fails.
		values.remove("sim_id");
		
		try {
			openDatabase();
			
			long insertId = this.database.insert("sim_info", null, values);
			Logger.logDebugWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, add, added SIMInfo with simID=" + insertId);
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, add, exception=" + e.toString());
		} finally {
			closeDatabase();
		}
	}
	
	protected ContentValues toContentValues(SimInfo simInfo) {
		ContentValues values = new ContentValues();

		values.put("sim_id", Long.valueOf(simInfo.getSimId()));
		values.put("sim_imsi", simInfo.getSimImsi());
		values.put("cloud_type", simInfo.getCloudType());
		if (simInfo.getLatestDate() != null) {
			values.put("latest_date", DateUtil.formatDate(simInfo.getLatestDate()));
		} else {
			values.put("latest_date", DateUtil.formatDate(new Date()));
		}
		return values;
	}
	
	public void closeDatabase() {
		if (this.database != null && this.database.isOpen() ) {
			this.database.close();
		}
	}
	
	public ArrayList listSimInfo() {
		Logger.logWarningWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, list, starts");
		
		ArrayList resultList = new ArrayList();
		try {
			openDatabase();
			// Rows come back in ascending sim_id order; on an empty table the cursor starts after
			// the last row, so the loop body never runs.
			Cursor cursor = this.database.query("sim_info", this.columns, null, null, null, null, "sim_id ASC");
			cursor.moveToFirst();
			Logger.logDebugWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, list, count=" + cursor.getCount());
			while (!cursor.isAfterLast()) {
				// Parsing is guarded per row, so one bad row is logged and skipped while the
				// remaining rows are still collected.
				try {
					SimInfo curSimInfo = parseSimInfo(cursor);
					resultList.add(curSimInfo);
				} catch (Exception e) {
					Logger.logInfoWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, list, fail to add simInfo exception=" + e.toString());
				}
				cursor.moveToNext();
			}
			cursor.close();
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools", "SIMInfoDbDAOImpl, list, exception=" + e.toString());
		} finally {
			closeDatabase();
		}
		
		// On any failure the list returned holds only the rows parsed before the error, and may be
		// empty, but is never null.
		return resultList;
	}

	// Creates the SIM table on the open database; the database is left open afterwards.
	public void createTables() {
		try {
			this.openDatabase();
			// Errors are only printed, so the caller cannot tell whether the table was created.
			new BizDbHelper(this.context).createSimTable(this.database);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
