/*
 * Stores and reads database rows of function "PDF" through a FileInfoDao and turns them into list
 * rows for display. Several methods take the owner id from getAccountUserId on each call, so the
 * stored account is read again every time instead of being cached. The ...ForAccount and
 * ...AccUserId variants take the owner id from the caller, and the id-based methods pass no owner
 * at all. The two list builders map each row to a PhotoRowItem2 with a date subtitle and a
 * thumbnail loaded from one of two folders, chosen by the row's owner id. renameFileIfExistence
 * calls checkFileExistence repeatedly to find an unused name before a save.
 */
package com.obmemex.bizproductivitytool.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem2;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.util.ArrayList;
import java.util.Date;

public class PdfRowItemListService
{
    /**
     * Used both to read the account preferences and to load thumbnails.
     */
    protected Context context;
    /**
     * Created once in the constructor and shared by every method; all database work goes through
     * it.
     */
    protected FileInfoDao fileInfoDao;

    public PdfRowItemListService(Context context)
    {
        this.context = context;
        this.fileInfoDao = new FileInfoDao(this.context);
    }

    /**
     * Inserts a row for the current owner with function "PDF", the given name and status, and the
     * current time as its date, and returns the id that addFileInfo reports. Nothing here checks
     * for an existing row, so call renameFileIfExistence first if the name must be unique.
     */
    public long savePdfFile(String fileName, int status)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, saveNewPdfInDB, started, fileName = " + fileName);

        String user_id = this.getAccountUserId();
        Date date = new Date();
        FileInfo dbFile = new FileInfo(user_id, "PDF", fileName, status, date);
        long fileId = this.fileInfoDao.addFileInfo(dbFile);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, saveNewPdfInDB, added FileID = " + fileId);

        return fileId;
    }

    /**
     * Same insert as savePdfFile, but the owner id comes from the caller instead of the stored
     * account, so rows can be written for an owner other than the current one.
     */
    public long savePdfFileForAccount(String fileName, String user_id, int status)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, saveNewPdfInDB, started, fileName = " + fileName);

        Date date = new Date();
        FileInfo dbFile = new FileInfo(user_id, "PDF", fileName, status, date);
        long fileId = this.fileInfoDao.addFileInfo(dbFile);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, saveNewPdfInDB, added FileID = " + fileId);

        return fileId;
    }

    /**
     * Looks up by the exact name under the owner given by the caller, not the current account.
     */
    public FileInfo findPdfFileInfoForAccount(String fileName, String user_id)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByName, starts, fileName=" + fileName);

        FileInfo fileInfo = this.fileInfoDao.findByAccountIdAndFunctionAndName(user_id, "PDF", fileName);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByName, found fileInfo = " + fileInfo);

        return fileInfo;
    }

    public String getAccountUserId()
    {
        // The result is "0" whenever no "account" entry is stored in the "com.alrarex.cloudstorage"
        // preferences. New rows then get owner "0", and that owner selects the default thumbnail
        // folder. Mode 0 is Context.MODE_PRIVATE.
        String account_id = "0";

        SharedPreferences settings = this.context.getSharedPreferences("com.alrarex.cloudstorage", 0);
        String account = settings.getString("account", null);
        // Only the presence of the "account" entry is checked; its value is not used, and the id
        // itself comes from CloudUtil.getAccountId.
        if (account != null) {
            account_id = CloudUtil.getAccountId(this.context);
        }
        else {
            account_id = "0";
        }

        return account_id;
    }
    /**
     * Like getPdfBatchList, but only rows that match the filter through the DAO's LIKE lookup are
     * returned; the owner is still the current account. A null filter throws NullPointerException
     * at the escape step.
     */
    public ArrayList searchPdfBatchList(String filter)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, getPdfBatchList, started");
        ArrayList mPdfBatchList = new ArrayList();

        // Each underscore gets a backslash in front, so "scan_1" becomes "scan\_1"; in an SQL LIKE
        // pattern a bare underscore matches any single character.
        String filterStr = filter.replaceAll("_","\\\\_");

        String accountUserId = this.getAccountUserId();
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, getPdfBatchList, find user ID = " + accountUserId);
        ArrayList<FileInfo> pdfFileInfoArray = this.fileInfoDao.findByAccountIdAndFunctionLikeFileName(accountUserId ,"PDF", filterStr);

        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, getPdfBatchList, pdf group size = " + pdfFileInfoArray.size());
        // Both base folders are built once before the loop, and each row then picks one of them.
        String thumbnailTypePath = StorageUtil.buildTypePath(222);
        String thumbnailDefaultPath = StorageUtil.buildDefaultPath(222);

        for (FileInfo fileInfo: pdfFileInfoArray) {

            Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, getPdfBatchList, fileInfo = " + fileInfo);
            String fileOwnerId = fileInfo.getUserId(); //get the correct owner id for this file
            String pdfThumbnailPath;
            // Rows owned by "0", the owner used when no account is stored, take their thumbnail
            // from the default folder; any other owner uses the type folder. For a row named
            // "report.pdf" owned by "0", the path is the default folder followed by the name
            // without its extension and ".jpg".
            if(!fileOwnerId.equals("0")) {
                pdfThumbnailPath = thumbnailTypePath + StorageUtil.getFileNameWithoutExtension(fileInfo.getFileName()) + ".jpg";
            }
            else {
                pdfThumbnailPath = thumbnailDefaultPath + StorageUtil.getFileNameWithoutExtension(fileInfo.getFileName()) + ".jpg";
            }

            // The subtitle is the row's last modify time formatted by DateUtil, and the row item
            // also carries the owner id read above.
            String subTitle = DateUtil.formatDate(fileInfo.getLastModifyTime());
            // One thumbnail file is read per row, so the cost grows with the number of matching
            // rows.
            Bitmap thumbnailBitmap = BitmapUtil.loadFilteredThumbnail(pdfThumbnailPath, this.context);
            PhotoRowItem2 rowItem = new PhotoRowItem2(fileInfo.getFileId(), thumbnailBitmap, fileInfo.getFileName(), subTitle, fileInfo.getStatus(), fileOwnerId);
            mPdfBatchList.add(rowItem);
        }
        return mPdfBatchList;
    }

    /**
     * Changes only the status of the row with this id; owner and modify time stay as they are. The
     * count of updated rows is logged but not returned, so a caller cannot tell whether any row
     * matched.
     */
    public void updateStatus(long fileId, int status)
    {

        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, updateStatusInDB, starts, fileId=" + fileId);
        int updateRow = this.fileInfoDao.updateStatus(fileId, status);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, updateStatusInDB, row=" + updateRow);
    }

    /**
     * Besides the status and modify time, this also sets the row's owner to the current account,
     * so a row saved under "0" moves to the signed-in owner when an account is stored.
     */
    public void updateStatusAndModifyTime(long fileId, int status, Date date)
    {

        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, updateStatusAndAccountIDAndLastModifyTimeInDB, starts, fileId=" + fileId);

        String accountUserId = this.getAccountUserId();
        int updateRow = this.fileInfoDao.updateStatusAndAccUserIdLastModifyTime(fileId, accountUserId, status, date);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, updateStatusAndAccountIDAndLastModifyTimeInDB, row=" + updateRow);
    }

    /**
     * Deletes only the database row and returns removeById's result; no PDF or thumbnail file is
     * touched here.
     */
    public boolean deletePdf(long fileId)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, deletePdfInDB, started, fileId = " + fileId);

        boolean result = this.fileInfoDao.removeById(fileId);
        return result;
    }

    /**
     * Lookup by primary id alone; no owner or function filter is passed.
     */
    public FileInfo findPdfFileInfoByFileId(long fileId)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByFileId, starts, fileName=" + fileId);

        FileInfo fileInfo = this.fileInfoDao.findById(new Long(fileId));
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByName, found fileInfo = " + fileInfo);


        return fileInfo;
    }

    /**
     * Same lookup as findPdfFileInfoForAccount, with the owner id supplied by the caller.
     */
    public FileInfo findPdfFileInfoByNameAndAccUserId(String fileName, String accountUserId)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByNameAndAccUserID, starts, fileName=" + fileName);

        FileInfo fileInfo = this.fileInfoDao.findByAccountIdAndFunctionAndName(accountUserId ,"PDF", fileName);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByNameAndAccUserID, found fileInfo = " + fileInfo);

        return fileInfo;
    }

    /**
     * Lists every "PDF" row of the current owner as PhotoRowItem2 objects, in the order the DAO
     * returns them, with the same thumbnail and subtitle rules as searchPdfBatchList.
     */
    public ArrayList getPdfBatchList()
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, getPdfBatchList, started");
        ArrayList mPdfBatchList = new ArrayList();

        String accountUserId = this.getAccountUserId();
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, getPdfBatchList, find accountUserId  = " + accountUserId);
        ArrayList<FileInfo> pdfFileInfoArray = this.fileInfoDao.findByAccountIdAndFunction(accountUserId ,"PDF");

        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, getPdfBatchList, pdf group size = " + pdfFileInfoArray.size());
        String thumbnailTypePath = StorageUtil.buildTypePath(222);
        String thumbnailDefaultPath = StorageUtil.buildDefaultPath(222);

        for (FileInfo fileInfo: pdfFileInfoArray) {

            Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, getPdfBatchList, fileInfo = " + fileInfo);

            String fileOwnerId = fileInfo.getUserId(); //get the correct owner id for this file

            String pdfThumbnailPath;
            // Same owner rule as in searchPdfBatchList: owner "0" reads from the default folder.
            if(!fileOwnerId.equals("0")) {
                pdfThumbnailPath = thumbnailTypePath + StorageUtil.getFileNameWithoutExtension(fileInfo.getFileName()) + ".jpg";
            }
            else {
                pdfThumbnailPath = thumbnailDefaultPath + StorageUtil.getFileNameWithoutExtension(fileInfo.getFileName()) + ".jpg";
            }

            String subTitle = DateUtil.formatDate(fileInfo.getLastModifyTime());
            Bitmap thumbnailBitmap = BitmapUtil.loadFilteredThumbnail(pdfThumbnailPath, this.context);
            PhotoRowItem2 rowItem = new PhotoRowItem2(fileInfo.getFileId(), thumbnailBitmap, fileInfo.getFileName(), subTitle, fileInfo.getStatus(), fileOwnerId);
            mPdfBatchList.add(rowItem);
        }
        return mPdfBatchList;
    }

    /**
     * Sets the status and reassigns the row to the current owner but, unlike
     * updateStatusAndModifyTime, leaves the modify time unchanged.
     */
    public void updateStatusAndAccountId(long fileId, int status)
    {

        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, updateStatusAndAccountIdInDB, starts, fileId=" + fileId);


        String accountUserId = getAccountUserId();
        int updateRow = this.fileInfoDao.updateStatusAndAccUserId(fileId, status, accountUserId);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, updateStatusAndAccountIdInDB, row=" + updateRow);



    }

    /**
     * function to check the existence of file in DB table with the file name
     */
    public boolean checkFileExistence(String fileName)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, checkFileExistenceInDB, started, fileName = " + fileName);

        String user_id = this.getAccountUserId();

        // The lookup is given the current owner id, "PDF" and the exact name, and the method
        // reports true for any non-null result.
        FileInfo fileInfo = this.fileInfoDao.findByAccountIdOrDefaultAndFunctionAndName(user_id ,"PDF", fileName);

        return fileInfo != null ? true : false;
    }

    /**
     * Returns the name unchanged when it is free; otherwise it tries "name(1).ext", "name(2).ext"
     * and so on until checkFileExistence reports a free one. For example, if "a.pdf" and
     * "a(1).pdf" exist but "a(2).pdf" does not, the loop runs twice and returns "a(2).pdf". Each
     * attempt costs one database query, and the loop stops only when a free name is found.
     */
    public String renameFileIfExistence(String fileName)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, renameFileIfExistence, starts, fileName=" + fileName);
        String newfileName = fileName;

        boolean isExists = this.checkFileExistence(newfileName);
        if(isExists){

            int counter = 1;
            String fileFormat = StorageUtil.getFileExtension(fileName);
            String newfileName_NoFormat = StorageUtil.getFileNameWithoutExtension(fileName);
            while(isExists){
                // The counter is appended to the base name, so an input of "a(1).pdf" that is
                // already taken yields "a(1)(1).pdf", not "a(2).pdf".
                newfileName = newfileName_NoFormat + "(" + counter + ")" + "." + fileFormat;
                Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, renameFileIfExistence, newfileName=" + newfileName);
                isExists = this.checkFileExistence(newfileName);
                counter ++;
            }
        }
        return newfileName;
    }

    /**
     * Matches only rows of the current owner, unlike findPdfFileInfoByNameAndDefaultAccountId,
     * which uses the same lookup as checkFileExistence.
     */
    public FileInfo findPdfFileInfoByName(String fileName)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByName, starts, fileName=" + fileName);

        String accountUserId = this.getAccountUserId();
        FileInfo fileInfo = this.fileInfoDao.findByAccountIdAndFunctionAndName(accountUserId ,"PDF", fileName);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByName, found fileInfo = " + fileInfo);

        return fileInfo;
    }

    /**
     * Because this shares its DAO lookup with checkFileExistence, a name reported there as taken
     * can be fetched here.
     */
    public FileInfo findPdfFileInfoByNameAndDefaultAccountId(String fileName)
    {
        Logger.logWarningWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByNameAndDefaultAccountID, starts, fileName=" + fileName);

        String accountUserId = this.getAccountUserId();
        FileInfo fileInfo = this.fileInfoDao.findByAccountIdOrDefaultAndFunctionAndName(accountUserId, "PDF", fileName);
        Logger.logDebugWithTag("BizProductivityTools", "PdfRowItemListService, findPdfFileInfoByNameAndDefaultAccountID, found fileInfo = " + fileInfo);

        return fileInfo;
    }
}
