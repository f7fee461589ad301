/*
 * File record that adds a shooting date string and a count.
 */
package com.alrarex.bbiservice.model;

public class PhotoItem extends FileItem{
	public String shootingdate;
	public int count;
}
