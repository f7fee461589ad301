/*
 * Parses an element's text as an int and stores it as noofvideo in the user's metadata in a
 * UserResponse payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class NoOfVideoSetter implements com.obmemex.lib.xml.mapping.TextElementListener {

	final UserMapping mapping;

	NoOfVideoSetter(UserMapping usermapping) {
		mapping = usermapping;
	}

	/**
	 * Throws NumberFormatException for text that is not an integer, and NullPointerException if
	 * metadata is null.
	 */
	public void setNoOfVideo(String s, ResponseHolder responseholder) {
		((UserResponse) responseholder.payload).user.metadata.noofvideo = Integer.valueOf(Integer.parseInt(s));
	}

	@Override
	public void onText(String s, Object obj) {
		setNoOfVideo(s, (ResponseHolder) obj);
	}
}
