package com.obmemex.lib.xml.mapping;

import java.util.HashMap;
import java.util.Map;

/**
 * One element of a mapping tree, shaped like android.sax.Element: children are looked up by local
 * name, and the listeners set here are called by MappingHandler with the holder of the request.
 */
public class Element {
	final String localName;
	final Element parent;
	final int depth;
	final Map<String, Element> children = new HashMap<String, Element>();
	StartElementListener startElementListener;
	EndElementListener endElementListener;
	TextElementListener endTextElementListener;

	Element(Element parent, String localName) {
		this.parent = parent;
		this.localName = localName;
		this.depth = parent == null ? 0 : parent.depth + 1;
	}

	/** Returns the child with the given local name, creating it on first use. */
	public Element getChild(String localName) {
		Element child = children.get(localName);
		if (child == null) {
			child = new Element(this, localName);
			children.put(localName, child);
		}
		return child;
	}

	public void setElementListener(ElementListener listener) {
		setStartElementListener(listener);
		setEndElementListener(listener);
	}

	public void setStartElementListener(StartElementListener listener) {
		startElementListener = listener;
	}

	public void setEndElementListener(EndElementListener listener) {
		endElementListener = listener;
	}

	/** The listener gets the element's text when the element ends. */
	public void setEndTextElementListener(TextElementListener listener) {
		endTextElementListener = listener;
	}

	public void setTextListener(TextElementListener listener) {
		setEndTextElementListener(listener);
	}

	@Override
	public String toString() {
		return parent == null ? localName : parent + "/" + localName;
	}
}
