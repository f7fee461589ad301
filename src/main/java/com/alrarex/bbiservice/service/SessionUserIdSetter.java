/*
 * Stores an element's text in the parent field of the payload's ResponseLinks, which
 * SessionHandler creates when the session element starts.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.TextElementListener;

class SessionUserIdSetter implements TextElementListener {
	final SpaceApi spaceApi;

	SessionUserIdSetter(SpaceApi spaceapi) {
		spaceApi = spaceapi;
	}

	public void setUserId(String s, ResponseHolder responseholder) {
		responseholder.payload.links.parent = String.valueOf(s);
	}

	@Override
	public void onText(String s, Object obj) {
		setUserId(s, (ResponseHolder) obj);
	}
}
