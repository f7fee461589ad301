package com.alrarex.bbiservice.service;

/**
 * Passes the HTTP status code and message to ServiceException3.
 */
public class ServiceException extends ServiceException3 {

	public ServiceException(int httpStatusCode, String string) {
		super(httpStatusCode, string);
	}
}
