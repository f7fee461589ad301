package com.alrarex.bbiservice.service;

/**
 * Passes the HTTP status code and message to BaseServiceException.
 */
public class ServiceException extends BaseServiceException {

	public ServiceException(int httpStatusCode, String string) {
		super(httpStatusCode, string);
	}
}
