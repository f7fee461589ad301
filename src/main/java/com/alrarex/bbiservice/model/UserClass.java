/*
 * Serializable user class record with an id, a description, an ldapattribute string and a double
 * storage quota.
 */
package com.alrarex.bbiservice.model;

import java.io.Serializable;

public class UserClass implements Serializable {
	public String classid;
	public String description;
	public String ldapattribute;
	public double storagequota;

	/**
	 * Prints all four fields in declaration order. StringBuilder.append writes null strings as
	 * "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Userclass [classid=");
		builder.append(classid);

		builder.append(", description=");
		builder.append(description);

		builder.append(", ldapattribute=");
		builder.append(ldapattribute);

		builder.append(", storagequota=");
		builder.append(storagequota);

		builder.append("]");
		return builder.toString();
	}

}
