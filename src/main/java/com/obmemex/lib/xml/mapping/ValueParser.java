package com.obmemex.lib.xml.mapping;

/** Turns element text into values. */
public class ValueParser {

	/** "true" (any case, surrounding blanks ignored) is true; anything else, null included, is false. */
	public static boolean parse(String text) {
		return text != null && Boolean.parseBoolean(text.trim());
	}
}
