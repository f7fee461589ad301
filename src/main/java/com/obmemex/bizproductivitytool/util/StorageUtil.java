/*
 * Builds the app's folder paths on external storage and offers helpers to copy, delete, create and
 * inspect files. The path builders return null when external storage is not mounted. Otherwise
 * they join the storage root, the app folder, optional folder parts and a type folder picked by
 * the type code. buildTypePath also reads the signed-in account through AccountListService and
 * shared preferences, so setAppContext must run first. getSdCardPath lists mounts through
 * readMountPoints and reshapes the chosen entry with adjustSdCardPath.
 */
package com.obmemex.bizproductivitytool.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.obmemex.bizproductivitytool.AppConstants;
import com.obmemex.bizproductivitytool.database.AccountListService;
import com.obmemex.bizproductivitytool.model.sim.AccountInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class StorageUtil {
	/**
	 * Must be set through setAppContext before buildTypePath, whose account lookups call methods
	 * on it.
	 */
	public static Context appContext;
	/**
	 * Captured once when the class loads; getExternalStoragePath hands it out only while storage
	 * is mounted.
	 */
	private static final File externalStorageDir = Environment
			.getExternalStorageDirectory();

	public static String buildTypePath(int fileType) {
		String targetPath = null;
		if (isStorageMounted()) {
			// Resulting layout is root + app folder + optional cloud type + "/username" or
			// "/default" + type folder. A code outside the four cases adds no type folder.
			targetPath = getExternalStoragePath() + AppConstants.APP_FOLDER;

			// Add user folder name
			String folderName = getUserFolderName();
			if (folderName != null && !folderName.equals(""))
				targetPath += "/" + folderName;

			targetPath += getUserSubfolder();

			// Append type
			switch (fileType) {
			// Picture
			case 111:
				targetPath += AppConstants.PICTURE_FOLDER;
				break;

			// PDF
			case 222:
				targetPath += AppConstants.PDF_FOLDER;
				break;

			// PDF cloud
			case 333:
				targetPath += AppConstants.CLOUD_PDF_FOLDER;
				break;

			case 444:
				targetPath += AppConstants.OTHER_FOLDER;
				break;
			}
		}
		return targetPath;
	}

	/**
	 * Uses the default account when the account preference exists and that account has a non-empty
	 * password. Otherwise it looks up the current account by id, whatever the preference holds,
	 * and falls back to "/default" when none is found. The result always starts with "/".
	 */
	private static String getUserSubfolder() {
		String subfolderName = "";
		SharedPreferences prefUserInfo = null;
		AccountListService accountService = null;
		AccountInfo account = null;
		long accountId = CloudUtil.getCurrentAccountId(appContext);
		accountService = new AccountListService(appContext);
		prefUserInfo = appContext.getSharedPreferences(
				"com.alrarex.cloudstorage", Context.MODE_PRIVATE);
		if (prefUserInfo.getString("account", null) != null) {
			account = accountService.getDefaultAccount();
		}
		if (account != null
				&& account.getPassword() != null
				&& !account.getPassword().equals("")) {
			subfolderName = "/" + account.getUsername();
		} else {
			account = accountService.getAccountById(accountId);
			if (account != null) {
				subfolderName = "/" + account.getUsername();
			} else {
				subfolderName = "/default";
			}
		}
		return subfolderName;
	}

	/**
	 * Builds the path for the type folder under storage /default.
	 * 
	 * @param fileType
	 * @return
	 */
	public static String buildDefaultPath(int fileType) {
		// Needs no account data or appContext, because the user part is always the fixed /default
		// folder.
		String targetPath = null;
		if (isStorageMounted()) {
			targetPath = getExternalStoragePath() + AppConstants.APP_FOLDER
					+ "/default";

			switch (fileType) {
			// Picture
			case 111:
				targetPath += AppConstants.PICTURE_FOLDER;
				break;

			// PDF
			case 222:
				targetPath += AppConstants.PDF_FOLDER;
				break;

			// PDF cloud
			case 333:
				targetPath += AppConstants.CLOUD_PDF_FOLDER;
				break;

			case 444:
				targetPath += AppConstants.OTHER_FOLDER;
				break;
			}
		}

		return targetPath;
	}

	/**
	 * Builds the path storage/folderName/filename with the type folder
	 * appended.
	 * 
	 * @param folderName
	 * @param filename
	 * @param fileType
	 * @return
	 */
	public static String buildPath(String folderName, String filename,
			int fileType) {
		String targetPath = null;
		if (isStorageMounted()) {
			// The caller supplies both folder parts here. folderName is skipped when null or
			// empty, while filename is always appended after a slash.
			targetPath = getExternalStoragePath() + AppConstants.APP_FOLDER;
			if (folderName != null && !folderName.equals(""))
				targetPath += "/" + folderName;
			targetPath += "/" + filename;

			switch (fileType) {
			// Picture
			case 111:
				targetPath += AppConstants.PICTURE_FOLDER;
				break;

			// PDF
			case 222:
				targetPath += AppConstants.PDF_FOLDER;
				break;

			// PDF cloud
			case 333:
				targetPath += AppConstants.CLOUD_PDF_FOLDER;
				break;

			case 444:
				targetPath += AppConstants.OTHER_FOLDER;
				break;
			}
		}

		return targetPath;
	}

	/**
	 * 
	 * @param filename
	 * @param folderName
	 * @param fileType
	 * @return
	 */
	public static String buildNamedPath(String filename, String folderName,
			int fileType) {
		String targetPath = null;
		if (isStorageMounted()) {
			targetPath = getExternalStoragePath() + AppConstants.APP_FOLDER;
			if (folderName != null && !folderName.equals(""))
				targetPath += "/" + folderName;
			targetPath += "/" + filename;

			// Only types 111, 222 and 333 add a folder here; 444 or any other code leaves the path
			// ending at filename.
			switch (fileType) {
			// Picture
			case 111:
				targetPath += AppConstants.PICTURE_FOLDER;
				break;

			// PDF
			case 222:
				targetPath += AppConstants.PDF_FOLDER;
				break;

			// PDF cloud
			case 333:
				targetPath += AppConstants.CLOUD_PDF_FOLDER;
				break;

			}
		}

		return targetPath;
	}

	/**
	 * Sets the context used by this class.
	 * 
	 * @param context
	 */
	public static void setAppContext(Context context) {
		appContext = context;
	}

	/**
	 * Follows the same preference order as getUserSubfolder but yields the account's cloud type.
	 * The lookup by id runs only when the account preference is set. With no account it returns
	 * "", so buildTypePath adds no folder.
	 */
	private static String getUserFolderName() {
		String folderName;
		SharedPreferences prefUserInfo = null;
		AccountListService accountService = null;
		AccountInfo accInfoRecord = null;
		long accountId = CloudUtil.getCurrentAccountId(appContext);
		accountService = new AccountListService(appContext);
		prefUserInfo = appContext.getSharedPreferences(
				"com.alrarex.cloudstorage", Context.MODE_PRIVATE);
		String accountKey = prefUserInfo.getString("account", null);
		if (accountKey != null) {
			accInfoRecord = accountService.getDefaultAccount();
		}
		if (accInfoRecord != null
				&& accInfoRecord.getPassword() != null
				&& !accInfoRecord.getPassword().equals("")) {
			folderName = accInfoRecord.getCloudType();
		} else {
			if (accountKey != null) {
				accInfoRecord = accountService.getAccountById(accountId);
			}
			if (accInfoRecord != null) {
				folderName = accInfoRecord.getCloudType();
			} else {
				folderName = "";
			}
		}

		return folderName;
	}

	public static List listReadableFiles(String path) {
		File f = new File(path);
		ArrayList readableFiles = new ArrayList();

		// Each listFiles call reads the directory again; directories count as entries too, as long
		// as they are readable.
		if (f != null && f.listFiles() != null
				&& f.listFiles().length > 0) {
			for (File file : f.listFiles()) {
				if (file.canRead())
					readableFiles.add(file);
			}
		}

		// An empty result comes back as null rather than an empty list, so callers must check for
		// null.
		return readableFiles.size() <= 0 ? null : readableFiles;
	}

	public static void deletePath(String folderPath) {
		File pathfile = new File(folderPath);
		deleteRecursively(pathfile);
	}

	public static void deleteRecursively(File file) {
		// Children go first because File.delete removes only empty directories. The result of
		// delete is ignored, so a failure passes silently.
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null)
			for (File child : children)
				deleteRecursively(child);

		Logger.logDebugWithTag("StorageUtil", "-->remove: " + file.getPath());
		file.delete();
	}

	/**
	 * Removes the contents but keeps the directory itself; a plain file is left untouched.
	 */
	public static void clearDirectory(File file) {
		if (file.isDirectory()) {
			File[] listFile = file.listFiles();

			if (listFile != null)
			for (File child : listFile) {
				deleteRecursively(child);
			}
		}
	}

	/**
	 * Any exception is caught and copying stops where it was. Files already copied stay, and the
	 * result is false, so a caller that moves deletes no source that was not copied whole.
	 */
	public static boolean copyRecursively(File sourceLocation, File targetLocation) {
		boolean copied = true;
		try {
			if (sourceLocation.isDirectory()) {
				if (!targetLocation.exists()) {
					if (!targetLocation.mkdirs())
						throw new IOException("Cannot create dir "
								+ targetLocation.getAbsolutePath());
				}

				String[] children = sourceLocation.list();
				// A failing child catches its own exception and returns false, so its siblings are
				// still copied and the overall result is false. A null from list, as for an
				// unreadable directory, throws inside the try and also gives false.
				for (int i = 0; i < children.length; i++)
					copied &= copyRecursively(new File(sourceLocation, children[i]),
							new File(targetLocation, children[i]));
			} else {
				// This will ensure that the parent dirs always exist
				File parent = targetLocation.getParentFile();
				if (parent != null && !parent.exists() && !parent.mkdirs())
					throw new IOException("Cannot create dir "
							+ parent.getAbsolutePath());

				// Copy the bits from instream to outstream
				InputStream in = null;
				OutputStream out = null;
				try {
					in = new FileInputStream(sourceLocation);
					out = new FileOutputStream(targetLocation);
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0)
						out.write(buf, 0, len);
					in.close();
					out.close();
				} finally {
					// These closes cover an exception thrown mid-copy, when the explicit closes
					// above were skipped.
					closeQuietly(in);
					closeQuietly(out);
				}
			}
		} catch (Exception e) {
			copied = false;
		}
		return copied;
	}

	public static void writeTextFile(String path, String fileName, String data) {
		File txt = new File(path, fileName);
		// getBytes uses the platform default charset. An existing file is overwritten, and errors
		// are only logged, so the caller cannot tell whether the write succeeded.
		byte[] textByte = new String(data).getBytes();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(txt);
			fos.write(textByte);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			Logger.logInfoWithTag("Storage", "file is not found: " + e);
		} catch (IOException e) {
			Logger.logInfoWithTag("Storage", "error: " + e);
		} finally {
			closeQuietly(fos);
		}
	}

	public static boolean fileExists(String sourcePath) {
		File sourceFile = new File(sourcePath);
		return sourceFile.exists();
	}

	public static boolean isStorageMounted() {
		return Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates the directory when external storage is mounted.
	 * 
	 * @param path
	 * @return the given path, or an empty string if storage is not mounted
	 */
	public static String prepareDirectory(String path) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Logger.logDebugWithTag("StorageUtil", "storage path=" + path);
			File file = new File(path);
			// The mkdirs result is not checked, and a path that exists as a plain file is returned
			// unchanged.
			if (!file.exists()) {
				Logger.logDebugWithTag("StorageUtil",
						"The directory does not exist");
				file.mkdirs();
			} else if (!file.isDirectory()) {
			}
		} else {
			path = "";
		}
		return path;
	}

	public static boolean renameFile(String sourcePath, String destinationPath) {
		File sourceFile = new File(sourcePath);
		if (sourceFile.exists()) {
			File destinationFile = new File(destinationPath);
			return sourceFile.renameTo(destinationFile);
		} else {
			// A missing source counts as success, so the caller gets true although nothing was
			// renamed.
			return true;
		}
	}

	public static boolean copyFile(String oldPath, String newPath) {
		Logger.logWarningWithTag("BizProductivityTools", "copyFile start");
		int byteRead = 0;
		InputStream inStream = null;
		FileOutputStream fs = null;

		try {
			File oldfile = new File(oldPath);
			// A missing source likewise returns true with nothing copied; an existing destination
			// is overwritten.
			if (oldfile.exists()) {
				inStream = new FileInputStream(oldPath);
				fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ((byteRead = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteRead);
				}
				inStream.close();
				fs.close();
			}
		} catch (Exception e) {
			Logger.logInfoWithTag("BizProductivityTools", "copy single file fail");
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(inStream);
			closeQuietly(fs);
		}
		Logger.logWarningWithTag("BizProductivityTools", "copyFile end");
		return true;
	}

	public static boolean copyFileBuffered(String inputFileName,
			String outputFileName) {

		FileInputStream fileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		PrintStream printStream = null;
		BufferedOutputStream bufferedOutputStream = null;

		try {
			fileInputStream = new FileInputStream(inputFileName);
			bufferedInputStream = new BufferedInputStream(fileInputStream);

			printStream = new PrintStream(outputFileName);
			bufferedOutputStream = new BufferedOutputStream(printStream);

			// Copies one byte per call while available() reports pending bytes; write(int) keeps
			// the low eight bits of each value.
			while (bufferedInputStream.available() != 0) {

				bufferedOutputStream
						.write((char) bufferedInputStream.read());

			}

			// Closing the buffered stream first flushes it into the PrintStream before that stream
			// closes.
			bufferedOutputStream.close();
			printStream.close();
			bufferedInputStream.close();
			fileInputStream.close();

		} catch (IOException e) {
			e.printStackTrace();
			return false;

		} finally {
			closeQuietly(bufferedOutputStream);
			closeQuietly(printStream);
			closeQuietly(bufferedInputStream);
			closeQuietly(fileInputStream);
		}

		return true;

	}

	private static String readMountPoints() {
		String data;
		// mount points found; fat mounts are prefixed with "*"
		String sdcard = new String();
		java.lang.Process procMountsFile = null;
		try {
			procMountsFile = Runtime.getRuntime().exec(
					"mount");
			InputStream in = procMountsFile.getInputStream();
			InputStreamReader isr = new InputStreamReader(in);
			BufferedReader reader = new BufferedReader(isr);

			while ((data = reader.readLine()) != null) {
				if (data.contains("secure"))
					continue;
				if (data.contains("asec"))
					continue;
				if (data.contains("fat")) {
					String[] fields = data.split(" ");
					int count = fields.length;
					if (fields != null && count > 1) {
						sdcard = sdcard.concat("*" + fields[1] + "\n");
					}
				} else if (data.contains("fuse")) {
					String[] fields = data.split(" ");
					int count = fields.length;
					if (fields != null && count > 1) {
						sdcard = sdcard.concat(fields[1] + "\n");
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The process streams are closed and the process destroyed even when reading fails.
			if (procMountsFile != null) {
				closeQuietly(procMountsFile.getInputStream());
				closeQuietly(procMountsFile.getOutputStream());
				closeQuietly(procMountsFile.getErrorStream());
				procMountsFile.destroy();
			}
		}
		return sdcard;
	}

	public static String getExternalStoragePath() {
		return isStorageMounted() ? externalStorageDir.toString() : null;
	}

	public static String getSdCardPath() {
		String sdcardPath = null;
		String externalPath = null;
		if (isStorageMounted()) {
			externalPath = getExternalStoragePath();
		}
		String sdcardDirs = readMountPoints();
		if (sdcardDirs != null && !"".equals(sdcardDirs)) {
			String[] paths = sdcardDirs.split("\n");
			for (String path : paths) {
				// Only starred entries whose path contains sdcard count. The star is stripped and
				// the primary storage path skipped; when storage is unmounted nothing is skipped.
				// The last match wins.
				if (path.contains("*")
						&& (path.toLowerCase().contains("sdcard"))) {
					String tempPath = path.substring(1, path.length());
					if (tempPath.equals(externalPath))
						continue;
					sdcardPath = adjustSdCardPath(tempPath);
				}
			}
		}
		return sdcardPath;
	}

	public static long getAvailableInternalMemory() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long blockSize = stat.getBlockSize();
		// blockSize is a long, so the int block count widens before multiplying: 1,000,000 blocks
		// of 4096 bytes give 4,096,000,000, more than an int holds.
		return stat.getAvailableBlocks() * blockSize;
	}

	/**
	 * @param pathToYourLocalImage
	 * @return
	 */
	public static String getFileNameWithoutExtension(String pathToYourLocalImage) {
		String path = "";
		if (pathToYourLocalImage != null && pathToYourLocalImage.length() > 0) {
			// Takes the text after the last slash, then drops everything from the last dot.
			// "/a/b/photo.v1.jpg" gives "photo.v1"; with no slash the whole string is kept, and
			// null or empty gives "".
			path = pathToYourLocalImage.substring(pathToYourLocalImage
					.lastIndexOf("/") + 1);
			int lastIndexOfDot = path.lastIndexOf(".");
			if (lastIndexOfDot != -1)
				path = path.substring(0, lastIndexOfDot);
		}
		return path;
	}

	public static String getFileExtension(String pathToYourLocalImage) {
		String extension = "";
		// The last dot anywhere in the string decides: "x.tar.gz" gives "gz", no dot gives "", and
		// a null argument throws.
		int lastIndexOfDot = pathToYourLocalImage.lastIndexOf(".");
		if (lastIndexOfDot != -1)
			extension = pathToYourLocalImage.substring(lastIndexOfDot + 1);
		return extension;
	}

	public static boolean createFileIfMissing(String filePath) {
		boolean fileExists = false;
		if (filePath != null && !filePath.equals("")) {
			// The path must contain a slash, since otherwise lastIndexOf returns -1 and substring
			// throws. The result is true when the file already existed or was created, and false
			// on an IOException or for a null or empty path.
			String parentDirPath = filePath.substring(0, filePath
					.lastIndexOf("/"));
			createDirectories(parentDirPath);
			File file = new File(filePath);
			if (!file.exists()) {
				try {
					return file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			fileExists = true;
		}
		return fileExists;
	}

	public static boolean hasEnoughInternalMemory() {
		Logger.logWarningWithTag("BizProductivityTools",
				"check interal memory start");
		long interalMemorySize = getAvailableInternalMemory();
		// 10 MiB, that is 10,485,760 bytes; exactly that amount still counts as enough.
		long minInterabeMem = 10 * 1024 * 1024;
		Logger.logDebugWithTag("BizProductivityTools", "interalMemorySize ["
				+ interalMemorySize + "] byte");

		return (interalMemorySize >= minInterabeMem);
	}

	private static String adjustSdCardPath(String tempPath) {
		boolean isMoreHigherWantedVersion = false;
		// The name-matched branch, and the later-version branch below, keep only the first and
		// third segments after the leading slash. "/mnt/media_rw/sdcard1" becomes "/mnt/sdcard1".
		// A path with fewer than four split parts throws.
		if (DeviceInfo.getDeviceName().contains("Sony")) {
			String[] strs = tempPath.split("/");
			tempPath = "/" + strs[1] + "/" + strs[3];
		} else {
			String versionString = Build.VERSION.RELEASE;
			int len = versionString.length();
			String version = versionString.substring(0, len);
			// The release string is read by character at positions 0, 2 and 4. "4.4.2" gives 4, 4
			// and 2 and qualifies, "5.0" qualifies by its major digit, and "4.3" does not. The
			// update digit is read only for a five-character string.
			int iVerMajor = version.charAt(0) - '0';
			int iVerMinor = len > 2 ? version.charAt(2) - '0' : 0;
			int iVerUpdate = 0;
			if (len == 5)
				iVerUpdate = version.charAt(4) - '0';
			boolean isMoreHigherWantedVersion1 = (iVerMajor == 4)
					&& (iVerMinor == 4) && (iVerUpdate >= 2) ? true : false;
			boolean isMoreHigherWantedVersion2 = iVerMajor > 4 ? true : false;
			boolean isMoreHigherWantedVersion3 = (iVerMajor == 4)
					&& (iVerMinor > 4) ? true : false;
			isMoreHigherWantedVersion = isMoreHigherWantedVersion1
					| isMoreHigherWantedVersion2 | isMoreHigherWantedVersion3;
			if (isMoreHigherWantedVersion) {
				String[] strs = tempPath.split("/");
				tempPath = "/" + strs[1] + "/" + strs[3];
			}
		}
		return tempPath;
	}

	// The app folder on external storage; no mount check, like getEfaxRootPath.
	public static String getRootPath() {
		return getExternalStoragePath() + AppConstants.APP_FOLDER;
	}

	public static String getEfaxRootPath() {
		return StorageUtil.getExternalStoragePath() + AppConstants.APP_FOLDER
				+ AppConstants.EFAX_FOLDER;
	}

	public static String getEfaxFolderPath(String folderName) {
		String rootPath = getEfaxRootPath();
		String returnPath = null;
		String subFolder = null;
		if (folderName.equals("EFAX_SELECT_IN")) {
			subFolder = "fax_in";
		} else if (folderName.equals("EFAX_SELECT_OUT")) {
			subFolder = "fax_out";
		} else if (folderName.equals("EFAX_SELECT_FAIL")) {
			subFolder = "fax_failed";
		} else if (folderName.equals("EFAX_SELECT_TRASH")) {
			subFolder = "Trash";
		}

		returnPath = new StringBuilder(rootPath).append(File.separator)
				.append(subFolder).toString();

		return returnPath;
	}

	/**
	 * Creates every directory along the given absolute path.
	 * 
	 * @param createPath
	 */
	public static void createDirectories(String createPath) {
		// The walk always starts at "/", so each directory from the root down is checked and
		// created as needed, and a relative path is treated as starting at the root.
		String items[] = createPath.split("/");
		String path = "/";
		for (String item : items) {
			path += item + "/";
			File file = new File(path);
			if (!file.exists())
				file.mkdirs();
		}

	}

	/**
	 * A null is ignored and an IOException from close is swallowed.
	 */
	public static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
