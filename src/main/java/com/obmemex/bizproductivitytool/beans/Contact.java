/*
 * Holds a contact's name and an untyped list of phones; toString prints the id, the name and the
 * list's own string form.
 */
package com.obmemex.bizproductivitytool.beans;

import java.util.List;

public class Contact {

	private String id;
	private String name;
	private List phones;
	
	public String getName() {
		return this.name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setPhones(List phones) {
		this.phones = phones;
	}
	
	public List getPhones() {
		return this.phones;
	}
	
	@Override
	public String toString() {
		return "Contact [id=" + id + ", name=" + name + ", phones=" + phones
				+ "]";
	}
	
}
