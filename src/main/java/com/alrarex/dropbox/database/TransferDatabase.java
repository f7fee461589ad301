/*
 * Wraps the SQLite store behind one process-wide instance that records transfer rows, groups them
 * by batch and keeps user token rows. A batch insert creates a filegroup row and attaches every
 * fileinfo row to its id. getNextPendingFile then hands out rows with status 0, and
 * updateFileStateNotify changes a status and calls the registered listeners with the row id. The
 * fair lock is taken only by the insert methods; reads, deletes and status updates run without it.
 * All access goes through the helper's writable database.
 */
package com.alrarex.dropbox.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarex.dropbox.model.PathInfo;
import com.alrarex.dropbox.model.TransferRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TransferDatabase
{
  /**
   * Set on the first getInstance call and then returned to every caller.
   */
  private static TransferDatabase instance = null;
  /**
   * Single listener that gets only the update callback, and gets it before the listeners in the
   * list.
   */
  public TransferListener listener = null;
  DatabaseOpenHelper helper;
  /**
   * Listeners are notified in list order, and null entries are skipped.
   */
  private List listeners = new ArrayList();
  /**
   * Fair lock, so waiting threads acquire it in arrival order. It is held across each insert
   * transaction.
   */
  ReentrantLock lock = new ReentrantLock(true);

  private TransferDatabase(Context paramContext)
  {
    // Opens the database file dropboxdb at schema version 9. Raising this number makes the helper
    // drop and rebuild every table.
    this.helper = new DatabaseOpenHelper(paramContext, "dropboxdb", null, 9);
  }

  /**
   * Calls onTransferFinished on each listener in the list. The single listener field is not called
   * here.
   */
  private void notifyTransferDone(long paramLong)
  {
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      TransferListener localTransferListener = (TransferListener)localIterator.next();
      if (localTransferListener != null)
        localTransferListener.onTransferFinished(paramLong);
    }
  }

  /**
   * Reports a status change to the single listener first and then to each listed listener, all
   * with the same row id.
   */
  private void notifyTransferStart(long paramLong)
  {
    if (this.listener != null)
      this.listener.onTransferUpdated(paramLong);
    Iterator localIterator = this.listeners.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      TransferListener localTransferListener = (TransferListener)localIterator.next();
      if (localTransferListener != null)
        localTransferListener.onTransferUpdated(paramLong);
    }
  }

  /**
   * Creates the instance from the first context passed in. Contexts given on later calls are
   * ignored.
   */
  public static TransferDatabase getInstance(Context context)
  {
    if (instance == null)
      instance = new TransferDatabase(context);
    return instance;
  }

  /**
   * count(*) without grouping yields exactly one row, so the loop reads it once, and a group with
   * no rows gives 0.
   */
  public int countByGroup(long paramLong)
  {
    Cursor localCursor = getDatabaseForQuery().query("fileinfo", new String[] { "count(*)" }, "groupid = ? ", new String[] { String.valueOf(paramLong) }, null, null, null);
    int i = 0;
    while (true)
    {
      if (!localCursor.moveToNext())
      {
        localCursor.close();
        return i;
      }
      i = localCursor.getInt(localCursor.getColumnIndex("count(*)"));
    }
  }

  /**
   * Counts rows of one group and transfer type whose status is in the given array. The array must
   * not be empty: with no values the text has no comma, substring gets -1 and throws.
   */
  public int countByStatuses(long paramLong, int paramInt, int[] paramArrayOfInt)
  {
    String str1 = "(";
    int i = paramArrayOfInt.length;
    int j = 0;
    while (true)
    {
      if (j >= i)
      {
        // For statuses {0, 2} the loop builds ( '0' , '2' , and cutting at the last comma then
        // adding ) gives ( '0' , '2' ). These values are written into the SQL text, while group id
        // and transfer type are bound as arguments.
        String str2 = str1.substring(0, str1.lastIndexOf(",")) + ")";
        Logger.logInfo("status [" + str2 + "]");
        String[] arrayOfString = new String[2];
        arrayOfString[0] = String.valueOf(paramLong);
        arrayOfString[1] = String.valueOf(paramInt);
        Cursor localCursor = getDatabaseForQuery().query("fileinfo", new String[] { "count(*)" }, "groupid = ? and status in " + str2 + " and transfertype = ?", arrayOfString, null, null, null);
        int k = 0;
        while (true)
        {
          if (!localCursor.moveToNext())
          {
            localCursor.close();
            return k;
          }
          k = localCursor.getInt(localCursor.getColumnIndex("count(*)"));
        }
      }
      int m = paramArrayOfInt[j];
      str1 = str1 + " '" + m + "' ,";
      ++j;
    }
  }

  /**
   * Gives the same result as countLoadingByFileType for the same file type and transfer type.
   */
  public int countLoading(int paramInt1, int paramInt2)
  {
    return countLoadingByFileType(paramInt1, paramInt2);
  }

  /**
   * Counts rows of one file type and transfer type whose status is 2. The status is fixed here and
   * bound as an argument like the others.
   */
  public int countLoadingByFileType(int paramInt1, int paramInt2)
  {
    int i = 0;
    Logger.logStep("queryLoadingByFileType Start");
    Logger.logInfo("fileType [" + paramInt1 + "] transferType [" + paramInt2 + "]");
    String[] arrayOfString1 = new String[3];
    arrayOfString1[0] = String.valueOf(paramInt1);
    arrayOfString1[1] = String.valueOf(2);
    arrayOfString1[2] = String.valueOf(paramInt2);
    Cursor localCursor = getDatabaseForQuery().query("fileinfo", new String[] { "count(*)" }, "filetype = ?  and  status = ?  and transfertype = ? ", arrayOfString1, null, null, null);
    while (true)
    {
      if (!localCursor.moveToNext())
      {
        localCursor.close();
        Logger.logStep("queryLoadingByFileType End");
        return i;
      }
      i = localCursor.getInt(localCursor.getColumnIndex("count(*)"));
    }
  }

  public void deleteAllFiles()
  {
    // Removes every transfer row but keeps group rows and token rows.
    getDatabase().execSQL("delete from fileinfo");
  }

  public void deleteFile(long paramLong)
  {
    Logger.logStep("delete record id [" + paramLong + "]");
    // The id is a long, so the concatenated SQL contains only digits and possibly a minus sign.
    getDatabase().execSQL("delete from fileinfo where id = " + paramLong);
  }

  public void deleteToken(String paramString)
  {
    // Removes every token row with that uid, which is bound as an argument.
    getDatabase().execSQL("delete from usertoken where uid = ?", new Object[] { paramString });
    Logger.logStep("delete record is [" + paramString + "]");
  }

  /**
   * Returns every token row as a PathInfo whose fields are reused: destPath holds uid, fileName
   * the token key, remoteName the token secret and srcPath the username. insertToken reads the
   * same fields, so this mapping must stay aligned in both places.
   */
  public ArrayList getAllTokens()
  {
    ArrayList localArrayList = new ArrayList();
    Cursor localCursor = getDatabaseForQuery().query("usertoken", new String[] { "uid", "tokenkey", "tokensecret", "username" }, null, null, null, null, null);
    while (true)
    {
      if (!localCursor.moveToNext())
      {
        localCursor.close();
        break;
      }
      PathInfo localPathInfo = new PathInfo();
      localPathInfo.destPath = localCursor.getString(localCursor.getColumnIndex("uid"));
      localPathInfo.fileName = localCursor.getString(localCursor.getColumnIndex("tokenkey"));
      localPathInfo.remoteName = localCursor.getString(localCursor.getColumnIndex("tokensecret"));
      localPathInfo.srcPath = localCursor.getString(localCursor.getColumnIndex("username"));
      localArrayList.add(localPathInfo);
    }
    return localArrayList;
  }

  /**
   * Returns null only when the helper is null. Otherwise it returns the helper's writable
   * database, which SQLiteOpenHelper opens once and hands back on later calls.
   */
  public SQLiteDatabase getDatabase()
  {
    if (this.helper == null)
      return null;
    return this.helper.getWritableDatabase();
  }

  /**
   * Used for reads but also returns the writable database, so reads and writes share one database
   * object.
   */
  public SQLiteDatabase getDatabaseForQuery()
  {
    if (this.helper == null)
      return null;
    return this.helper.getWritableDatabase();
  }

  /**
   * Returns every row of the transfer type except those with status 3. The transfer type in each
   * record comes from the argument, not from the row.
   */
  public ArrayList getFilesByTransferType(int paramInt)
  {
    ArrayList localArrayList = new ArrayList();
    Cursor localCursor = getDatabaseForQuery().query("fileinfo", new String[] { "id", "name", "destpath", "status", "groupid", "filetype", "isfile", "srcpath" }, "transfertype=?", new String[] { String.valueOf(paramInt) }, null, null, null);
    while (true)
    {
      if (!localCursor.moveToNext())
      {
        localCursor.close();
        return localArrayList;
      }
      int i = localCursor.getInt(localCursor.getColumnIndex("status"));
      long l1 = localCursor.getLong(localCursor.getColumnIndex("id"));
      String str1 = localCursor.getString(localCursor.getColumnIndex("destpath"));
      String str2 = localCursor.getString(localCursor.getColumnIndex("srcpath"));
      String str3 = localCursor.getString(localCursor.getColumnIndex("name"));
      long l2 = localCursor.getLong(localCursor.getColumnIndex("groupid"));
      int j = localCursor.getInt(localCursor.getColumnIndex("isfile"));
      int k = localCursor.getInt(localCursor.getColumnIndex("filetype"));
      if (i != 3)
        localArrayList.add(new TransferRecord(str2, str1, i, paramInt, l1, str3, l2, j, k));
    }
  }

  public List getFilesByTypeAndDest(int paramInt1, int paramInt2, String paramString)
  {
    String[] arrayOfString = new String[3];
    arrayOfString[0] = String.valueOf(paramInt1);
    arrayOfString[1] = String.valueOf(paramInt2);
    arrayOfString[2] = String.valueOf(paramString);
    // The destination is bound to LIKE unchanged, so without % or _ it only matches the whole path
    // (ignoring ASCII case under SQLite's default LIKE). A null destination becomes the text null.
    Cursor localCursor = getDatabaseForQuery().query("fileinfo", new String[] { "id", "srcpath", "destpath", "status", "transfertype", "name", "filetype", "isfile", "groupid" }, "filetype = ? and transfertype = ? and destpath like ?", arrayOfString, null, null, null);
    ArrayList localArrayList = new ArrayList();
    while (true)
    {
      if (!localCursor.moveToNext())
      {
        localCursor.close();
        return localArrayList;
      }
      TransferRecord localTransferRecord = new TransferRecord();
      localTransferRecord.id = localCursor.getLong(localCursor.getColumnIndex("id"));
      localTransferRecord.srcpath = localCursor.getString(localCursor.getColumnIndex("srcpath"));
      localTransferRecord.destpath = localCursor.getString(localCursor.getColumnIndex("destpath"));
      localTransferRecord.status = localCursor.getInt(localCursor.getColumnIndex("status"));
      localTransferRecord.transferType = localCursor.getInt(localCursor.getColumnIndex("transfertype"));
      localTransferRecord.fileName = localCursor.getString(localCursor.getColumnIndex("name"));
      localTransferRecord.fileType = localCursor.getInt(localCursor.getColumnIndex("filetype"));
      localTransferRecord.isFile = localCursor.getInt(localCursor.getColumnIndex("isfile"));
      localTransferRecord.groupid = localCursor.getInt(localCursor.getColumnIndex("groupid"));
      localArrayList.add(localTransferRecord);
    }
  }

  /**
   * For file type 1001 the text may appear anywhere in srcpath; for any other file type it must
   * equal name exactly. Only rows with status 0 or 2 are returned.
   */
  public List getFilesByTypeAndName(int paramInt1, String paramString, int paramInt2)
  {
    SQLiteDatabase localSQLiteDatabase = getDatabaseForQuery();
    Cursor localCursor;
    if (paramInt1 == 1001)
    {
      String[] arrayOfString1 = new String[3];
      arrayOfString1[0] = String.valueOf(paramInt1);
      arrayOfString1[1] = String.valueOf(paramInt2);
      arrayOfString1[2] = "%" + paramString + "%";
      localCursor = localSQLiteDatabase.query("fileinfo", new String[] { "id", "srcpath", "destpath", "status", "transfertype", "name", "filetype", "isfile", "groupid" }, "filetype = ? and transfertype = ? and srcpath like ?", arrayOfString1, null, null, null);
    }
    else
    {
      String[] arrayOfString2 = new String[3];
      arrayOfString2[0] = String.valueOf(paramInt1);
      arrayOfString2[1] = String.valueOf(paramInt2);
      arrayOfString2[2] = paramString;
      localCursor = localSQLiteDatabase.query("fileinfo", new String[] { "id", "srcpath", "destpath", "status", "transfertype", "name", "filetype", "isfile", "groupid" }, "filetype = ? and transfertype = ? and name = ?", arrayOfString2, null, null, null);
    }
    ArrayList localArrayList = new ArrayList();
    while (localCursor.moveToNext())
    {
      int i = localCursor.getInt(localCursor.getColumnIndex("status"));
      if ((i != 2) && (i != 0))
        continue;
      TransferRecord localTransferRecord = new TransferRecord();
      localTransferRecord.id = localCursor.getLong(localCursor.getColumnIndex("id"));
      localTransferRecord.srcpath = localCursor.getString(localCursor.getColumnIndex("srcpath"));
      localTransferRecord.destpath = localCursor.getString(localCursor.getColumnIndex("destpath"));
      localTransferRecord.status = localCursor.getInt(localCursor.getColumnIndex("status"));
      localTransferRecord.transferType = localCursor.getInt(localCursor.getColumnIndex("transfertype"));
      localTransferRecord.fileName = localCursor.getString(localCursor.getColumnIndex("name"));
      localTransferRecord.fileType = localCursor.getInt(localCursor.getColumnIndex("filetype"));
      localTransferRecord.isFile = localCursor.getInt(localCursor.getColumnIndex("isfile"));
      localTransferRecord.groupid = localCursor.getInt(localCursor.getColumnIndex("groupid"));
      localArrayList.add(localTransferRecord);
    }
    localCursor.close();
    return localArrayList;
  }

  /**
   * Reads the first token row for the uid, using the same field mapping as getAllTokens. When no
   * row matches, the PathInfo is returned exactly as it was constructed.
   */
  public PathInfo getUserToken(String paramString)
  {
    PathInfo localPathInfo = new PathInfo();
    Cursor localCursor = getDatabaseForQuery().query("usertoken", new String[] { "uid", "tokenkey", "tokensecret", "username" }, "uid=?", new String[] { paramString }, null, null, null);
    if (localCursor.moveToFirst())
    {
      localPathInfo.destPath = localCursor.getString(localCursor.getColumnIndex("uid"));
      localPathInfo.fileName = localCursor.getString(localCursor.getColumnIndex("tokenkey"));
      localPathInfo.remoteName = localCursor.getString(localCursor.getColumnIndex("tokensecret"));
      localPathInfo.srcPath = localCursor.getString(localCursor.getColumnIndex("username"));
    }
    localCursor.close();
    return localPathInfo;
  }

  /**
   * Stores one token row while holding the lock and returns its row id, which
   * SQLiteDatabase.insert sets to -1 on failure. No older row with the same uid is removed first,
   * so each call adds a row.
   */
  public long insertToken(PathInfo paramPathInfo)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    long l;
    try
    {
      this.lock.lock();
      localSQLiteDatabase = getDatabase();
      localSQLiteDatabase.beginTransaction();
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("uid", paramPathInfo.destPath);
      localContentValues.put("tokenkey", paramPathInfo.fileName);
      localContentValues.put("tokensecret", paramPathInfo.remoteName);
      localContentValues.put("username", paramPathInfo.srcPath);
      // The transaction is marked successful before the insert, but the insert still runs inside
      // it and is committed by endTransaction in the finally block.
      localSQLiteDatabase.setTransactionSuccessful();
      l = getDatabase().insert("usertoken", null, localContentValues);
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
      this.lock.unlock();
    }
    Logger.logDetail("DropboxAPI", "insert token data is ok========");
    return l;
  }

  /**
   * Inserts one batch under the lock in a single transaction: a new filegroup row, then one
   * fileinfo row per source path, all with that group id and the one transfer type. The name,
   * status, file type and isfile lists are read by the same index, so each must be at least as
   * long as the source list; otherwise get throws and the whole batch rolls back. Returns the new
   * row ids in input order.
   */
  public ArrayList insertTransferBatch(ArrayList paramArrayList1, ArrayList paramArrayList2, int paramInt, ArrayList paramArrayList3, ArrayList paramArrayList4, ArrayList paramArrayList5, ArrayList paramArrayList6, ArrayList paramArrayList7)
  {
    Logger.logWithTag("DropboxAPI", "insertt srcpaths size is=" + paramArrayList1.size());
    Logger.logWithTag("DropboxAPI", "insertt destpaths size is=" + paramArrayList2.size());
    SQLiteDatabase localSQLiteDatabase = null;
    ArrayList localArrayList = new ArrayList();
    try
    {
      this.lock.lock();
      localSQLiteDatabase = getDatabase();
      localSQLiteDatabase.beginTransaction();
      ContentValues localContentValues1 = new ContentValues();
      localContentValues1.put("description", "create a group");
      // getDatabase returns the same database object, so this insert joins the transaction begun
      // above.
      long l = getDatabase().insert("filegroup", null, localContentValues1);
      int i = paramArrayList1.size();
      for (int j = 0; j < i; j++)
      {
        ContentValues localContentValues2 = new ContentValues();
        localContentValues2.put("name", (String)paramArrayList4.get(j));
        localContentValues2.put("srcpath", (String)paramArrayList1.get(j));
        localContentValues2.put("destpath", (String)paramArrayList2.get(j));
        localContentValues2.put("transfertype", Integer.valueOf(paramInt));
        localContentValues2.put("status", (Integer)paramArrayList3.get(j));
        localContentValues2.put("groupid", Long.valueOf(l));
        localContentValues2.put("filetype", (Integer)paramArrayList6.get(j));
        localContentValues2.put("isfile", (Integer)paramArrayList7.get(j));
        localArrayList.add(Long.valueOf(getDatabase().insert("fileinfo", null, localContentValues2)));
      }
      localSQLiteDatabase.setTransactionSuccessful();
      // Returning from inside try still runs finally, which commits, because success was marked,
      // and then releases the lock.
      return localArrayList;
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
      this.lock.unlock();
    }
  }

  /**
   * Does the same batch insert as insertTransferBatch with a different argument order: isfile
   * comes from the fifth list, file type from the sixth, and the transfer type is the last
   * argument. A failure in any row rolls back the whole batch, group row included.
   */
  public ArrayList insertTransferBatchNoIds(ArrayList paramArrayList1, ArrayList paramArrayList2, ArrayList paramArrayList3, ArrayList paramArrayList4, ArrayList paramArrayList5, ArrayList paramArrayList6, int paramInt)
  {
    SQLiteDatabase localSQLiteDatabase = null;
    Logger.logStep("inserts onStart");
    ArrayList localArrayList = new ArrayList();
    try
    {
      this.lock.lock();
      localSQLiteDatabase = getDatabase();
      localSQLiteDatabase.beginTransaction();
      ContentValues localContentValues1 = new ContentValues();
      localContentValues1.put("description", "create a group");
      long l = getDatabase().insert("filegroup", null, localContentValues1);
      int i = paramArrayList1.size();
      Logger.logInfo("files size [" + i + "]");
      for (int j = 0; j < i; j++)
      {
        ContentValues localContentValues2 = new ContentValues();
        localContentValues2.put("name", (String)paramArrayList4.get(j));
        localContentValues2.put("srcpath", (String)paramArrayList1.get(j));
        localContentValues2.put("destpath", (String)paramArrayList2.get(j));
        localContentValues2.put("transfertype", Integer.valueOf(paramInt));
        localContentValues2.put("status", (Integer)paramArrayList3.get(j));
        localContentValues2.put("filetype", (Integer)paramArrayList6.get(j));
        localContentValues2.put("groupid", Long.valueOf(l));
        localContentValues2.put("isfile", (Integer)paramArrayList5.get(j));
        localArrayList.add(Long.valueOf(getDatabase().insert("fileinfo", null, localContentValues2)));
      }
      localSQLiteDatabase.setTransactionSuccessful();
    }
    finally
    {
      if (localSQLiteDatabase != null)
        localSQLiteDatabase.endTransaction();
      this.lock.unlock();
    }
    Logger.logStep("inserts end");
    return localArrayList;
  }

  /**
   * Picks the next row with status 0 for the transfer type, scanning groups in ascending id. The
   * given id matters only through its group: if that group has no status 0 rows of this type left,
   * rows from that group are passed over. When nothing matches, the record keeps id -1; an
   * exception is printed and the record built so far is returned.
   */
  public TransferRecord getNextPendingFile(long paramLong1, int paramInt)
  {
    SQLiteDatabase localSQLiteDatabase = getDatabase();
    localSQLiteDatabase.beginTransaction();
    TransferRecord localTransferRecord = new TransferRecord();
    localTransferRecord.id = -1L;
    // Set when the given file's group has no pending files left
    int i = 0;
    long l = -1L;
    try
    {
      String[] arrayOfString1 = new String[1];
      arrayOfString1[0] = String.valueOf(paramLong1);
      Cursor localCursor1 = localSQLiteDatabase.query("fileinfo", new String[] { "id", "srcpath", "destpath", "status", "transfertype", "groupid", "filetype", "isfile" }, " id=?", arrayOfString1, null, null, null);
      String[] arrayOfString2 = new String[2];
      arrayOfString2[0] = String.valueOf(0);
      arrayOfString2[1] = String.valueOf(paramInt);
      // Sorted by groupid, so batches with smaller autoincrement group ids are served first. Order
      // within a group is whatever order SQLite returns.
      Cursor localCursor2 = localSQLiteDatabase.query("fileinfo", new String[] { "id", "srcpath", "destpath", "status", "transfertype", "groupid", "filetype", "isfile", "name" }, "status=? and transfertype=?", arrayOfString2, null, null, "groupid");
      if (localCursor1.moveToFirst())
      {
        l = localCursor1.getLong(localCursor1.getColumnIndex("groupid"));
        String[] arrayOfString3 = new String[3];
        arrayOfString3[0] = String.valueOf(l);
        arrayOfString3[1] = String.valueOf(0);
        arrayOfString3[2] = String.valueOf(paramInt);
        Cursor localCursor3 = localSQLiteDatabase.query("fileinfo", new String[] { "count(*)" }, "groupid=? and status=? and transfertype=?", arrayOfString3, null, null, null);
        localCursor3.moveToFirst();
        int j = localCursor3.getInt(localCursor3.getColumnIndex("count(*)"));
        localCursor3.close();
        // Example: if the given id is in group 4 and group 4 has no status 0 rows of this type,
        // the flag is set and the scan below passes over group 4's rows.
        if (j == 0)
          i = 1;
        localCursor3.close();
      }
      localCursor1.close();
      if (localCursor2.moveToFirst())
      {
        do
        {
          long l1 = localCursor2.getLong(localCursor2.getColumnIndex("groupid"));
          // Takes the first row the flag does not exclude, then stops.
          if ((i == 0) || (l1 != l))
          {
            int k = localCursor2.getInt(localCursor2.getColumnIndex("status"));
            long l2 = localCursor2.getLong(localCursor2.getColumnIndex("id"));
            int m = localCursor2.getInt(localCursor2.getColumnIndex("transfertype"));
            localTransferRecord.id = l2;
            localTransferRecord.transferType = m;
            localTransferRecord.srcpath = localCursor2.getString(localCursor2.getColumnIndex("srcpath"));
            localTransferRecord.destpath = localCursor2.getString(localCursor2.getColumnIndex("destpath"));
            localTransferRecord.fileType = localCursor2.getInt(localCursor2.getColumnIndex("filetype"));
            localTransferRecord.isFile = localCursor2.getInt(localCursor2.getColumnIndex("isfile"));
            localTransferRecord.status = k;
            localTransferRecord.groupid = l1;
            localTransferRecord.fileName = localCursor2.getString(localCursor2.getColumnIndex("name"));
            break;
          }
        }
        while (localCursor2.moveToNext());
      }
      localCursor2.close();
      localSQLiteDatabase.setTransactionSuccessful();
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      return localTransferRecord;
    }
    finally
    {
      // The transaction here wraps only reads, so ending it changes no data.
      localSQLiteDatabase.endTransaction();
    }
    return localTransferRecord;
  }

  public void reset()
  {
    // Does nothing
  }

  /**
   * Updates the status with listener notification turned on.
   */
  public void updateFileState(long paramLong, int paramInt)
  {
    updateFileStateNotify(paramLong, paramInt, true);
  }

  /**
   * Writes the new status, then reads the row back and notifies listeners while the transaction is
   * still open. The update callback fires when the flag is set, and the finished callback fires
   * whenever the status is 3, even with the flag off. Listeners run on the calling thread before
   * the change commits. If the update itself fails, the change is rolled back; if a listener
   * throws, success was already marked, so the change still commits.
   */
  public void updateFileStateNotify(long paramLong, int paramInt, boolean paramBoolean)
  {
    Logger.logStep("updateFileStateUnNotify onStart ");
    SQLiteDatabase localSQLiteDatabase = getDatabase();
    localSQLiteDatabase.beginTransaction();
    try
    {
      ContentValues localContentValues = new ContentValues();
      localContentValues.put("status", Integer.valueOf(paramInt));
      String[] arrayOfString = new String[1];
      arrayOfString[0] = String.valueOf(paramLong);
      localSQLiteDatabase.update("fileinfo", localContentValues, "id=?", arrayOfString);
      localSQLiteDatabase.setTransactionSuccessful();
      // Reads through the same database inside the open transaction, so it already sees the new
      // status.
      TransferRecord localTransferRecord = getTransferFile(paramLong);
      Logger.logInfo("******updateFileStateUnNotify id [" + localTransferRecord.id + " ] status [" + localTransferRecord.status + "]  transferType [" + localTransferRecord.transferType + "] fileType [" + localTransferRecord.fileType + "]");
      if (paramBoolean)
      {
        Logger.logInfo("test upload number updateFileState id = " + paramLong + " ISLoading = " + (paramInt == 3));
        notifyTransferStart(paramLong);
      }
      if (paramInt == 3)
        notifyTransferDone(paramLong);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      localSQLiteDatabase.endTransaction();
    }
    Logger.logStep("updateFileStateUnNotify onEnd ");
  }

  /**
   * Loads one row by id. When no row matches, the record keeps the values a new TransferRecord
   * starts with.
   */
  public TransferRecord getTransferFile(long l)
  {
    TransferRecord localTransferRecord = new TransferRecord();
    String[] arrayOfString = new String[1];
    arrayOfString[0] = String.valueOf(l);
    Cursor localCursor = getDatabaseForQuery().query("fileinfo", new String[] { "id", "srcpath", "destpath", "status", "transfertype", "name", "filetype", "isfile", "groupid" }, "id=?", arrayOfString, null, null, null);
    if (localCursor.moveToFirst())
    {
      localTransferRecord.id = localCursor.getLong(localCursor.getColumnIndex("id"));
      localTransferRecord.srcpath = localCursor.getString(localCursor.getColumnIndex("srcpath"));
      localTransferRecord.destpath = localCursor.getString(localCursor.getColumnIndex("destpath"));
      localTransferRecord.status = localCursor.getInt(localCursor.getColumnIndex("status"));
      localTransferRecord.transferType = localCursor.getInt(localCursor.getColumnIndex("transfertype"));
      localTransferRecord.fileName = localCursor.getString(localCursor.getColumnIndex("name"));
      localTransferRecord.fileType = localCursor.getInt(localCursor.getColumnIndex("filetype"));
      localTransferRecord.isFile = localCursor.getInt(localCursor.getColumnIndex("isfile"));
      localTransferRecord.groupid = localCursor.getInt(localCursor.getColumnIndex("groupid"));
    }
    localCursor.close();
    return localTransferRecord;
  }
}
