/*
 * Keeps scan groups in the database and reads them back as preview items. A group row holds a
 * comma-separated page order of cropped file ids, and each page is a pair of file rows, "SCANCROP"
 * and "SCANRAW", that share one file name and are linked to the group by its scan group id.
 * getScanPreviewByGroupName walks the page order and pairs cropped and raw rows into ScanItem
 * objects. updateIntoDatabase takes the edited list as PhotoRowItem objects, inserts new pages,
 * updates kept ones, deletes dropped ones and rewrites the page order. The two convert methods
 * move items between those two forms, and writeGroupInf saves a group.inf text summary in the
 * group's folder.
 */
package com.obmemex.bizproductivitytool.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.obmemex.bizproductivitytool.beans.PhotoRowItem;
import com.obmemex.bizproductivitytool.beans.ScanItem;
import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.dao.FileInfoDao;
import com.obmemex.bizproductivitytool.dao.ScanGroupInfoDao;
import com.obmemex.bizproductivitytool.model.sim.FileInfo;
import com.obmemex.bizproductivitytool.model.sim.ScanGroupInfo;
import com.obmemex.bizproductivitytool.util.BitmapUtil;
import com.obmemex.bizproductivitytool.util.CloudUtil;
import com.obmemex.bizproductivitytool.util.DateUtil;
import com.obmemex.bizproductivitytool.util.Logger;
import com.obmemex.bizproductivitytool.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class ScanPreviewRowItemListService
{
    protected Context context;
    /**
     * Page rows are read and written through fileInfoDao, and group rows with their page order
     * through scanGroupDao; both DAOs are created in the constructor.
     */
    protected FileInfoDao fileInfoDao;
    protected ScanGroupInfoDao scanGroupDao;

    public ScanPreviewRowItemListService(Context context)
    {
        this.context = context;
        fileInfoDao = new FileInfoDao(this.context);
        scanGroupDao = new ScanGroupInfoDao(this.context);
    }

    /**
     * Returns "0" unless an "account" entry is stored in the "com.alrarex.cloudstorage"
     * preferences, in which case the id comes from CloudUtil.getAccountId; the entry's value
     * itself is not used.
     */
    public String getAccountUserId()
    {
        String account_id = "0";

        SharedPreferences settings = this.context.getSharedPreferences("com.alrarex.cloudstorage", 0);
        String account = settings.getString("account", null);
        if (account != null) {
            account_id = CloudUtil.getAccountId(this.context);
        }
        else {
            account_id = "0";
        }

        return account_id;
    }


    /**
     * Returns an empty list when groupId is 0 or no group row has that id. The file rows come from
     * the database, and userRootPath and groupName are used only to build image paths by plain
     * concatenation, so any separator between them has to be part of one of the two strings.
     */
    public ArrayList getScanPreviewByGroupName(String userRootPath, String groupName, long groupId)
    {
        Logger.logWarningWithTag("BizProductivityTools", "ScanPreviewRowItemListService, getScanPreviewByGroupName, start, groupId=" + groupId);
        ArrayList rowItemsList = new ArrayList();

        if(groupId==0){
            Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, getScanPreviewByGroupName, fail to find groupId = " + groupId);
            return rowItemsList;
        }

        ArrayList croppedList;
        ArrayList rawList;

        String croppedGroupPath = userRootPath + groupName + AppConstants.CROP_FOLDER;
        String rawGroupPath = userRootPath + groupName + AppConstants.RAW_FOLDER;

        ScanGroupInfo scanGroup = this.scanGroupDao.find(new Long(groupId));
        if(scanGroup==null){
            Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, getScanPreviewByGroupName, fail to find groupId = " + groupId);
            return rowItemsList;
        }

        croppedList = this.fileInfoDao.findByScanGroupIdAndFunction(new Long(groupId), "SCANCROP");
        rawList = this.fileInfoDao.findByScanGroupIdAndFunction(new Long(groupId), "SCANRAW");


        String pageOrderStr = scanGroup.getPageOrder();
        // The page order fixes the display order; for example "12,15,13" gives pages with cropped
        // ids 12, 15 and 13. It must be non-empty, because "" splits into one empty token and
        // Integer.parseInt throws NumberFormatException, as it also does for any id outside the
        // int range.
        String[] pageOrderList = pageOrderStr.split(",");
        long []pageOrders = new long[pageOrderList.length];
        for(int i=0; i<pageOrderList.length; i++){
            pageOrders[i] = Integer.parseInt(pageOrderList[i]);
            Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, getScanPreviewByGroupName, order = " + pageOrders[i]);
        }

        // For each id, the cropped row is found by a linear scan on file id, then the raw row by a
        // case-insensitive name match. A page missing either row is skipped without a log entry,
        // so the result can be shorter than the page order.
        for(int i=0; i<pageOrders.length; i++){
            FileInfo croppedFile = null;
            for (Iterator<FileInfo> it = croppedList.iterator(); it.hasNext();) {
                FileInfo fileInfo = it.next();

                if(fileInfo.getFileId() == (pageOrders[i])) {
                    croppedFile = fileInfo;
                    break;
                }
            }

            FileInfo rawFile = null;
            if(croppedFile != null) {
                for (Iterator<FileInfo> it = rawList.iterator(); it.hasNext(); ) {
                    FileInfo fileInfo = it.next();

                    if (croppedFile.getFileName().equalsIgnoreCase(fileInfo.getFileName())) {
                        rawFile = fileInfo;
                        break;
                    }
                }
            }

            if(croppedFile!=null && rawFile != null) {
                Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, getScanPreviewByGroupName, find cropped = " + croppedFile + "" +
                        ",raw = " + rawFile);

                // Both paths use the cropped row's name, which works because the raw row was
                // matched on that same name; the thumbnail is read from the raw image.
                String rawItemPath = rawGroupPath + croppedFile.getFileName();
                String croppedItemPath = croppedGroupPath + croppedFile.getFileName();

                String subTitle = DateUtil.formatDate(croppedFile.getLastModifyTime());
                ScanItem rowItem = new ScanItem(croppedFile.getFileId(), rawFile.getFileId(),BitmapUtil.loadFilteredThumbnail(rawItemPath, context),
                        subTitle, rawItemPath, croppedItemPath);
                Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, getScanPreviewByGroupName, add ScanPreviewRowItem = " + rowItem);
                rowItemsList.add(rowItem);
            }
        }



        return rowItemsList;
    }

    /**
     * Copies each ScanItem's cropped id, raw id, date and two paths into a new PhotoRowItem,
     * keeping the list order. Null entries are skipped, and null or empty input gives an empty
     * list.
     */
    public ArrayList convertScanPreviewToPhotoRowItem(ArrayList scanPreviewRowItemList)
    {
        Logger.logWarningWithTag("BizProductivityTools", "ScanPreviewRowItemListService, convertScanPreviewRowItemToPhotoRowItem, start");
        ArrayList photoRowItemList = new ArrayList();

        if(scanPreviewRowItemList==null || scanPreviewRowItemList.size()<=0){
            return photoRowItemList;
        }

        for(Iterator<ScanItem> it = scanPreviewRowItemList.iterator(); it.hasNext();)
        {
            ScanItem scanPreviewRowItem = it.next();
            if(scanPreviewRowItem!=null) {
                PhotoRowItem photoRowItem = new PhotoRowItem(scanPreviewRowItem.getCroppedId(),
                scanPreviewRowItem.getRawId(), scanPreviewRowItem.getDate(), scanPreviewRowItem.getImagePath(), scanPreviewRowItem.getPath());
                photoRowItemList.add(photoRowItem);
            }
        }
        return photoRowItemList;
    }

    /**
     * Sets the group's modify date, then gives every file row of the group the current owner, the
     * status and the same date.
     */
    public void updateGroupLastModify(long groupId, Date date, int status)
    {
        this.scanGroupDao.updateModifyDate(groupId, date);

        String accountUserId = this.getAccountUserId();
        fileInfoDao.updateStatusAndLastModifyTimeByScanGroupId(groupId, accountUserId, status, date);
    }


    /**
     * Writes the edited page list back for a group. A blank groupName or a null list does nothing,
     * and so does an empty list with groupId 0. An empty list for an existing group deletes the
     * group and all its file rows. Otherwise a group is created when groupId is 0, each page is
     * inserted or updated, rows of dropped pages are deleted, and the page order is rewritten.
     * Items with id 0 are treated as new pages.
     */
    public void updateIntoDatabase(ArrayList rowItem, String userRootPath, String groupName, long groupId, Date date, int status)
    {
        Logger.logWarningWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, start");

        if(groupName == null || groupName.length()==0) {
            Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, groupName is empty");
            return;
        }

        if(rowItem==null) {
            Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, rowItem is null");
            return;
        }


        String accountUserId = this.getAccountUserId();
        if(rowItem.size()==0 && groupId==0){
            Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, empty rowItem, do not save");
            return;
        }

        // For an emptied existing group, every cropped and raw row is removed first and then the
        // group row, so no file rows are left pointing at a deleted group.
        if(rowItem.size()==0 && groupId>0){
            ArrayList croppedList = this.fileInfoDao.findByScanGroupIdAndFunction(new Long(groupId), "SCANCROP");
            ArrayList rawList = this.fileInfoDao.findByScanGroupIdAndFunction(new Long(groupId), "SCANRAW");

            if (croppedList != null && croppedList.size() > 0) {
                for (Iterator<FileInfo> it = croppedList.iterator(); it.hasNext(); ) {
                    FileInfo fileInfo = it.next();

                    Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, remove croppedFileId=" + fileInfo.getFileId());

                    fileInfoDao.removeById(fileInfo.getFileId());
                }
            }

            if (rawList != null && rawList.size() > 0) {
                for (Iterator<FileInfo> it = rawList.iterator(); it.hasNext(); ) {
                    FileInfo fileInfo = it.next();

                    Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, remove rawFileId=" + fileInfo.getFileId());

                    fileInfoDao.removeById(fileInfo.getFileId());
                }
            }

            scanGroupDao.removeById(groupId);
            return;
        }

        ArrayList croppedList = null;
        ArrayList rawList = null;

        // A new group starts with an empty page order and gets its real order at the end. An id of
        // 0 from addReturnId is treated as a failed insert, and nothing else is written.
        if(groupId == 0) {
            ScanGroupInfo scanGroup = new ScanGroupInfo();
            scanGroup.setScanGroupName(groupName);
            scanGroup.setLastModifyTime(date);
            scanGroup.setPageOrder("");
            scanGroup.setGroupSize(rowItem.size());
            groupId = this.scanGroupDao.addReturnId(scanGroup);
            if(groupId==0) {
                Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, fail to insert scan group");
                return;
            }

        }
        else{
            // For an existing group, the current rows are loaded so that every row matched below
            // can be taken out; what remains afterwards belongs to dropped pages. For a new group
            // both lists stay null, and the clean-up below is skipped.
            croppedList = this.fileInfoDao.findByScanGroupIdAndFunction(new Long(groupId), "SCANCROP");
            rawList = this.fileInfoDao.findByScanGroupIdAndFunction(new Long(groupId), "SCANRAW");
        }

        String pageOrderStr = "";
        for(Iterator<PhotoRowItem> it = rowItem.iterator(); it.hasNext();)
        {
            PhotoRowItem photoRowItem = it.next();

            long croppedId = photoRowItem.getId();
            // The file name is the text after the last "/" in the item's path, or the whole path
            // when it has none.
            int startIndex = photoRowItem.getPath().lastIndexOf("/") + 1;
            String fileName = photoRowItem.getPath().substring(startIndex);

            // An id of 0 marks a page not yet stored: a cropped row is inserted with the status
            // argument, and the id from the insert goes into the page order. A stored page is
            // updated instead and removed from croppedList, so it is not deleted later.
            if(croppedId == 0){
                FileInfo croppedFile = new FileInfo(accountUserId, "SCANCROP", fileName, status, date);
                croppedFile.setScanGroupId(groupId);
                croppedId = this.fileInfoDao.addFileInfo(croppedFile);
            }
            else{
                fileInfoDao.updateStatusAndAccUserIdAndLastModifyTime(croppedId, accountUserId, status, date);
                if(croppedList!=null && croppedList.size()>0) {
                    for (Iterator<FileInfo> it2 = croppedList.iterator(); it2.hasNext(); ) {
                        FileInfo fileInfo = it2.next();
                        if (fileInfo.getFileId() == (croppedId)) {
                            it2.remove();
                        }
                    }
                }
            }
            // The page order is built in list order; for example, pages with ids 12 then 15 give
            // "12,15", the format getScanPreviewByGroupName parses.
            if(pageOrderStr.length()==0){
                pageOrderStr = String.valueOf(croppedId);
            }
            else{
                pageOrderStr += ("," + String.valueOf(croppedId));
            }
            Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, processing pageOrder=" + pageOrderStr);

            long rawId = photoRowItem.getRawId();
            // The raw name is taken from the same path as the cropped name, so both rows share it,
            // which is what lets getScanPreviewByGroupName pair them. Raw rows are always written
            // with status 3, whatever the status argument is.
            int rawStartIndex = photoRowItem.getPath().lastIndexOf("/") + 1;
            String rawFileName = photoRowItem.getPath().substring(rawStartIndex);
            if(rawId == 0){
                FileInfo rawFile = new FileInfo(accountUserId, "SCANRAW", rawFileName, 3, date);
                rawFile.setScanGroupId(groupId);
                rawId = this.fileInfoDao.addFileInfo(rawFile);
            }
            else{
                fileInfoDao.updateStatusAndAccUserIdAndLastModifyTime(rawId, accountUserId, 3, date);
                if(rawList!=null && rawList.size()>0) {
                    for (Iterator<FileInfo> it2 = rawList.iterator(); it2.hasNext(); ) {
                        FileInfo fileInfo = it2.next();
                        if (fileInfo.getFileId() == (rawId)) {
                            it2.remove();
                        }
                    }
                }
            }



        }

        // Rows still left in the lists were not matched by any item, so their pages are no longer
        // in the group and their database rows are deleted.
        if(croppedList!=null && croppedList.size()>0) {
            for (Iterator<FileInfo> it2 = croppedList.iterator(); it2.hasNext(); ) {
                FileInfo fileInfo = it2.next();

                Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, remove croppedFileId=" + fileInfo.getFileId());

                fileInfoDao.removeById(fileInfo.getFileId());
            }
        }

        if(rawList!=null && rawList.size()>0) {
            for (Iterator<FileInfo> it2 = rawList.iterator(); it2.hasNext(); ) {
                FileInfo fileInfo = it2.next();

                Logger.logDebugWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateIntoDatabase, remove rawFileId=" + fileInfo.getFileId());

                fileInfoDao.removeById(fileInfo.getFileId());
            }
        }
        // The page order and date are written last, after all inserts, so the order also lists the
        // ids of newly inserted pages.
        this.scanGroupDao.updatePageOrderAndModifyDate(groupId, pageOrderStr, date);
    }

    /**
     * Only writes group.inf; the database is not changed, and writeGroupInf's result is discarded.
     */
    public void updateGroupInfo(ArrayList newScanRowItem, String userRootPath, String groupName, Date groupInf_LastModifyTime)
    {
        this.writeGroupInf(newScanRowItem, userRootPath, groupName, groupInf_LastModifyTime);
    }

    /**
     * Builds a ScanItem for each non-null PhotoRowItem, keeping the order. The date shown is the
     * image file's last-modified time on disk, and File.lastModified gives 0 when the file does
     * not exist. The thumbnail is loaded from getPath.
     */
    public ArrayList convertPhotoRowItemToScanPreviewRowItem(ArrayList photoRowItemList)
    {
        Logger.logWarningWithTag("BizProductivityTools", "ScanPreviewRowItemListService, convertPhotoRowItemToScanPreviewRowItem, start");
        ArrayList scanPreviewRowItemList = new ArrayList();

        if(photoRowItemList==null || photoRowItemList.size()<=0){
            return scanPreviewRowItemList;
        }

        for(Iterator<PhotoRowItem> it = photoRowItemList.iterator(); it.hasNext();)
        {
            PhotoRowItem photoRowItem = it.next();
            if(photoRowItem!=null) {
                File file = new File(photoRowItem.getPath());
                long pathModified = file.lastModified();
                String modifiedDate = DateUtil.formatDateTime(pathModified);
                ScanItem scanPreviewRowItem = new ScanItem(photoRowItem.getId(),
                        photoRowItem.getRawId(), BitmapUtil.loadFilteredThumbnail(photoRowItem.getPath(), this.context),
                        modifiedDate, photoRowItem.getPath(), photoRowItem.getCroppedPath());
                scanPreviewRowItemList.add(scanPreviewRowItem);
            }
        }
        return scanPreviewRowItemList;
    }

    /**
     * The text has the form count;time;names. For example, two items with paths ending in "a.jpg"
     * and "b.jpg" give "2;", then the formatted time, then ";a.jpg,b.jpg". An empty list gives
     * only the count 0, the time and a trailing semicolon. The method returns false only for a
     * null list.
     */
    protected boolean writeGroupInf(ArrayList newScanRowItem, String userRootPath, String groupName, Date groupInf_LastModifyTime)
    {
        Logger.logWarningWithTag("BizProductivityTools", "ScanPreviewRowItemListService, updateGroupInfResult, start");

        if(newScanRowItem==null){
            return false;
        }
        int size = newScanRowItem.size();

        //create the group.inf file
        String strGroupInfo = "";
        strGroupInfo = String.valueOf(size) + ";";

        strGroupInfo += DateUtil.formatDateTime(groupInf_LastModifyTime) + ";";
        int itemNumber = 0;
        for(Iterator<PhotoRowItem> it = newScanRowItem.iterator(); it.hasNext();)
        {
            PhotoRowItem photoRowItem = it.next();
            int startIndex = photoRowItem.getPath().lastIndexOf("/") + 1;
            String fileName = photoRowItem.getPath().substring(startIndex);
            strGroupInfo += fileName;
            // A comma goes between names but not after the last one; size is read before the loop
            // and equals the number of items iterated.
            if(itemNumber < size - 1){
                strGroupInfo += ",";
            }
            itemNumber++;
        }

        StorageUtil.writeTextFile(userRootPath+groupName, "group.inf", strGroupInfo);
        return true;
    }
}
