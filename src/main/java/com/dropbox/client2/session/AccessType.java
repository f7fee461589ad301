/*
 * Two access modes. toString returns each mode's URL part rather than the constant name.
 */
package com.dropbox.client2.session;

public enum AccessType {
	DROPBOX("dropbox"),
	APP_FOLDER("sandbox");
	
	private final String urlPart;
	
	AccessType(String urlPart)
	{
		this.urlPart = urlPart;
	}
	
	@Override
	public String toString()
	{
		return urlPart;
	}
}
