/*
 * Holds the self, parent, previous and next link strings, each null until assigned.
 */
package com.alrarex.bbiservice.model;

public class ResponseLinks {
	public String self;
	public String parent;
	public String previous;
	public String next;

}
