package com.alrarex.dropbox.database;

import android.os.Environment;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Utilities class for the dropbox
 */
public class DropboxUtils {
	  public static long getUid(DropboxAPI api) throws DropboxException {
		    return api.accountInfo().uid;
		  }

		  /**
		   * Sends a GET to /account/info with API version 1 and the session locale. Returns null
		   * when the reply has no email key.
		   */
		  public static String getEmail(DropboxAPI api) throws DropboxException {

		    String API_VERSION = "1";


		    final AndroidAuthSession session = api.getSession();

		    final String root = "/account/info";
		    ArrayList<String> params = null;
		    String[] apiParams;


		    params = new ArrayList<String>();
		    params.add("locale"); params.add(session.getLocale().toString());

		    apiParams = params.toArray(new String[0]);


		    Map<String,Object> result = (Map<String,Object>)
		        RESTUtility.request(RESTUtility.RequestMethod.GET, session.getAPIServer(), root, Integer.parseInt(API_VERSION), apiParams, session);

		    return (String) result.get("email");
		  }
		  public static long getAvailableSpace(DropboxAPI api) throws DropboxException {
			  // Quota minus normal and shared usage, for example 2000 - 500 - 300 = 1200. The
			  // result is negative when usage exceeds quota.
			  long  size=  api.accountInfo().quota - api.accountInfo().quotaNormal - api.accountInfo().quotaShared;
			  Logger.logWithTag("DropboxAPI", "available Space Size is------>"+size); 
			  return size;
		  }

	/**
	 * Get external storage directory
	 * 
	 * @return external storage directory
	 */
	public static String getExternalStorageDir() {
		File file = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			file = Environment.getExternalStorageDirectory();
		}
		return file.toString();
	}

	/**
	 * Ensure directory exists
	 * 
	 * @param path
	 *            directory path
	 * @return directory file path
	 */
	public static String ensureDirectory(String path) {
		File dir = new File(path);
		// The result of mkdirs is not checked. The path is returned even if creation failed.
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/**
	 * Delete local file or folder recursively
	 * 
	 * @param file
	 *            file path
	 */
	public static void deleteRecursively(File file) {
		// A missing path is a no-op. Children go first because File.delete removes only empty
		// directories.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				File[] childFiles = file.listFiles();
				for (int i = 0; i < childFiles.length; i++) {
					deleteRecursively(childFiles[i]);
				}
				file.delete();
			}
		}
	}

	/**
	 * Check cloud path exist or not
	 * 
	 * @param cloudPath
	 *            cloud path
	 * @return cloud path exist or not
	 */
	public static boolean isCloudPathFree(String cloudPath, DropboxAPI api) {
		boolean free = false;
		try {
			Entry metadata = api.metadata(cloudPath, 1000, null, true, null);
			// Any exception of this type leaves free false. Otherwise free is true unless both isDir
			// and isDeleted are set.
			free = metadata.isDir ? !metadata.isDeleted : true;
		} catch (DropboxException e) {

		}

		return free;
	}

	/**
	 * Try delete file on cloud
	 * 
	 * @param cloudPath
	 *            file cloud path
	 * @param api
	 * @return true if success else false
	 */
	public static boolean tryDeleteCloudFile(String cloudPath, DropboxAPI api) {
		boolean success = true;
		try {
			api.delete(cloudPath);
		} catch (DropboxException e) {
			// Only an exception of this type turns the result false.
			success = false;
		}

		return success;
	}

	/**
	 * Delete file on cloud
	 * 
	 * @param cloudPath
	 *            file cloud path
	 * @param api
	 */
	public static void deleteCloudFile(String cloudPath, DropboxAPI api) {
		try {
			api.delete(cloudPath);
		} catch (DropboxException e) {
			// Errors are printed and swallowed, so callers cannot tell whether the delete
			// succeeded.
			e.printStackTrace();
		}
	}

	/**
	 * Get metadata of cloud path
	 * 
	 * @param path
	 *            cloud path
	 * @return metadata of an existing file, else null
	 */
	public static Entry getCloudMetadata(String path, DropboxAPI api) {
		Entry metadata = null;
		try {
			metadata = api.metadata(path, 1, null, true, null);
			// Returns metadata only when both isDir and isDeleted are false. Any exception of this type also
			// gives null.
			if (metadata.isDir)
				return null;

			if (!metadata.isDeleted)
				return metadata;
		} catch (DropboxException e) {
		}

		return null;
	}

	/**
	 * List files of cloud
	 * 
	 * @param path
	 *            cloud path
	 * @return entries if success else null
	 */
	public static ArrayList listCloudFiles(String path, DropboxAPI api) {
		Logger.logDetail("DropboxAPI", " list Files From Directory start");
		ArrayList entries = new ArrayList();
		Logger.logWithTag("listFilesFromDirectory", " cloud path [" + path + "]");

		Entry metadata = null;
		try {
			Logger.logDetail("DropboxAPI", " list Files From Directory end" + api.accountInfo().displayName);
			metadata = api.metadata(path, 1000, null, true, null);
			if (metadata.contents.size() > 0) {
				for (Entry file : (List<Entry>) metadata.contents) {
					entries.add(file);
				}
			}
		} catch (DropboxException error) {
			error.printStackTrace();
		}
		Logger.logDetail("DropboxAPI", " list Files From Directory end");

		// An empty listing and a failed call both return null, never an empty list.
		if (entries.size() > 0)
			return entries;
		return null;
	}

	public static boolean copyFolder(String srcPath, String destPath) {
		Logger.logDetail("DropboxAPI", "*****copy all files in folder start************");
		File src = new File(srcPath);
		File dest = new File(destPath);

		// Both paths must already exist as directories. dest is not created here.
		if (src.isDirectory() && dest.isDirectory()) {
			File[] list = src.listFiles();
			for (File file : list) {
				if (file.isFile()) {
					FileInputStream input = null;
					BufferedInputStream inbuff = null;

					PrintStream ps = null;
					BufferedOutputStream outbuff = null;
					try {
						input = new FileInputStream(file);
						inbuff = new BufferedInputStream(input);

						ps = new PrintStream(dest.getAbsolutePath() + "/"
								+ file.getName());
						outbuff = new BufferedOutputStream(ps);
						// Copies one byte per call until available() reports 0.
						while (inbuff.available() != 0) {
							outbuff.write((char) inbuff.read());
						}

						outbuff.close();
						ps.close();
						inbuff.close();
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
						closeQuietly(outbuff);
						closeQuietly(ps);
						closeQuietly(inbuff);
						closeQuietly(input);
						// The first failing file stops the copy. Files already copied stay in
						// dest.
						return false;
					}
				} else {
					// Each subdirectory is created under dest before its contents are copied into
					// it.
					String path = ensureDirectory(destPath + "/"
							+ file.getName());
					if (!copyFolder(file.getPath(), path)) {
						return false;
					}
				}
			}
		} else {
			Logger.logWithTag("DropboxAPI",
					"*************Directory is not exesit****");
			return false;
		}
		Logger.logDetail("DropboxAPI", "*****copy all files in folder end************");

		return true;
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 * @return boolean
	 */
	public static boolean copyFile(String oldPath, String newPath) {
		Logger.logDetail("DropboxAPI", "**************copyFile start");
		InputStream inStream = null;
		FileOutputStream fs = null;
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			// A missing source returns true without writing anything.
			if (oldfile.exists()) { // 文件存在时
				inStream = new FileInputStream(oldPath); // 读入原文件
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			Logger.logError("DropboxAPI", "********copy single file fail");
			e.printStackTrace();
			closeQuietly(inStream);
			closeQuietly(fs);
			return false;

		}
		Logger.logDetail("DropboxAPI", "**************copyFile end");
		return true;

	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
