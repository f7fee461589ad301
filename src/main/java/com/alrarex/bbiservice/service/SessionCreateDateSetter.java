/*
 * Stores an element's text in the next field of the payload's ResponseLinks, which SessionHandler
 * creates when the session element starts.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.TextElementListener;

class SessionCreateDateSetter implements TextElementListener {
	final SpaceApi spaceApi;

	SessionCreateDateSetter(SpaceApi spaceapi) {
		spaceApi = spaceapi;
	}

	/**
	 * If links is still null this throws NullPointerException.
	 */
	public void setCreateDate(String s, ResponseHolder responseholder) {
		responseholder.payload.links.next = String.valueOf(s);
	}

	@Override
	public void onText(String s, Object obj) {
		setCreateDate(s, (ResponseHolder) obj);
	}
}
