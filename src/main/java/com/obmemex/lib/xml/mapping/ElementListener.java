package com.obmemex.lib.xml.mapping;

/** Both the start and the end of an element. */
public interface ElementListener<T> extends StartElementListener<T>, EndElementListener<T> {
}
