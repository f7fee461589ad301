/*
 * Stores and reads account records in the SQLite table account_info through a helper-provided
 * writable database, converting between AccountInfo objects and rows. Usernames and passwords are
 * kept in the table wrapped as the marker OTG{{, then the output of CBCCryptoServices.encrypt,
 * then }}. Every read passes through parseAccountInfo and decodeCredentials, which unwrap these
 * values and rewrite any row still holding plain text in wrapped form. Each operation that touches
 * the table opens the shared db field on demand, runs one query, update, insert or delete, and
 * closes the connection in a finally block, so no connection stays open between calls. Database
 * failures are logged and turned into null, zero, false or an empty list rather than thrown.
 */
package com.obmemex.bizproductivitytool.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obmemex.bizproductivitytool.model.BizDbHelper;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;
import com.obmemex.bizproductivitytool.util.CBCCryptoServices;
import com.obmemex.bizproductivitytool.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AccountInfoDao {

    /**
     * Created once in the constructor. Each time openDatabase finds db missing or closed, it asks
     * this helper for a writable database.
     */
    protected BizDbHelper dbHelper = null;
    /**
     * Shared by every method. openDatabase sets it and closeDatabase closes it at the end of each
     * operation, so between calls it is either null (before first use) or closed.
     */
    protected SQLiteDatabase db = null;
    protected Context context;

    public AccountInfoDao(Context context) {
    	this.context = context;
        this.dbHelper = new BizDbHelper(this.context);
        
    }

    /**
     * Does nothing when db was never opened or is already closed, so every finally block can call
     * it unconditionally.
     */
    public void closeDatabase() {
        if (this.db != null && this.db.isOpen())
            this.db.close();
    }

    /**
     * Reopens only when needed. If db is null or closed, it fetches a fresh writable database from
     * dbHelper; otherwise it reuses the current one.
     */
    public void openDatabase() {
        if (this.db == null || !this.db.isOpen()) {
            this.db = this.dbHelper.getWritableDatabase();
        }
    }

    /**
     * Columns requested by every query. parseAccountInfo looks each one up by name with
     * getColumnIndexOrThrow, so their order does not matter, but each name must exist in
     * account_info or parsing throws.
     */
    protected String[] columns = { "account_id",
            "cloud_type",
            "username",
            "password",
            "user_id",
            "is_default" };


    /**
     * Writes the password column of one row and returns the number of rows changed. It returns 0
     * for an id of 0 or below, for a missing row, or when the update throws. newPassword must be
     * non-null, because startsWith is called on it before any check.
     */
    public int updatePassword(long accountId, String newPassword) {

        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAccountPassword, starts, accountId=" + accountId);

        int numberRow = 0;
        if (accountId > 0) {
            ContentValues values = new ContentValues();
            // Both ends are checked, so a value such as OTG{{abc that lacks the closing }} counts
            // as plain and gets wrapped again. Only a value that already has both ends is stored
            // unchanged.
            if (!newPassword.startsWith("OTG{{") || !newPassword.endsWith("}}")) {
                newPassword = "OTG{{" + CBCCryptoServices.encrypt(newPassword) + "}}";
            }
            Logger.logDebugWithTag("BizProductivityTools", "password : ***");
            values.put("password",newPassword);
            try {
                openDatabase();
                numberRow = this.db.update("account_info",
                        values,
                        "account_id=?",
                        new String[] { String.valueOf(accountId) });
                Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAccountPassword, updated number of row=" + numberRow);
            } catch (Exception e) {
                Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAccountPassword, exception=" + e.toString());
            } finally {
                closeDatabase();
            }
        } else {
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAccountPassword, fail: acc id is " + accountId);
        }

        Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAccountPassword, no of row=" + numberRow);
        return numberRow;
    }
    
    /**
     * Rewrites every column of the row whose account_id matches, building the values with
     * toContentValues. As a result the username and password are wrapped afresh and is_default
     * becomes 1 or 0. An id of 0 or below leaves the table untouched, and the method returns 0.
     */
    public int updateAccountInfo(AccountInfo accountInfo) {

        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, update, starts");

        int numberRow = 0;
        if (accountInfo.getAccountId() > 0) {
             // Built before the try, so anything thrown by toContentValues or
             // CBCCryptoServices.encrypt reaches the caller instead of being logged.
             ContentValues protectedContentValues = toContentValues(accountInfo); 
            try {
                openDatabase();
                // The values include account_id, which equals the id in the WHERE clause, so the
                // key column is rewritten to the same value.
                numberRow = this.db.update("account_info",
                		protectedContentValues,
                        "account_id=?",
                        new String[] { String.valueOf(accountInfo.getAccountId()) });
                Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, update, updated number of row=" + numberRow);
            } catch (Exception e) {
                Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, update, exception=" + e.toString());
            } finally {
                closeDatabase();
            }
        } else {
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, update, fail: acc id is " + accountInfo.getAccountId());
        }

        Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, update, no of row=" + numberRow);
        return numberRow;
    }
    
    /**
     * Parse the current cursor row into an AccountInfo
     * 
     * @param cursor
     * @return AccountInfo
     */
    protected AccountInfo parseAccountInfo(Cursor cursor) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, parseAccountInfo, started");
        AccountInfo accountInfo = new AccountInfo();

        // Read first because decodeCredentials needs the id to write a rewrapped row back to the
        // table.
        long accountId = cursor.getLong(cursor.getColumnIndexOrThrow("account_id"));
        accountInfo.setAccountId(accountId);
        accountInfo.setCloudType(cursor.getString(cursor.getColumnIndexOrThrow("cloud_type")));
               
        String username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
        String password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
        Logger.logDebugWithTag("BizProductivityTools", "Before en/decode : username[" + username + "],password[***]");
        // Returns plain values keyed by username and password. As a side effect it may update this
        // same row, and that update closes the shared db before returning.
        Map decrytedCredientials = decodeCredentials(accountId, username, password);
        String decryptedUsername = (String) decrytedCredientials.get("username");
        String decryptedPassword = (String) decrytedCredientials.get("password");
        Logger.logDebugWithTag("BizProductivityTools", "after en/decode : username[" + decryptedUsername + "],password[***] ");
        accountInfo.setUsername(decryptedUsername);
        accountInfo.setPassword(decryptedPassword);
        
        accountInfo.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("user_id")));

        // Only exactly 1 counts as default. Example: a stored 0 or 2 both give false.
        int isDefault = cursor.getInt(cursor.getColumnIndexOrThrow("is_default"));
        if (isDefault == 1)
            accountInfo.setDefault(true);
        else
            accountInfo.setDefault(false);

        Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, parseAccountInfo, accountInfo=" + accountInfo);
        return accountInfo;
    }

    /**
     * Find a account by account-id
     * 
     * @param id
     * @return AccountInfo
     * 
     */
    public AccountInfo findById(Long id) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, find, starts");

        AccountInfo accountInfo = null;
        try {
            openDatabase();
            // A null, zero or negative id skips the query and leaves the result null. The database
            // is still opened, then closed in the finally block.
            if (id != null && id > 0) {
                Cursor cursor = this.db.query("account_info",
                        columns,
                        "account_id=?",
                        new String[] { id.toString() },
                        null,
                        null,
                        null);
                if (cursor != null) {
                    // The row count is not checked here. With no matching row the cursor stays
                    // before the first row, the first getLong inside parseAccountInfo throws, and
                    // the catch below turns that into null.
                    cursor.moveToFirst();
                    try {
                        accountInfo = parseAccountInfo(cursor);
                    } catch (Exception e) {
                        Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, find, exception=" + e.toString());
                        accountInfo = null;
                    }
                }
                cursor.close();
            } else {
                Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, find, key is null");
            }
        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, find, exception=" + e.toString());
        } finally {
            closeDatabase();
        }

        return accountInfo;
    }

    /**
     * Find a account by account name and cloud type
     * 
     * @param userName
     * @param cloudType
     * @return AccountInfo
     */
    public AccountInfo findByUsername(String userName, String cloudType) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByUsername, started, username=" + userName + ",cloudType=" + cloudType);

        AccountInfo accountInfo = null;
        try {
            openDatabase();
            
            // A null or empty name skips the query, and the method returns null.
            if (userName != null && userName.length() > 0) {
                
                // The username column holds wrapped values, so a plain name is wrapped before
                // matching. The WHERE clause is an exact string comparison, so a row is found only
                // when the wrapped form equals what was stored.
                if (!userName.startsWith("OTG{{") || !userName.endsWith("}}")) {
                    userName = "OTG{{" + CBCCryptoServices.encrypt(userName) + "}}";
                }
                Logger.logDebugWithTag("BizProductivityTools", "username : " + userName );
                Cursor cursor = this.db.query("account_info",
                        columns,
                        "username=? AND cloud_type=?",
                        new String[] { userName,cloudType },
                        null,
                        null,
                        null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        // When several rows share the name and cloud type, only the first returned
                        // row is parsed.
                        cursor.moveToFirst();
                        try {
                            accountInfo = parseAccountInfo(cursor);
                            if(accountInfo == null){
                            	Logger.logDebugWithTag("BizProductivityTools","accountInfo is null");
                            } else {
                            	Logger.logDebugWithTag("BizProductivityTools","accountInfo not null");
                            }
                        } catch (Exception e) {
                            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccIDAndName, fail to find accountInfo exception=" + e.toString());
                        }

                    }
                    cursor.close();
                }
            } else {
                Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccIDAndName, incorrect input username=" + userName);
            }
        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccIDAndName, exception=" + e.toString());
        } finally {
            closeDatabase();
        }

        Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccIDAndName, accountInfo=" + accountInfo);
        return accountInfo;
    }

    /**
     * Find accounts by cloud type
     * 
     * @param cloudType
     * @return ArrayList
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ArrayList findByType(String cloudType) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByType, starts");

        ArrayList accountInfoList = new ArrayList();
        try {
            openDatabase();
            // Rows come back in ascending account_id order. Each row is decoded, so listing by
            // type can also rewrite plain-text rows.
            Cursor cursor = this.db.query("account_info",
                    columns,
                    "cloud_type=?",
                    new String[] { cloudType },
                    null,
                    null,
                    "account_id ASC");
            // On an empty result moveToFirst fails and isAfterLast is already true, so the loop
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByType, count=" + cursor.getCount());
            while (!cursor.isAfterLast()) {
                // A row that fails to parse is logged and skipped. The list can therefore be
                // shorter than the count logged above.
                try {
                    accountInfoList.add(parseAccountInfo(cursor));
                } catch (Exception e) {
                    Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByType, fail to add accountInfo exception=" + e.toString());
                }
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByType, exception=" + e.toString());
        } finally {
            closeDatabase();
        }
        return accountInfoList;
    }

    /**
     * Unwraps each credential that carries the OTG{{ ... }} marker and returns plain text under
     * the keys username and password; a null input stays null. A non-empty plain value is returned
     * unchanged but also wrapped for storage, and if either value was plain, both columns of the
     * row are rewritten. Example: username OTG{{u}} and password pw return the decrypted u and pw,
     * then store OTG{{u}} with the newly wrapped pw.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    protected Map decodeCredentials(long accountId,
            String username,
            String password) {

        // Set when either value needed wrapping. It decides whether the row is written back.
        boolean updateRequired = false;
        Map returnup = new HashMap();

        //Decrypt account name if required
        if (username != null) {
            if (username.startsWith("OTG{{") && username.endsWith("}}")) {
                //Decoding account name;
                returnup.put("username", decrypt(username));
            } else {
                //Stored in plain text: return it as is and store it encrypted
                returnup.put("username", username);
                // Only the local copy is replaced. The map keeps the plain name that goes back to
                // the caller.
                username = "OTG{{" + CBCCryptoServices.encrypt(username) + "}}";
                updateRequired = true;
            }
        } else {
            returnup.put("username", null);
        }

        //Decrypt password if required
        if (password != null) {
            if (password.startsWith("OTG{{") && password.endsWith("}}")) {
                //Decoding password;
                returnup.put("password", decrypt(password));
            } else {
                // An empty password is returned as is and never wrapped, so on its own it does not
                // trigger a write-back.
                if (!password.equals("")) {
                    //Stored in plain text: return it as is and store it encrypted
                    returnup.put("password", password);
                    password = "OTG{{" + CBCCryptoServices.encrypt(password) + "}}";
                    updateRequired = true;
                } else
                    returnup.put("password", password);
            }
        } else {
            returnup.put("password", null);
        }

        // Writes the values as they now stand, so a field that was already wrapped is written back
        // unchanged. updateUserNamePassword opens the shared db and closes it in its finally block
        // before returning here.
        if (updateRequired)
            updateUserNamePassword(accountId, username, password);

        return returnup;
    }
    
    /**
     * Strips the five-character OTG{{ prefix, cuts at the first }}, and hands the inner text to
     * CBCCryptoServices.decrypt. Example: OTG{{abc}} gives substring(5, 8), which is abc. The only
     * call in this class checks both ends of the marker first, so indexOf finds }} there.
     */
    protected String decrypt(String str) {
        str = str.substring(5, str.indexOf("}}"));
        return CBCCryptoServices.decrypt(str);
    }

    /**
     * change the acc default flag to on
     * 
     * @param accountId
     */
    public void changeDefaultAccountOn(long accountId) {
        // Sets is_default to 1 on the given row without clearing it on other rows.
        // changeDefaultAccountOff clears every flagged row, and findDefault takes the first
        // flagged row it gets back. Unlike the id-based updates, there is no check for an id of 0
        // or below.
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, changeDefaultAccountOn, starts, accountId=" + accountId);
        try {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("is_default", String.valueOf(1));

            int numberRow = 0;
            numberRow = this.db.update("account_info",
                    values,
                    "account_id=?",
                    new String[] { String.valueOf(accountId) });
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, changeDefaultAccountOn, updated number of row=" + numberRow);

        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, changeDefaultAccountOn, exception=" + e.toString());
        } finally {
            closeDatabase();
        }
    }

    /**
     * Writes username and password exactly as given, with no wrapping. A value passed in plain
     * form is treated as plain on the next read and rewrapped at that point. Returns the number of
     * rows changed, or 0 for an id of 0 or below.
     */
    protected int updateUserNamePassword(long accountId,
            String newUserName,
            String newPassword) {

        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateUserNamePassword, starts, accountId=" + accountId + ";usrname=" + newUserName + ";password=***");

        int numberRow = 0;
        if (accountId > 0) {
            ContentValues values = new ContentValues();
            values.put("username", newUserName);
            values.put("password", newPassword);
            try {
                openDatabase();
                numberRow = this.db.update("account_info",
                        values,
                        "account_id=?",
                        new String[] { String.valueOf(accountId) });
                Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateUserNamePassword, updated number of row=" + numberRow);

            } catch (Exception e) {
                Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateUserNamePassword, exception=" + e.toString());
            } finally {
                closeDatabase();
            }
        } else {
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateUserNamePassword, fail: acc id is " + accountId);
        }

        Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateUserNamePassword, no of row=" + numberRow);
        return numberRow;
    }

    /**
     * Insert an account and return its row id (0 if an exception occurs)
     * 
     * @param account
     * @return long
     */
    public long addReturnId(AccountInfo account) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, addReturnID, started");
        // Wraps username and password and turns isDefault into 1 or 0. This call sits before the
        // try, so anything it throws reaches the caller.
        ContentValues contentValues = toContentValues(account);

        // Stays 0 only when insert throws. SQLiteDatabase.insert itself returns -1 when a row
        // cannot be inserted, so a failure shows up as either 0 or -1.
        long returnValue = 0;
        // for inserting
        contentValues.remove("account_id");
        
        // account_id was removed above so SQLite assigns the row id, which insert returns.
        try {
            openDatabase();
            returnValue = this.db.insert("account_info", null, contentValues);
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, addReturnID, added AccountInfo with accID=" + returnValue);

        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, addReturnID, exception=" + e.toString());
        } finally {
            closeDatabase();
        }

        return returnValue;
    }

    

    /**
     * Find a account by password
     * 
     * @param password
     * @return AccountInfo
     */
    public AccountInfo findByPassword(String password) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByPassword, starts");

        AccountInfo accountInfo = null;
        try {
            // Wrapping happens inside the try, so a null password throws here. The exception is
            // logged, the database is closed, and null is returned.
            if (!password.startsWith("OTG{{") || !password.endsWith("}}")) {
                password = "OTG{{" + CBCCryptoServices.encrypt(password) + "}}";
            }
            Logger.logDebugWithTag("BizProductivityTools", "password : ***");
            openDatabase();
            Cursor cursor;
            cursor = this.db.query("account_info",
                    columns,
                    "password=?",
                    new String[] { password },
                    null,
                    null,
                    null);
            // Only the first matching row is parsed when several accounts hold the same stored
            // password string.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByPassword, count=" + cursor.getCount());
                try {
                    accountInfo = parseAccountInfo(cursor);
                } catch (Exception e) {
                    Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByPassword, fail to add accountInfo exception=" + e.toString());
                    accountInfo = null;
                }
            }
            cursor.close();

        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByPassword, exception=" + e.toString());
        } finally {
            closeDatabase();
        }

        return accountInfo;
    }

    /**
     * Remove a account by ID
     * 
     * @param accountId
     * @return boolean
     */
    public boolean removeById(long accountId) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, removeById, starts, accountId=" + accountId);

        boolean isSucceed = false;
        int returnValue = 0;
        // Ids of 0 or below are rejected before the database is opened.
        if (accountId > 0) {

            try {
                openDatabase();
                returnValue = this.db.delete("account_info",
                        "account_id=?",
                        new String[] { String.valueOf(accountId) });
                Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, removeById, removed number of row=" + returnValue);
            } catch (Exception e) {
                Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, removeById, exception=" + e.toString());
            } finally {
                closeDatabase();
            }
        } else {
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, removeById, fail: acc id is " + accountId);
        }

        // True only when delete reported at least one removed row. A missing row and an exception
        // both give false.
        if (returnValue != 0)
            isSucceed = true;

        return isSucceed;
    }

    protected ContentValues toContentValues(AccountInfo account) {
        // Maps every field to its column, including account_id, which addReturnId removes before
        // inserting. Username and password are wrapped here without checking for the marker,
        // unlike in updatePassword.
        ContentValues values = new ContentValues();
        values.put("account_id", account.getAccountId());
        values.put("cloud_type", account.getCloudType());
       		
        
        String username = account.getUsername();
        String password = account.getPassword();
        String newUsernamme = "OTG{{" + CBCCryptoServices.encrypt(username) + "}}";
        String newPassword = "OTG{{" + CBCCryptoServices.encrypt(password) + "}}";
        Logger.logDebugWithTag("BizProductivityTools", "encrypt : username[" + newUsernamme + "],password[***]");

        values.put("username", newUsernamme);
        values.put("password", newPassword);

        values.put("user_id", account.getUserId());

        // Written as the string 1 or 0, to match parseAccountInfo, which reads 1 as true.
        if (account.isDefault())
            values.put("is_default", "1");
        else
            values.put("is_default", "0");

        return values;
    }

    public AccountInfo findByAccountId(long accountId) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccountId, started, accountId=" + accountId);

        // Unlike findById, this checks the row count before parsing, so a missing id gives null
        // without going through a parse exception. It also accepts any id value, including 0 or a
        // negative id.
        AccountInfo accountInfo = null;
        try {
            openDatabase();
            Cursor cursor = this.db.query("account_info",
                    columns,
                    "account_id=? ",
                    new String[] {
                            String.valueOf(accountId) },
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    try {
                        accountInfo = parseAccountInfo(cursor);
                    } catch (Exception e) {
                        Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccIDAndName, fail to find accountInfo exception=" + e.toString());
                    }

                }
                cursor.close();
            }

        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccountId, exception=" + e.toString());
        } finally {
            closeDatabase();
        }

        Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccountId, accountInfo=" + accountInfo);
        return accountInfo;
    }

    public AccountInfo findByUserId(String userId) {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByUserId, started, userId=" + userId);

        // Matches user_id exactly as given, with no wrapping, because that column is stored plain.
        // When several rows match, the first returned row is used.
        AccountInfo accountInfo = null;
        try {
            openDatabase();
            Cursor cursor = this.db.query("account_info",
                    columns,
                    "user_id=? ",
                    new String[] {
                            userId },
                    null,
                    null,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    try {
                        accountInfo = parseAccountInfo(cursor);
                    } catch (Exception e) {
                        Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, userId, fail to find accountInfo exception=" + e.toString());
                    }

                }
                cursor.close();
            }

        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccountId, exception=" + e.toString());
        } finally {
            closeDatabase();
        }

        Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findByAccountId, accountInfo=" + accountInfo);
        return accountInfo;
    }

    /**
     * List all account
     * 
     * @return ArrayList
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ArrayList listAll() {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, list, starts");

        ArrayList accountInfoList = new ArrayList();
        try {
            openDatabase();
            // No WHERE clause, so every row is returned in ascending account_id order. Each row
            // goes through decodeCredentials, so listing can also rewrite plain-text rows.
            Cursor cursor = this.db.query("account_info",
                    columns,
                    null,
                    null,
                    null,
                    null,
                    "account_id ASC");
            cursor.moveToFirst();
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, list, count=" + cursor.getCount());
            while (!cursor.isAfterLast()) {
                try {
                    // A row that fails to parse is skipped rather than added as null.
                    accountInfoList.add(parseAccountInfo(cursor));
                } catch (Exception e) {
                    Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, list, fail to add accountInfo exception=" + e.toString());
                }
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, list, exception=" + e.toString());
        } finally {
            closeDatabase();
        }
        return accountInfoList;
    }

    /**
     * Sets the password column of every row to one value and returns the number of rows changed.
     * Null and the empty string are stored as given; any other value is wrapped unless it already
     * carries the OTG{{ ... }} marker.
     */
    public int updateAllPassword(String newPassword) {

        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAllAccountPassword, starts");

        int numberRow = 0;

        Logger.logDebugWithTag("BizProductivityTools", "password : ***");
        ContentValues values = new ContentValues();
        // Example: pw becomes OTG{{ plus encrypt(pw) plus }}, OTG{{x}} stays as is, and an empty
        // string stays empty, which decodeCredentials later returns unchanged without a
        // write-back.
        if (!(newPassword == null || newPassword.equals("")) && (!newPassword.startsWith("OTG{{") || !newPassword.endsWith("}}"))) {
            newPassword = "OTG{{" + CBCCryptoServices.encrypt(newPassword) + "}}";
        }
        values.put("password", newPassword);
        try {
            openDatabase();
            // A null selection and null arguments make the update apply to every row in the table.
            numberRow = this.db.update("account_info",
                    values,
                    null,
                    null);
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAllAccountPassword, updated number of row=" + numberRow);
        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAllAccountPassword, exception=" + e.toString());
        } finally {
            closeDatabase();
        }
        Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, updateAllAccountPassword, no of row=" + numberRow);
        return numberRow;
    }

    public AccountInfo findDefault() {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findDefault, starts");

        AccountInfo accountInfo = null;
        try {
            openDatabase();
            // The filter uses a literal 1 with no bind arguments. If more than one row is flagged,
            // the first row SQLite returns is the one parsed.
            Cursor cursor = this.db.query("account_info",
                    columns,
                    "is_default=1",
                    null,
                    null,
                    null,
                    null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findDefault, count=" + cursor.getCount());
                try {
                    accountInfo = parseAccountInfo(cursor);
                } catch (Exception e) {
                    Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findDefault, fail to add accountInfo exception=" + e.toString());
                    accountInfo = null;
                }
            }
            cursor.close();
        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, findDefault, exception=" + e.toString());
        } finally {
            closeDatabase();
        }

        return accountInfo;
    }

    /**
     * change the account default flag to off
     * 
     */
    public void changeDefaultAccountOff() {
        Logger.logWarningWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, changeDefaultAccountOff, starts");
        try {
            openDatabase();

            ContentValues values = new ContentValues();
            values.put("is_default", String.valueOf(0));

            int numberRow = 0;
            // Clears every flagged row rather than a single id. Afterwards no account is default
            // until changeDefaultAccountOn runs.
            numberRow = this.db.update("account_info",
                    values,
                    "is_default=1",
                    null);
            Logger.logDebugWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, changeDefaultAccountOff, updated number of row=" + numberRow);

        } catch (Exception e) {
            Logger.logInfoWithTag("BizProductivityTools", "AccountInfoDbDAOImpl, changeDefaultAccountOff, exception=" + e.toString());
        } finally {
            closeDatabase();
        }
    }

}
