/*
 * Turns Dropbox cloud paths into transfer descriptions. listCloudFiles walks a path through the
 * Dropbox metadata call and flattens it into file entries. buildTransferItems maps such entries to
 * TransferUpdate objects that carry source, destination, name, file type and transfer type. Both
 * methods are static and keep no state, so results depend only on the arguments and the remote
 * listing.
 */
package com.alrarex.dropbox.database;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;
import com.alrarex.dropbox.model.TransferUpdate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileListUtils
{
  /**
   * Returns every non-deleted file under the path, flattening subfolders recursively. An empty
   * folder adds nothing (a download item completes only for a file); a plain file path is
   * returned as its own single entry. A metadata failure
   * anywhere, including one in a subfolder, is rethrown as a new "not found" exception without the
   * original cause.
   */
  public static ArrayList listCloudFiles(String paramString, DropboxAPI paramDropboxAPI)
    throws DropboxException
  {
    Logger.logDetail("DropboxAPI", " listFilesFromDirectory start");
    ArrayList localArrayList = new ArrayList();
    Logger.logWithTag("listFilesFromDirectory", " cloud path [" + paramString + "]");
    try
    {
      // Asks for the entry with its children listed, up to 1000 child entries, with no hash and no
      // revision given.
      DropboxAPI.Entry localEntry1 = paramDropboxAPI.metadata(paramString, 1000, null, true, null);
      if (localEntry1.isDir)
      {
        if (localEntry1.contents.size() > 0)
        {
          Iterator localIterator = localEntry1.contents.iterator();
          while (localIterator.hasNext())
          {
            DropboxAPI.Entry localEntry2 = (DropboxAPI.Entry)localIterator.next();
            // Deleted entries are left out of the result, whether they are files or folders.
            if (!localEntry2.isDeleted)
            {
              // Folders are expanded recursively into their files
              if (localEntry2.isDir)
              {
                localArrayList.addAll(listCloudFiles(localEntry2.path, paramDropboxAPI));
                continue;
              }
              localArrayList.add(localEntry2);
            }
          }
        }
      }
      else if (!localEntry1.isDeleted)
        localArrayList.add(localEntry1);
    }
    catch (DropboxException localDropboxException)
    {
      Logger.logError("DropboxAPI", "directory [" + paramString + "]  not found");
      // The new exception carries only this path. A failure in a subfolder is caught again at each
      // level above it, so it surfaces with the message for the outermost path that was requested.
      throw new DropboxException("directory  [" + paramString + "] not found");
    }
    Logger.logDetail("DropboxAPI", " listFilesFromDirectory end");
    return localArrayList;
  }

  /**
   * Builds one TransferUpdate per entry, in list order. A non-empty override name replaces every
   * entry's own file name. When the root argument is non-empty, the destination keeps the part of
   * the entry path below /MobileOffice/<root>; otherwise it is the destination prefix plus the
   * name.
   */
  public static List buildTransferItems(List paramList, String paramString1, String paramString2, int paramInt1, int paramInt2, String paramString3)
  {
    Logger.logDetail("DropboxAPI", "  getItem srart");
    ArrayList localArrayList = new ArrayList();
    for (int i = 0; i < paramList.size(); i++)
    {
      DropboxAPI.Entry localEntry = (DropboxAPI.Entry)paramList.get(i);
      TransferUpdate localTransferUpdate = new TransferUpdate();
      String str1 = localEntry.path;
      String str2;
      if ((paramString3 != null) && (paramString3.length() > 0))
        str2 = paramString3;
      else
        str2 = localEntry.fileName();
      String str3;
      if ((paramString2 != null) && (paramString2.length() > 0))
      {
        // Skips the 13 characters of /MobileOffice, then the root, then one separator, so the path
        // must start with that prefix or substring may throw. Example: path
        // /MobileOffice/docs/a/b.txt with root docs cuts at 18, giving /a/b.txt, and prefix
        // /sdcard/dl turns it into /sdcard/dl/a/b.txt.
        str3 = paramString1 + str1.substring("/MobileOffice".length() + paramString2.length() + 1, str1.length());
        Logger.logWithTag("DropboxAPI", "local Path is ============" + str3);
      }
      else
      {
        str3 = paramString1 + str2;
        Logger.logWithTag("DropboxAPI", "destPath + targetName is ============" + str3);
      }
      // isfile is set to 1 for a directory entry and to 0 for a file entry.
      if (localEntry.isDir)
      {
        localTransferUpdate.setIsFile(1);
        Logger.logWithTag("DropboxAPI", " is folder");
      }
      else
      {
        localTransferUpdate.setIsFile(0);
        Logger.logWithTag("DropboxAPI", " is file");
      }
      Logger.logWithTag("DropboxAPI", " file src path [" + localEntry.path + "]");
      Logger.logWithTag("DropboxAPI", " file dest path [" + str3 + "]");
      Logger.logWithTag("DropboxAPI", " file name [" + str2 + "]");
      Logger.logWithTag("DropboxAPI", " file transferType [" + paramInt2 + "]");
      Logger.logWithTag("DropboxAPI", " file fileType [" + paramInt1 + "]");
      // The source path is always the entry's full cloud path, whichever destination branch was
      // taken.
      localTransferUpdate.setSrcPath(localEntry.path);
      localTransferUpdate.setDestPath(str3);
      localTransferUpdate.setFileName(str2);
      localTransferUpdate.setFileType(paramInt1);
      localTransferUpdate.setTransferType(paramInt2);
      localArrayList.add(localTransferUpdate);
    }
    Logger.logDetail("DropboxAPI", "  getItem end");
    return localArrayList;
  }
}
