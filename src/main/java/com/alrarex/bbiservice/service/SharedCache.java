/*
 * One static map shared by all callers: a synchronized LruMap, where 50 only sets initial size.
 */
package com.alrarex.bbiservice.service;

import java.util.Collections;
import java.util.Map;

public class SharedCache {
	private static Map cache = Collections.synchronizedMap(new LruMap(50));
	
	public static Map getCache() {
		return cache;
	}
}
