/*
 * Paged list response with paging and sort fields. items and itemsById are raw, untyped
 * collections, created empty with initial capacity 100.
 */
package com.alrarex.bbiservice.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListResponse extends BaseResponse {

	public int pageIndex;
	public int pageSize;
	public int totalCount;
	public String sortField;
	public String sortOrder;
	public List items = new ArrayList(100);
	public Map itemsById = new HashMap(100);

}
