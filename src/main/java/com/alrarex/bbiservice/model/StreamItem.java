/*
 * File record with a raw map for stream data, created empty with initial capacity 4.
 */
package com.alrarex.bbiservice.model;

import java.util.HashMap;
import java.util.Map;

public class StreamItem extends FileItem {
	public Map streamDataMap = new HashMap(4);
}
