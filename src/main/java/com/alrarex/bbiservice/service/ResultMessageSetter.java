/*
 * Stores an element's text as the message of the payload's status object, which must already be
 * non-null.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.TextElementListener;

class ResultMessageSetter implements TextElementListener {
	final SpaceApi spaceApi;

	ResultMessageSetter(SpaceApi spaceapi) {
		spaceApi = spaceapi;
	}

	
	/**
	 * Null text becomes the string "null" through String.valueOf.
	 */
	public void setMessage(String s, ResponseHolder responseholder) {
		responseholder.payload.status.message = String.valueOf(s);
	}

	@Override
	public void onText(String s, Object obj) {
		setMessage(s, (ResponseHolder) obj);
	}
}
