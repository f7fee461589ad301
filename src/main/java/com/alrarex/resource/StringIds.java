/*
 * Integer ids for text resources, held as constants. Twenty-three are set inline. Nine are blank
 * finals assigned in the static initializer, and Java requires each of those to be assigned
 * exactly once.
 */
package com.alrarex.resource;

public final class StringIds {

	/**
	 * Blank finals like this one are not compile-time constants, so unlike the inline ids they
	 * cannot serve as switch case labels. Code that reads them also sees their values only after
	 * class initialization.
	 */
	public static final int async_service_task_error_title;
	public static final int async_service_task_code;
	public static final int async_service_task_message_content;
	public static final int async_service_task_again;
	public static final int async_service_task_error_code;
	public static final int async_service_task_service_title;
	public static final int exceed_storage;

	public static final int async_service_task_network_title;
	public static final int async_service_task_network_content;

	/**
	 * The compiler does not check ids for uniqueness, so giving two names the same number would
	 * make them refer to the same resource.
	 */
	public static final int hello_world = 2131099660;
	public static final int app_name = 2131099648;

	public static final int menu_settings = 2131099661;
	public static final int share_send_success = 2131099662;

	public static final int allfilesactivity_toast2 = 2131099663;
	public static final int three_seconds = 2131099664;
	public static final int two_seconds = 2131099665;
	public static final int one_second = 2131099666;

	public static final int down_error = 2131099667;
	public static final int down_done = 2131099668;
	public static final int unknown = 2131099669;
	public static final int allUploadsActivity_dialog_yes = 2131099673;
	public static final int allUploadsActivity_dialog_no = 2131099672;

	public static final int down_cancel_confirm = 2131099674;
	public static final int upload_cancel_confirm = 2131099675;

	public static final int down_cancel = 2131099676;
	public static final int upload_cancel = 2131099677;
	public static final int nav_upload = 2131099678;

	public static final int downloading = 2131099679;

	public static final int processing = 2131099687;
	public static final int cloudstorage_upload_all_finished = 2131099689;
	public static final int cloudstorage_download_all_finished = 2131099690;
	public static final int settingactivity_dialog_ok = 2131099686;

	static {
		// Each blank final above needs exactly one assignment here. Dropping or repeating a line
		// is a compile error.
		async_service_task_error_title = 2131099681;
		async_service_task_code = 2131099682;
		async_service_task_message_content = 2131099683;
		async_service_task_again = 2131099684;
		async_service_task_error_code = 2131099685;
		async_service_task_service_title = 2131099680;
		async_service_task_network_title = 2131099670;
		async_service_task_network_content = 2131099671;
		exceed_storage = 2131099688;
	}
}
