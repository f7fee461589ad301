/*
 * Gives subclasses key and value strings, both null until set and replaced outright by their
 * setters.
 */
package com.obmemex.bizproductivitytool.beans;

public class BaseEntry {

	private String key = null;

	private String value = null;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
