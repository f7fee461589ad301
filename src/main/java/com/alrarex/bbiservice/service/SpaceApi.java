package com.alrarex.bbiservice.service;

import com.obmemex.lib.xml.mapping.Element;
import com.obmemex.lib.xml.mapping.MappingHandler;
import com.obmemex.lib.xml.mapping.RootElement;

/**
 * A utility to create a SpaceApi object which maps the SpaceApi XML response
 * element structures and the values of the elements to Java objects.<br>
 *
 */
public class SpaceApi {

	/**
	 * reference to a singleton instance
	 */
	public static SpaceApi instance = new SpaceApi();
	/**
	 * This is the root of the mapping tree; subclasses such as UserMapping add their own children
	 * to it.
	 */
	public RootElement api;

	public SpaceApi() {
		/*
		 * the root node handles the root tag of the response.
		 * the tag name is spaceapi.
		 */
		this.api = new RootElement("spaceapi");

		/*
		 * map the parent tag "session" and its child tags.
		 * for each mapping, it defines the way to handle parent event.
		 * for example, for each start of a "session" tag, it forward the request to the handler
		 * SessionHandler which create a new instance of ResponseLinks so to allow the consecutive
		 * events handling, e.g. bind a value to an attribute of the ResponseLinks object.
		 */
		Element sessionNode = api.getChild("session");
		sessionNode.setElementListener(new SessionHandler(this));
		// These setters write into payload.links, which exists only after SessionHandler's start
		// listener has run for the session tag.
		sessionNode.getChild("id").setTextListener(new SessionIdSetter(this));
		sessionNode.getChild("userid").setTextListener(new SessionUserIdSetter(this));
		sessionNode.getChild("createdate").setTextListener(new SessionCreateDateSetter(this));
		sessionNode.getChild("updatedate").setTextListener(new SessionUpdateDateSetter(this));

		Element resultNode = api.getChild("actionresult");
		// These setters write into payload.status, which nothing in this mapping creates, so it
		// must already exist in the payload.
		resultNode.getChild("message").setTextListener(new ResultMessageSetter(this));
		resultNode.getChild("resultcode").setTextListener(new ResultCodeSetter(this));
		resultNode.getChild("action").setTextListener(new ResultActionSetter(this));
	}

	/**
	 * creates a handler from the root mapping and attaches the given object to it.
	 * @param object the object attached to the handler.
	 * @return the new handler.
	 */
	public MappingHandler newRequest(Object object) {
		// Each call builds a new handler, so one mapping tree can serve many requests.
		MappingHandler request = (MappingHandler)api.createHandler();
		request.data = object;

		return request;
	}


	
}
