/*
 * Stores an element's text in the self field of the payload's ResponseLinks, which SessionHandler
 * creates when the session element starts.
 */
package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.TextElementListener;

class SessionIdSetter implements TextElementListener {
	final SpaceApi spaceApi;

	SessionIdSetter(SpaceApi spaceapi) {
		spaceApi = spaceapi;
	}

	public void setId(String s, ResponseHolder responseholder) {
		responseholder.payload.links.self = String.valueOf(s);
	}

	@Override
	public void onText(String s, Object obj) {
		setId(s, (ResponseHolder) obj);
	}
}
