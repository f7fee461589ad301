package com.obmemex.lib.xml.mapping;

/** Called at an element's end with its text and the request's holder. */
public interface TextElementListener<T> {
	void onText(String text, T holder);
}
