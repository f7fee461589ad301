/*
 * Parses an element's text as an int and stores it as noofimage in the user's metadata in a
 * UserResponse payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class NoOfImageSetter implements com.obmemex.lib.xml.mapping.TextElementListener {

	final UserMapping mapping;

	NoOfImageSetter(UserMapping usermapping) {
		mapping = usermapping;
	}

	/**
	 * Throws NumberFormatException for text that is not an integer, and NullPointerException if
	 * metadata is null.
	 */
	public void setNoOfImage(String s, ResponseHolder responseholder) {
		((UserResponse) responseholder.payload).user.metadata.noofimage = Integer.valueOf(Integer.parseInt(s));
	}

	@Override
	public void onText(String s, Object obj) {
		setNoOfImage(s, (ResponseHolder) obj);
	}
}
