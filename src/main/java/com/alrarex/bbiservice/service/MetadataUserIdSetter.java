/*
 * Stores an element's text as the userid inside the user's metadata object in a UserResponse
 * payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class MetadataUserIdSetter implements com.obmemex.lib.xml.mapping.TextElementListener {

	final UserMapping mapping;

	MetadataUserIdSetter(UserMapping usermapping) {
		mapping = usermapping;
	}

	/**
	 * user.metadata must already be non-null, or this throws NullPointerException.
	 */
	public void setMetadataUserId(String s, ResponseHolder responseholder) {
		((UserResponse) responseholder.payload).user.metadata.userid = String.valueOf(s);
	}

	@Override
	public void onText(String s, Object obj) {
		setMetadataUserId(s, (ResponseHolder) obj);
	}
}
