/*
 * Access-ordered map that drops its least recently used entry once it holds more than 7000; the
 * constructor argument only sets initial capacity.
 */
package com.alrarex.bbiservice.service;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruMap extends LinkedHashMap {

    // 私有成员
    private final int maxCapacity;

    public LruMap(int cap) {
        super(cap, 0.75F, true);//accessOrder 为true
        this.maxCapacity = 7 * 1000;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return this.size() > maxCapacity;
    }
}
