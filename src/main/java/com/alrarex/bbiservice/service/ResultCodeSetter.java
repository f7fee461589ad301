/*
 * Parses an element's text as an int and stores it as the resultCode of the payload's status
 * object.
 */
package com.alrarex.bbiservice.service;

class ResultCodeSetter implements com.obmemex.lib.xml.mapping.TextElementListener {
	final SpaceApi spaceApi;

	ResultCodeSetter(SpaceApi spaceapi) {
		spaceApi = spaceapi;
	}

	/**
	 * Text that is not an integer throws NumberFormatException, and a null status throws
	 * NullPointerException.
	 */
	public void setResultCode(String s, ResponseHolder responseholder) {
		responseholder.payload.status.resultCode = Integer.valueOf(Integer.parseInt(s));
	}

	@Override
	public void onText(String s, Object obj) {
		setResultCode(s, (ResponseHolder) obj);
	}
}
