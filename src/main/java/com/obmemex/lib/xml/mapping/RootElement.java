package com.obmemex.lib.xml.mapping;

/**
 * The root of a mapping tree. The tree can be shared; each request gets its own handler.
 */
public class RootElement extends Element {

	public RootElement(String localName) {
		super(null, localName);
	}

	/** A new SAX handler for one document; set its data to the request's holder before parsing. */
	public MappingHandler createHandler() {
		return new MappingHandler(this);
	}
}
