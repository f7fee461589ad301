/*
 * Parses an element's text as an int and stores it as noofaudio in the user's metadata in a
 * UserResponse payload.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserResponse;

class NoOfAudioSetter implements com.obmemex.lib.xml.mapping.TextElementListener {

	final UserMapping mapping;

	NoOfAudioSetter(UserMapping usermapping) {
		mapping = usermapping;
	}

	/**
	 * Throws NumberFormatException for text that is not an integer, and NullPointerException if
	 * metadata is null.
	 */
	public void setNoOfAudio(String s, ResponseHolder responseholder) {
		((UserResponse) responseholder.payload).user.metadata.noofaudio = Integer.valueOf(Integer.parseInt(s));
	}

	@Override
	public void onText(String s, Object obj) {
		setNoOfAudio(s, (ResponseHolder) obj);
	}
}
