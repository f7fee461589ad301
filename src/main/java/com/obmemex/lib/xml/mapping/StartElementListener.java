package com.obmemex.lib.xml.mapping;

import org.xml.sax.Attributes;

/** Called at an element's start with its attributes and the request's holder. */
public interface StartElementListener<T> {
	void onStart(Attributes attributes, T holder);
}
