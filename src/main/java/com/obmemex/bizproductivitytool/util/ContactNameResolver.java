package com.obmemex.bizproductivitytool.util;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Finds the contact name of a phone number in the phone's contacts.
 */
public class ContactNameResolver {
	private static final ContactNameResolver instance = new ContactNameResolver();

	public static ContactNameResolver getInstance() {
		return instance;
	}

	// null when no contact has this number or contacts cannot be read.
	public String resolveContactName(Activity activity, String phoneNumber) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(uri,
					new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
			Logger.logError("ContactNameResolver", "lookup failed: " + e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
