/*
 * Element listener for the session tag. On start it gives the payload a new ResponseLinks object,
 * which the session text setters then fill; on end it does nothing.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.ResponseLinks;
import com.obmemex.lib.xml.mapping.ElementListener;

import org.xml.sax.Attributes;

class SessionHandler implements ElementListener {
	final SpaceApi spaceApi;

	SessionHandler(SpaceApi spaceapi) {
		spaceApi = spaceapi;
	}

	public void handle(ResponseHolder rh) {

	}

	@Override
	public void onEnd(Object obj) {
		handle((ResponseHolder) obj);
	}

	/**
	 * Each session start replaces the earlier links object, so values from a previous session
	 * element are dropped.
	 */
	public void startSession(Attributes attributes, ResponseHolder responseholder) {
		responseholder.payload.links = new ResponseLinks();
	}

	@Override
	public void onStart(Attributes attributes, Object obj) {
		startSession(attributes, (ResponseHolder) obj);
	}
}
