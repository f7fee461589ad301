package com.obmemex.lib.xml.mapping;

/** Called at an element's end with the request's holder. */
public interface EndElementListener<T> {
	void onEnd(T holder);
}
