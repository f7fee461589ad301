/*
 * Stores an element's text as the detail of the payload's status object, which must already be
 * non-null.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.TextElementListener;

class ResultActionSetter implements TextElementListener {
	final SpaceApi spaceApi;

	ResultActionSetter(SpaceApi spaceapi) {
		spaceApi = spaceapi;
	}

	/**
	 * Null text becomes the string "null" through String.valueOf.
	 */
	public void setAction(String s, ResponseHolder responseholder) {
		responseholder.payload.status.detail = String.valueOf(s);
	}

	@Override
	public void onText(String s, Object obj) {
		setAction(s, (ResponseHolder) obj);
	}
}
