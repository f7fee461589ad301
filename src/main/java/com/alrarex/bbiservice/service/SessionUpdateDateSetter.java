/*
 * Stores an element's text in the previous field of the payload's ResponseLinks, which
 * SessionHandler creates when the session element starts.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.TextElementListener;

class SessionUpdateDateSetter implements TextElementListener {
	final SpaceApi spaceApi;

	SessionUpdateDateSetter(SpaceApi spaceapi) {
		spaceApi = spaceapi;
	}

	public void setUpdateDate(String s, ResponseHolder responseholder) {
		responseholder.payload.links.previous = String.valueOf(s);
	}

	@Override
	public void onText(String s, Object obj) {
		setUpdateDate(s, (ResponseHolder) obj);
	}
}
