/*
 * Serializable user profile with names, home path, quota, storage usage and a metadata object
 * created with each instance.
 */
package com.alrarex.bbiservice.model;

import java.io.Serializable;

public class UserInfo implements Serializable {
	/**
	 * The fixed serialVersionUID keeps serialized forms readable across compatible class changes.
	 * Changing it makes older streams fail to deserialize.
	 */
	private static final long serialVersionUID = -6862200467739388831L;
	public String id;
	public String homepath;
	public String firstname;
	public String lastname;
	public String nickname;
	public String classid;
	public String storageusage;
	public double accountquota;
	public UserMetadata metadata = new UserMetadata();

	/**
	 * Prints fields in alphabetical order of name and leaves out accountquota and metadata. A null
	 * string prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("User [classid=");
		builder.append(classid);

		builder.append(", firstname=");
		builder.append(firstname);

		builder.append(", homepath=");
		builder.append(homepath);

		builder.append(", id=");
		builder.append(id);

		builder.append(", lastname=");
		builder.append(lastname);

		builder.append(", nickname=");
		builder.append(nickname);

		builder.append(", storageusage=");
		builder.append(storageusage);

		builder.append("]");
		return builder.toString();
	}

}
