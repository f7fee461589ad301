/*
 * User response that also carries a user class and its own metadata object, separate from
 * user.metadata; both are created up front.
 */
package com.alrarex.bbiservice.model;

public class UserClassResponse extends UserResponse {

	public UserClass userClass = new UserClass();
	public UserMetadata metadata = new UserMetadata();
}
