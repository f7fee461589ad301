package com.obmemex.bizproductivitytool;

import java.util.HashMap;
import java.util.Map;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Constants and shared static state of the app. Names that callers need to carry the same value
 * are declared as aliases of one field.
 */
public class AppConstants
{
	// Cloud types. Each is also the folder name under APP_FOLDER and the suffix of the string
	// account_cloud_type_title_<type>.
	public static final String CLOUD_TYPE_DROPBOX = "DROPBOX";
	public static final String CLOUD_DROPBOX = CLOUD_TYPE_DROPBOX;
	public static final String DROPBOX_ACCOUNT = CLOUD_TYPE_DROPBOX;

	/** The operator's cloud (com.alrarex.bbiservice, CloudConfig.appFolderName). */
	public static final String CLOUD_TYPE_BBI = "CLOUD_HKT";
	public static final String CLOUD_HKT = CLOUD_TYPE_BBI;
	public static final String CLOUD_TYPE_HKT = CLOUD_TYPE_BBI;
	public static final String CLOUD_TYPE_OPERATOR = CLOUD_TYPE_BBI;
	public static final String CLOUD_TYPE_SPACE = CLOUD_TYPE_BBI;
	public static final String BBI_ACCOUNT = CLOUD_TYPE_BBI;

	public static final String CLOUD_UHUB = "CLOUD_UHUB";

	public static final String CLOUD_TYPE_PERSONAL = "CLOUD_PERSONAL";
	public static final String CLOUD_TYPE_SPACE_ALT = "CLOUD_SPACE_ALT";
	public static final String ACCOUNT_TYPE_HKT_CLOUD_ALT = "CLOUD_HKT_ALT";
	public static final String OTHER_ACCOUNT = "OTHER";

	/**
	 * Cloud types offered to this customer, in the order of the account dialog's spinner.
	 * ConnectionValidator.applyCustomerType replaces it.
	 */
	public static String[] SUPPORTED_CLOUD_TYPES = { CLOUD_TYPE_OPERATOR };

	/** Cloud type to the name of its drawable. */
	public static final Map<String, String> CLOUD_TYPE_TITLES = new HashMap<String, String>();
	static
	{
		CLOUD_TYPE_TITLES.put(CLOUD_HKT, "logo_hkt");
		CLOUD_TYPE_TITLES.put(CLOUD_DROPBOX, "ic_dropbox");
	}

	/** Operator IMSI prefixes (MCC+MNC), comma separated in the setting bpt.imsiPrefixes. */
	public static String[] imsiPrefixes = System.getProperty("bpt.imsiPrefixes", "00101").split(",");

	/** Build.MODEL values whose camera app takes EXTRA_OUTPUT for videos. */
	public static String[] supportedVideoModels = {};

	// Current account. ACCOUNT_DIR is "/" while no cloud account is set.
	public static String ACCOUNT_DIR = "/";
	public static String cachedCloudType = null;

	public static void setCurrentAccount(String name, String cloudType)
	{
		ACCOUNT_DIR = (name == null || name.length() == 0) ? "/" : "/" + cloudType + "/" + name;
	}

	public static void setCurrentCloudType(String cloudType)
	{
		cachedCloudType = cloudType;
	}

	public static String capturedPhotoPath = null;
	public static String capturedVideoPath = null;

	// Local layout: storage + APP_FOLDER + "/" + cloud type + "/" + account + type folder. The
	// My* folders are also the remote folders under "<cloud root>/<device>".
	public static final String APP_FOLDER = "/MobileOffice";
	public static final String PICTURE_FOLDER = "/MyScan/";
	public static final String PDF_FOLDER = "/MyPDF/";
	public static final String SNAP_FOLDER = "/MySnap/";
	public static final String CLOUD_PDF_FOLDER = SNAP_FOLDER;
	public static final String OTHER_FOLDER = "/MyOther/";
	public static final String EFAX_FOLDER = "/EFax";
	public static final String SCAN_FOLDER = "/MyScan/";

	// Markers of the type folder in a transfer path; the text after one is the item name.
	public static final String SCAN_MARKER = SCAN_FOLDER;
	public static final String PDF_MARKER = PDF_FOLDER;
	public static final String SNAP_MARKER = SNAP_FOLDER;

	// Working folder under a type folder, where groups are copied while they are edited. Not a My*
	// folder: the cloud download service unzips anything downloaded into a path holding "/MyScan".
	public static final String TEMP_FOLDER = "/temp/";
	public static final String PATH_SEPARATOR = SCAN_FOLDER;
	public static final String WORKING_DIR_PREFIX = SCAN_FOLDER;
	public static final String SCAN_DIR_SUFFIX = SCAN_FOLDER;
	public static final String SUB_FOLDER = SCAN_FOLDER;
	public static final String TEMP_DIR_SUFFIX = "/temp/";

	// Folders inside a scan group.
	public static final String CROP_FOLDER = "/cropped/";
	public static final String RAW_FOLDER = "/raw/";
	public static final String GROUP_FOLDER_SUFFIX = RAW_FOLDER;
	public static final String GROUP_DIR_SUFFIX = RAW_FOLDER;
	public static final String PHOTO_NAME_SEPARATOR = "/";
	public static final String SCAN_FILE_SEPARATOR = "/";

	/** Thumbnail folder under a type folder. */
	public static final String PATH_SUFFIX = "/thumbnail/";

	// Intent extra keys.
	public static final String KEY_UPLOAD_RESULT = "KEY_UPLOAD_RESULT";
	public static final String KEY_FILE_INFO_ID = KEY_UPLOAD_RESULT;
	public static final String KEY_FILE_ID = KEY_UPLOAD_RESULT;
	public static final String KEY_FILE_UPDATE_RESULT = KEY_UPLOAD_RESULT;
	public static final String CLOUD_FILE_ID_RESPONSE_KEY = KEY_UPLOAD_RESULT;
	public static final String EXTRA_FILE_ID = KEY_UPLOAD_RESULT;
	public static final String KEY_GROUP_NAME = "KEY_GROUP_NAME";
	public static final String KEY_SCAN_PATH = "KEY_SCAN_PATH";
	public static final String KEY_FILE_NAME = "KEY_FILE_NAME";
	public static final String KEY_NEW_FILE_NAME = "KEY_NEW_FILE_NAME";
	public static final String KEY_OLD_FILE_NAME = "KEY_OLD_FILE_NAME";
	public static final String EXTRA_LOGIN_STATUS = "EXTRA_LOGIN_STATUS";
	public static final String ORIGIN_SCAN = "SCAN";

	// Results of the cloud storage check.
	public static final String IS_ENOUGH_STORAGE_SPACE = "IS_ENOUGH_STORAGE_SPACE";
	public static final String IS_NOT_ENOUGH_CLOUD_MEMORY = "IS_NOT_ENOUGH_CLOUD_MEMORY";
	public static final String HAS_NO_CLOUD_STORAGE = "HAS_NO_CLOUD_STORAGE";

	/** Side of a PDF thumbnail, in pixels. */
	public static final int THUMBNAIL_SIZE = 200;

	public static final float STROKE_WIDTH_SMALL = 2f;
	public static final float STROKE_WIDTH_MEDIUM = 4f;
	public static final float STROKE_WIDTH_LARGE = 8f;
	/** The editor starts with the medium stroke. */
	public static final float INK_WIDTH = STROKE_WIDTH_MEDIUM;

	/** ColorMatrix that turns an image grey. */
	public static final float[] colorMatrix = {
		0.213f, 0.715f, 0.072f, 0, 0,
		0.213f, 0.715f, 0.072f, 0, 0,
		0.213f, 0.715f, 0.072f, 0, 0,
		0, 0, 0, 1, 0 };

	// Annotation colours: key, tint of the tool button, and colour resource.
	public static final String COLOR_RED = "red";
	public static final String COLOR_BLUE = "blue";
	public static final String COLOR_GREEN = "green";
	public static final String COLOR_YELLOW = "yellow";
	public static final String COLOR_BLACK = "black";
	public static final Map<String, ColorFilter> COLOR_FILTERS = new HashMap<String, ColorFilter>();
	public static final Map<String, Integer> COLOR_RESOURCES = new HashMap<String, Integer>();
	static
	{
		COLOR_FILTERS.put(COLOR_RED, new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP));
		COLOR_FILTERS.put(COLOR_BLUE, new PorterDuffColorFilter(Color.BLUE, PorterDuff.Mode.SRC_ATOP));
		COLOR_FILTERS.put(COLOR_GREEN, new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP));
		COLOR_FILTERS.put(COLOR_YELLOW, new PorterDuffColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP));
		COLOR_FILTERS.put(COLOR_BLACK, new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP));
		COLOR_RESOURCES.put(COLOR_RED, R.color.brush_red);
		COLOR_RESOURCES.put(COLOR_BLUE, R.color.brush_blue);
		COLOR_RESOURCES.put(COLOR_GREEN, R.color.brush_green);
		COLOR_RESOURCES.put(COLOR_YELLOW, R.color.brush_yellow);
		COLOR_RESOURCES.put(COLOR_BLACK, R.color.brush_black);
	}

	/** Placeholder thumbnail drawable names: 100 scan, 200 PDF or fax, 300 photo, 400 video. */
	public static final Map<Integer, String> drawableNames = new HashMap<Integer, String>();
	static
	{
		drawableNames.put(100, "ic_scan");
		drawableNames.put(200, "ic_pdf");
		drawableNames.put(300, "ic_photo");
		drawableNames.put(400, "ic_video");
	}
}
