/*
 * Response carrying one user, created up front so user is non-null after construction.
 */
package com.alrarex.bbiservice.model;

public class UserResponse extends BaseResponse {

	public UserInfo user = new UserInfo();
	
}
