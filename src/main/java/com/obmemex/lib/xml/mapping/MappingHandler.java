/*
 * Walks the SAX events of one document against a tree of Element objects and calls each mapped
 * element's listeners with the data field. depth counts the document's open elements, while
 * current is the deepest mapped element entered. A child is looked up only when an event is
 * exactly one level below current, so anything under an unmapped element is skipped. Text is
 * collected only for elements with a text listener, and the end listener runs before the text
 * listener.
 */
package com.obmemex.lib.xml.mapping;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler walking a mapping tree as android.sax does: elements are matched by local name (the
 * parser must be namespace-aware), unmapped subtrees are skipped, and every listener gets data,
 * the holder of this request.
 */
public class MappingHandler extends DefaultHandler {
	/**
	 * Nothing here assigns it; set it before parsing, since every listener receives it as is.
	 */
	public Object data;
	private final RootElement root;
	private Element current;
	private int depth = -1;
	private StringBuilder body;

	MappingHandler(RootElement root) {
		this.root = root;
	}

	@Override
	public void startDocument() {
		// Walk state is cleared at each document start, so a handler left halfway by a failed
		// parse starts again at depth -1.
		current = null;
		depth = -1;
		body = null;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Example with root a mapping only child b, on <a><x><b/></x></a>: a is entered at depth
		// 0; x at depth 1 has no mapping; b at depth 2 is not one below a's depth 0, so it is
		// skipped.
		depth++;
		if (depth == 0) {
			if (!root.localName.equals(localName)) {
				throw new SAXException("Root element name does not match. Expected: " + root + ", Got: " + localName);
			}
			start(root, attributes);
		} else if (current != null && depth == current.depth + 1) {
			Element child = current.children.get(localName);
			if (child != null) {
				start(child, attributes);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Element e, Attributes attributes) {
		current = e;
		if (e.startElementListener != null) {
			e.startElementListener.onStart(attributes, data);
		}
		body = e.endTextElementListener != null ? new StringBuilder() : null;
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (body != null) {
			body.append(ch, start, length);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void endElement(String uri, String localName, String qName) {
		Element e = current;
		if (e != null && depth == e.depth) {
			if (e.endElementListener != null) {
				e.endElementListener.onEnd(data);
			}
			if (body != null) {
				String text = body.toString();
				body = null;
				e.endTextElementListener.onText(text, data);
			}
			// Going back to the parent lets the next sibling be matched at the right level.
			current = e.parent;
		}
		depth--;
	}
}
