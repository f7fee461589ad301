/*
 * Stores file transfer tasks in the SQLite tables from DatabaseHelper and picks which pending task
 * runs next. Each add writes one filegroup row plus fileinfo rows that carry its groupid. The
 * transfer item is kept as a Java-serialized blob, and reads turn it back into an object. The add
 * and update methods and getNextTask hold a fair lock and a transaction, and some of them then
 * call the listener field and the registered listeners; the delete methods run a single statement
 * with neither. getNextTask skips groups that already hold 3 rows in status 2, and once every row
 * of a group is in status 3, that group's fileinfo rows are deleted.
 */
package com.alrarex.bbiservice.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alrarex.bbiservice.model.FileItem;
import com.alrarex.bbiservice.model.TransferTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class TransferDatabase {
			
	/**
	 * Fair mode hands the lock to waiting threads in arrival order. The lock is reentrant, so a
	 * listener called back on the same thread can enter another locked method without deadlock.
	 */
	ReentrantLock lock = new ReentrantLock(true);
	
	private static TransferDatabase instance = null;
	
	DatabaseHelper dbHelper = null;
	
	private TransferDatabase(Context context){
		
		// The database file is named "file" at schema version 9. Changing the version runs
		// DatabaseHelper.onUpgrade, which drops every stored task and group.
		dbHelper = new DatabaseHelper(context, "file", null, 9); 
		
	}
	
	/**
	 * Only the first call's Context builds the helper. Later calls return the same instance
	 * whatever Context they pass.
	 */
	public static TransferDatabase getInstance(Context context){
		
		if(instance == null){
			instance = new TransferDatabase(context);
		}
		
		return instance;
		
	}
	
	/**
	 * Moves the cursor to its end while logging each row, so a caller must move it back before
	 * reading the rows again. An empty cursor logs the fixed "cursor = null" line.
	 */
	private void logCursor(Cursor cursor){
		if(cursor.getCount() != 0){
			while(cursor.moveToNext()){
				
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				String path = cursor.getString(cursor.getColumnIndex("srcpath"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				int type = cursor.getInt(cursor.getColumnIndex("transfertype"));
				int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
				String name = cursor.getString(cursor.getColumnIndex("name"));
				
				Logger.debug("-------- id;path;status;type;groupid;name = " 
				            + id+"; "+path+"; "+status+"; "+type+"; "+groupid+"; "+name);
				
			}
		}else{
			Logger.debug("--------------cursor = null");
		}
	}
	
	/**
	 * Uses standard Java object serialization. If writing fails, for example because the object is
	 * not Serializable, the error is printed and null is returned, and that null then goes into
	 * the item column.
	 */
	public static byte[] serialize(Object item){
		
		byte[] blob = null;
		
		try{
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(item);
			blob = bos.toByteArray();
			bos.close();
			oos.close();
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}
		
		return blob;
		
	}
	
	/**
	 * Reverses serialize. A null or corrupt blob, or a class that cannot be loaded, prints the
	 * error and yields null, so callers must cope with a null item.
	 */
	public static Object deserialize(byte[] blob){
		
		Object item = null;
		
		try{
			ByteArrayInputStream bis = new ByteArrayInputStream(blob);
			ObjectInputStream ois = new ObjectInputStream(bis);
			item = ois.readObject();
			bis.close();
			ois.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return item;
	}
	
	/**
	 * A single listener told about progress, added tasks and completed groups, in addition to the
	 * list. notifyGroupDeleted does not reach it.
	 */
	public TransferListener listener;

	/**
	 * The field listener is called first, then each list entry. A listener that is both the field
	 * and in the list receives every event twice.
	 */
	private void notifyProgress(long taskId, long currentSize) {		
		
		if (listener != null){
			listener.onProgress(taskId, currentSize);
		}
		
        for(Object o : listeners) {        
            TransferListener listener = (TransferListener) o;
            if(listener != null) {
            	listener.onProgress(taskId, currentSize);
            }
        }
	}

	private void notifyTaskAdded(long taskId) {		
		if (listener != null){
			listener.onTaskAdded(taskId);
		}
		
        for(Object o : listeners) {        
            TransferListener listener = (TransferListener) o;
            if(listener != null) {
            	listener.onTaskAdded(taskId);
            }
        }
    }
	
	private void notifyGroupDeleted(long groupId) {		
		
        for(Object o : listeners) {        
            TransferListener listener = (TransferListener) o;
            if(listener != null) {
            	listener.onGroupDeleted(groupId);
            }
        }
	}
	
	private void notifyGroupCompleted(long groupId) {
		
		if(listener != null){
			listener.onGroupCompleted(groupId);
		}
		
        for(Object o : listeners) {        
            TransferListener listener = (TransferListener) o;
            if(listener != null) {
            	listener.onGroupCompleted(groupId);
            }
        }
	}
	
	/**
	 * Reads every fileinfo row and compares size and source path in Java. It returns the id of the
	 * first match, or -1 when nothing matches or the query throws.
	 */
	public long findIdBySizeAndPath(long totalSize, String srcPath){
		SQLiteDatabase db = getDatabase();
		Cursor c;
		
		try{
			c = db.query("fileinfo", new String[]{"id", "srcpath", "totalsize"}, null, null, null, null, null);
		}catch(Exception e){
			return -1;
		}
		
		long result = -1;
		
		while (c.moveToNext()){
			String s = c.getString(c.getColumnIndex("srcpath"));
			long size = c.getLong(c.getColumnIndex("totalsize"));
			
			Logger.infoLog("============== " );
			
			if(size == totalSize && s.equals(srcPath)){
				
				result = c.getInt(c.getColumnIndex("id"));
				break;
			}
			
		}
		
		c.close();
		
		Logger.infoLog("result = " + result);
		
		return result;
	}
	
	/**
	 * A blank item id returns -1 before any row is read. Otherwise each row's item blob is
	 * deserialized until one has the same id and a destpath equal to destPath; rows whose blobs
	 * cannot be read are passed over.
	 */
	public long findIdByItemAndDest(FileItem fItem, String destPath){
		
		String itemId = fItem.id;
		Cursor c = getDatabase().query("fileinfo", new String[]{"id", "item", "destpath"}, null, null, null, null, null);
		long result = -1;
		
		if(org.apache.commons.lang3.StringUtils.isBlank(itemId)){
			c.close();
			return result;
		}
		
		while(c.moveToNext()){
			
			byte[] blob = c.getBlob(c.getColumnIndex("item"));
			FileItem it = (FileItem)deserialize(blob);
			String cDestPath = c.getString(c.getColumnIndex("destpath"));
						
			if(it != null && itemId.equals(it.id) && destPath.equals(cDestPath)){
				Logger.info("item.id " + it.id);
				result = c.getInt(c.getColumnIndex("id"));
				break;
			}else{
				result = -1;
			}
		}
		
		c.close();
		
		Logger.info("result = " + result);
		
		return result;
	}
	
	/**
	 * Creates a group that holds one file and returns the new fileinfo id, which is -1 if that
	 * insert fails, as SQLiteDatabase.insert reports. onTaskAdded is fired with that id.
	 */
	public long addSingleTask(String sPath, String dPath, int type, int status, String name, long size, Object item, String groupPath){
			
		ContentValues values;
		
		SQLiteDatabase db = null;
		
		try{
			
			lock.lock();
			
			db = openDatabase();
						
			db.beginTransaction();
			
			values = new ContentValues();
		    values.put("grouppath", groupPath);
		    values.put("type", type);
		    // openDatabase returns the helper's cached writable connection, so both inserts run
		    // inside the transaction begun on db.
		    long groupid = openDatabase().insert("filegroup", null, values);
			
		    ContentValues fileValues = new ContentValues();
	    	fileValues.put("name", name);
	    	fileValues.put("currentsize", 0);
	    	fileValues.put("totalsize", size);
	    	fileValues.put("srcpath", sPath);
	    	fileValues.put("destpath", dPath);
	    	fileValues.put("transfertype", type);
	    	fileValues.put("status", status);
	    	fileValues.put("item", TransferDatabase.serialize(item));
	    	fileValues.put("groupid", groupid);	    		    	
			
			
		    // The fileinfo insert below still comes before endTransaction in finally, so it
		    // commits together with the group row. Listeners are called while the lock is held and
		    // before the commit.
		    db.setTransactionSuccessful();						    
						
			long id = openDatabase().insert("fileinfo", null, fileValues);
			
			notifyTaskAdded(id);
			
			return id;
		}finally{
						
			if(db != null){
				db.endTransaction();
			}
				
			lock.unlock();
			
		}
		
	}
	
	/**
	 * Same lookup as getDatabase: it returns null only when there is no helper, and otherwise the
	 * helper's writable database.
	 */
	public SQLiteDatabase openDatabase(){		
		
		SQLiteDatabase db = null;
		
		if (dbHelper == null)
			return null;
		
		db = dbHelper.getWritableDatabase();
		
		return db;
	}
	
	/**
	 * Returns TransferTask objects for one transfer type, filled only from id, name, destpath,
	 * status and groupid. Rows in status 3 are left out, and the order is whatever SQLite returns,
	 * since no ORDER BY is given.
	 */
	public ArrayList getTasksByType(int type){
		
		ArrayList results = new ArrayList();
				
		Cursor c = openDatabase().query("fileinfo", new String[]{"id", "name", "destpath", "status", "groupid"}, "transfertype=?", new String[]{String.valueOf(type)}, null, null, null);
		
		while(c.moveToNext()){
			int status = c.getInt(c.getColumnIndex("status"));
			long taskid = c.getLong(c.getColumnIndex("id"));
			String destPath = c.getString(c.getColumnIndex("destpath"));
			String name = c.getString(c.getColumnIndex("name"));
			long groupid = c.getLong(c.getColumnIndex("groupid"));
			
			if(status == 3){
				continue;
			}
			
			TransferTask task = new TransferTask(0, null, destPath, null, status, type, 0, taskid, name, groupid);
			
		    results.add(task);
		}
		
		c.close();
		
		return results;
	}
	
	/**
	 * The lists are parallel: entry i of each list describes one file, and listSource sets the
	 * count, so every other list needs at least as many entries. sizes must hold Long values and
	 * listStatus Integer values, or the casts throw. Any exception leaves the transaction
	 * unmarked, which rolls back the group row and all file rows. The returned ids follow input
	 * order, and no listener is told. An empty listSource still creates a group row.
	 */
	public ArrayList addTaskBatch(ArrayList listSource, ArrayList listTarget, int type, ArrayList listStatus, ArrayList names, ArrayList sizes, ArrayList items, String groupPath){
		ArrayList taskIds = new ArrayList();
		SQLiteDatabase db = null;
		
		try{
			
			lock.lock();
			
			db = openDatabase();
						
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
		    values.put("grouppath", groupPath);
		    values.put("type", type);
		    long groupid = openDatabase().insert("filegroup", null, values);
			
		    int size = listSource.size();
		    
		    for(int i = 0; i < size; i++){
		    
		    	ContentValues fileValues = new ContentValues();
		    	fileValues.put("name", (String)names.get(i));
		    	fileValues.put("currentsize", 0);
		    	fileValues.put("totalsize", (Long)sizes.get(i));
		    	fileValues.put("srcpath", (String)listSource.get(i));
		    	fileValues.put("destpath", (String)listTarget.get(i));
		    	fileValues.put("transfertype", type);
		    	fileValues.put("status", (Integer)listStatus.get(i));
		    	fileValues.put("item", TransferDatabase.serialize(items.get(i)));
		    	fileValues.put("groupid", groupid);
		    		    	
		    	taskIds.add(openDatabase().insert("fileinfo", null, fileValues));
		    	
		    }
		    
		    db.setTransactionSuccessful();						    
		    
		    return taskIds;
		}finally{
						
			if(db != null){
				db.endTransaction();
			}
				
			lock.unlock();
			
		}
	}
	
	/**
	 * Moves the group's rows in status 0 or 2 to status 4 through markGroupAborted, whose query
	 * selects those two statuses itself.
	 */
	public void cancelGroup(long groupid){
		
		markGroupAborted(groupid, new long[]{2, 0});
	}
	
	public void updateStatus(long taskid, int status){
		
		updateTaskStatus(taskid, status, true);
		
	}
		
	/**
	 * Sets one row's status and, when isnotify is true, reports the change through onTaskAdded.
	 * Setting status 3 also checks the row's group: once no row in that group has another status,
	 * all the group's fileinfo rows are deleted and onGroupDeleted fires, while the filegroup row
	 * stays. Any exception is printed and rolls the whole change back.
	 */
	public void updateTaskStatus(long id, int status, boolean isnotify){
		
		long groupid = -1;		
				
		SQLiteDatabase db = openDatabase();
		
		try{
			
			lock.lock();
			
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
	    	values.put("status", status);
	    	db.update("fileinfo", values, "id=?", new String[]{String.valueOf(id)});
			
			if(isnotify){
				Logger.info("test upload number updateFileState id = "+id +" ISLoading = " +(status == 3));
				notifyTaskAdded(id);
			}		
			
			Logger.debug("updatefileStatue before finish");
			
			// Example: in a group of two rows, marking the first row 3 leaves a count of 1 and
			// nothing is deleted. Marking the second leaves a count of 0, and both rows are
			// removed.
			if (status == 3){
				Cursor cc = db.query("fileinfo", new String[]{"groupid"}, "id=?", new String[]{String.valueOf(id)}, null, null, null);
				
				if(cc.moveToFirst()){
					groupid = cc.getLong(cc.getColumnIndex("groupid"));
				}
				
				cc.close();
				
				if(groupid != -1){
					Cursor gc = db.query("fileinfo", new String[]{"count(*)"}, "groupid=? and status <>?", new String[]{String.valueOf(groupid), String.valueOf(3)}, null, null, null);
					
					gc.moveToFirst();
					
					int count = gc.getInt(gc.getColumnIndex("count(*)"));
					
					gc.close();
					
					if(count == 0){
						db.execSQL("delete from fileinfo where groupid = " + groupid);
						notifyGroupDeleted(groupid);
					}
						
				}
			}		
			
			db.setTransactionSuccessful();
			
		}catch(Exception e){
			
			e.printStackTrace();
		}finally{
						
			db.endTransaction();
			
			lock.unlock();
			
		}	
	}	
	
	/**
	 * Writes the byte count for one row and fires onProgress before endTransaction commits it.
	 * Exceptions are not caught: the transaction rolls back, the lock is released, and the
	 * exception reaches the caller.
	 */
	public void updateCurrentSize(long taskid, long currentSize){
		
		SQLiteDatabase db = openDatabase();
		
		try{
					
			lock.lock();				
			
			db.beginTransaction();
			
        	ContentValues values = new ContentValues();
        	// Putting id sets it to the value the WHERE clause already matches, so the key stays
        	// the same.
        	values.put("id", taskid);
        	Logger.info("currentsize = " + currentSize);
        	values.put("currentsize", currentSize);
        	
        	db.update("fileinfo", values, "id = ? ", new String[]{String.valueOf(taskid)});
        	
			db.setTransactionSuccessful();	
			
			notifyProgress(taskid, currentSize);
					 
		}finally{
			 
			db.endTransaction();
			
			lock.unlock();
		 }
	}
	
	/**
	 * Stores an error message and type on the filegroup row. No listener is notified.
	 */
	public void updateGroupError(long groupId, String errMessage, int type){
		
		SQLiteDatabase db = openDatabase();
		
		try{
			
			lock.lock();
			
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("errormessage", errMessage);
			values.put("type", type);
			
			db.update("filegroup", values, "id=? ", new String[]{String.valueOf(groupId)});
			
			db.setTransactionSuccessful();	
				
		}catch(Exception e){
			
			e.printStackTrace();
			
		}finally{
						
			db.endTransaction();
			
			lock.unlock();
		}
	}
	
	/**
	 * Sets status 4 on the group's rows in status 0 or 2 and leaves the other rows alone, without
	 * notifying any listener. An error is printed and rolls the update back.
	 */
	public void markGroupAborted(long groupId, long[] statuses){
		
		SQLiteDatabase db = openDatabase();
		
		try{
						
			lock.lock();
			
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("status", 4);
			
			db.update("fileinfo", values, "groupid = ? and (status = 0 or status = 2)", new String[]{String.valueOf(groupId)});
			
			db.setTransactionSuccessful();		
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}finally{
						
			db.endTransaction();
			
			lock.unlock();
		}
	}
	
	public void release(){

	}	
	
	/**
	 * Raw list of TransferListener objects. addListener does not check for duplicates, so a
	 * listener added twice gets each callback twice.
	 */
	private List listeners  = new ArrayList();
	
	public void addListener(TransferListener listener){
		listeners.add(listener);
	}
	
	/**
	 * True when some row has a name equal to no, a srcpath equal to mobile, this transfer type,
	 * and status 0 or 2. The array is used only to carry the row count.
	 */
	public boolean hasUnfinishedTask(String no, int taskType, String mobile){
		
		Cursor cursor = getDatabase().query("fileinfo", new String[] {"id", "name", "srcpath", "destpath", "item", "totalsize", "currentsize", "status", "transfertype", "groupid"}, "name = ? and transfertype = ? and srcpath = ? and status in (? , ? )", new String[]{no, String.valueOf(taskType), mobile, String.valueOf(2), String.valueOf(0)}, null, null, null);		
		
		long[] ids = new long[cursor.getCount()];
		
		logCursor(cursor);
		
		cursor.close();
		
        Logger.debug("query doing Task length= "+ids.length);
		
		return ids.length > 0;		
		
	}
	
	/**
	 * True when the group with this path still has a row of the given type in status 0 or 2.
	 */
	public boolean hasUnfinishedGroup(int taskType, String groupPath){
		// Several filegroup rows can carry the same path, and a matching row under any of them
		// counts.
		Cursor cursor = getDatabase().rawQuery("select fileinfo.id from fileinfo join filegroup on fileinfo.groupid = filegroup.id where filegroup.grouppath = ? and fileinfo.transfertype = ? and fileinfo.status in (0, 2)", new String[]{groupPath, String.valueOf(taskType)});
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}
	
	/**
	 * Returns the ids of every row of this type in the group, whatever their status, in no set
	 * order. The array is empty when no row matches.
	 */
	public long[] getTaskIds(int taskType, long groupid){
		
		Cursor cursor = openDatabase().query("fileinfo", new String[]{"id"}, "transfertype = ? and groupid = ? ", new String[]{String.valueOf(taskType), String.valueOf(groupid)}, null, null, null);
		
		long[] ids = new long[cursor.getCount()];
		
		int i = 0;
		
		while(cursor.moveToNext()){
			ids[i] = cursor.getLong(cursor.getColumnIndex("id"));
			i++;
		}
		
		cursor.close();
		
		return ids;
	}
	
	public SQLiteDatabase getDatabase(){
		
		SQLiteDatabase db = null;
		
		if (dbHelper == null)
			return null;
		
		db = dbHelper.getWritableDatabase();
		
		return db;
	}
	
	/**
	 * Loads one row into a new TransferTask and restores its item. If no row matches, no column is
	 * read and the task keeps whatever its no-argument constructor set.
	 */
	public TransferTask getTask(long taskid){
		
		TransferTask task = new TransferTask();
		
		byte[] blob = null;
		
		Cursor cursor = getDatabase().query("fileinfo", new String[] {"id", "srcpath", "destpath", "item", "totalsize", "currentsize", "status", "transfertype", "groupid"}, "id=?", new String[]{String.valueOf(taskid)}, null, null, null);

		if(cursor.moveToFirst()){
			
			task.id = cursor.getLong(cursor.getColumnIndex("id"));
			
			blob = cursor.getBlob(cursor.getColumnIndex("item"));
			
			task.srcpath = cursor.getString(cursor.getColumnIndex("srcpath"));
			
			task.destpath = cursor.getString(cursor.getColumnIndex("destpath"));
			
			task.item = TransferDatabase.deserialize(blob);
			
			task.currentSize = cursor.getLong(cursor.getColumnIndex("currentsize"));
			
			task.totalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
			
			task.status = cursor.getInt(cursor.getColumnIndex("status"));
				
			task.transferType = cursor.getInt(cursor.getColumnIndex("transfertype"));
			
			task.groupid = cursor.getLong(cursor.getColumnIndex("groupid"));
																							
		}		
		
		cursor.close();		
		
		// For type 2 the name comes from the stored FileItem, which must be non-null or the access
		// throws. For type 1 it is the last segment of srcpath, so "/sdcard/a/b.jpg" gives
		// "b.jpg".
		if (task.transferType == 2){
			task.name = ((FileItem)task.item).name;
		}else if(task.transferType == 1){
			task.name = (new File(task.srcpath)).getName();
		}
		
		return task;
		
	}
	
	/**
	 * Sets the status of every row in the group. When the status is 4 and at least one row
	 * changed, onGroupCompleted fires. An exception rolls the update back with nothing printed.
	 */
	public void updateGroupStatus(long groupId, int status){
		
		SQLiteDatabase db = openDatabase();

		try{
			
			lock.lock();
		
			db.beginTransaction();
		
			ContentValues fileValue = new ContentValues();
			fileValue.put("status", status);
			int i = db.update("fileinfo", fileValue, "groupid = ? ", new String[]{String.valueOf(groupId)});
		
			db.setTransactionSuccessful();
			
			if (status == 4 && i != 0){
				notifyGroupCompleted(groupId);
			}				
		}catch(Exception e){
			
		}finally{
			
			db.endTransaction();
			
			lock.unlock();
		}		
	}
	
	/**
	 * Returns the first status-0 row of the given type, taking groups in groupid order and
	 * skipping groups that already hold 3 rows of that type in status 2. When no row qualifies,
	 * the returned task has id -1. The row's status is not changed here, so the same row comes
	 * back until the caller updates it.
	 */
	public TransferTask getNextTask(long id, int type){
		
		SQLiteDatabase db;
		db = openDatabase();
		
		TransferTask task = new TransferTask();
		
		task.id = -1;
		
		try{
			
			lock.lock();
			
			db.beginTransaction();
			
			Cursor cc = db.query("fileinfo", new String[] {"id", "srcpath", "destpath", "item", "status", "currentsize", "totalsize", "transfertype", "groupid"}, " id=?", new String[]{String.valueOf(id)}, null, null, null);
			
			boolean full = true;
			long lastfullGroupId = -1;
			long currentGroupId = -1;			
			
			// The group of the row with this id is full when it has 3 or more status-2 rows. If no
			// row has this id, currentGroupId stays -1, which no autoincrement group id matches,
			// so full then changes nothing.
			if(cc.moveToFirst()){				
				
				currentGroupId = cc.getLong(cc.getColumnIndex("groupid"));			
				
				Cursor g = db.query("fileinfo", new String[] {"count(*)"}, "groupid=? and status=? and transfertype=?", new String[]{String.valueOf(currentGroupId), String.valueOf(2), String.valueOf(type)}, null, null, null);
				
				g.moveToFirst();
						
				int count = g.getInt(g.getColumnIndex("count(*)"));	
				
				g.close();	
				
				if (count == 3){
					full = true;
				}else if(count < 3){
					full = false;
				}else{
					full = true;
				}		
				
			}
			cc.close();
			
			// Ordering by groupid keeps each group's rows next to each other. That is why
			// remembering only the last full group is enough to avoid recounting it for each of
			// its rows.
			Cursor c = db.query("fileinfo", new String[] {"id", "srcpath", "destpath", "item", "status", "currentsize", "totalsize", "transfertype", "groupid"}, "status=? and transfertype=?", new String[]{String.valueOf(0), String.valueOf(type)}, null, null, "groupid");				
			
			if(c.moveToFirst()){
			
				do{
					long groupid = c.getLong(c.getColumnIndex("groupid"));
					
					if(full && groupid == currentGroupId){
						continue;
					}
					
					if (lastfullGroupId != -1 && groupid == lastfullGroupId){
						continue;
					}
										
					Cursor g = db.query("fileinfo", new String[] {"count(*)"}, "groupid=? and status=? and transfertype=?", new String[]{String.valueOf(groupid), String.valueOf(2), String.valueOf(type)}, null, null, null);
					
					g.moveToFirst();
							
					int count = g.getInt(g.getColumnIndex("count(*)"));	
					
					g.close();					
					
					// Example: if id belongs to group 5, which has 3 status-2 rows, group 5's
					// pending rows are skipped. Group 7, with 1 such row, then supplies its first
					// pending row.
					if(count == 3){
						lastfullGroupId = groupid;			
						continue;
					}
					
					long currentsize = c.getLong(c.getColumnIndex("currentsize"));
					
					int status = c.getInt(c.getColumnIndex("status"));
					
					long totalsize = c.getLong(c.getColumnIndex("totalsize"));
					
					long taskid = c.getLong(c.getColumnIndex("id"));
					
					int transferType = c.getInt(c.getColumnIndex("transfertype"));
					
					task.id = taskid;
					task.transferType = transferType;
					task.srcpath = c.getString(c.getColumnIndex("srcpath"));
					task.destpath = c.getString(c.getColumnIndex("destpath"));
					task.item = TransferDatabase.deserialize(c.getBlob(c.getColumnIndex("item")));
					task.currentSize = currentsize;
					task.totalSize = totalsize;
					task.status = status;
					task.groupid = groupid;
	
					Logger.info("next ID found" 
								+ taskid
								+ "currentGroupId"
								+ groupid
								+ " groupId" 
								+ currentGroupId);
					
				
					break;
				}while(c.moveToNext());
			}
			
			c.close();
		
			db.setTransactionSuccessful();					
			
		}catch(Exception e){
			
			e.printStackTrace();
			
		}finally{			
			
			db.endTransaction();
			lock.unlock();			
			
		}
		
		return task;		
	}
	
	/**
	 * Returns grouppath, type as text and errormessage. An unknown id yields {"", "-1", ""}.
	 */
	public String[] getGroupInfo(long groupId){
	
		Cursor c = openDatabase().query("filegroup", new String[]{"grouppath", "type", "errormessage"}, "id = ? ", new String[]{String.valueOf(groupId)}, null, null, null);
	
		String path = "";
		int type = -1;
		String error = "";
	
		if(c.moveToFirst()){
			path = c.getString(c.getColumnIndex("grouppath"));
			type = c.getInt(c.getColumnIndex("type"));
			error = c.getString(c.getColumnIndex("errormessage"));
		}
	
		c.close();
	
		return new String[]{path, String.valueOf(type), error};
	}
	
	/**
	 * The delete methods take no lock and notify no listener. deleteAllTasks leaves the filegroup
	 * rows in place.
	 */
	public void deleteAllTasks(){
		openDatabase().execSQL("delete from fileinfo");
	}
	
	public void deleteTask(long id){
		openDatabase().execSQL("delete from fileinfo where id = " + id);
	}
	
	public void deleteAllGroups(){
		openDatabase().execSQL("delete from filegroup");
	}
	
	/**
	 * Removes the group's file rows but keeps its filegroup row.
	 */
	public void deleteGroupTasks(long groupId){
		openDatabase().execSQL("delete from fileinfo where groupid = " + groupId);
	}
	
}
