/*
 * Unchecked exception that either wraps a cause or carries none.
 */
package com.alrarex.bbiservice.service;

public class ServiceException2 extends RuntimeException {

	public ServiceException2() {
		super();
	}

	public ServiceException2(Throwable cause) {
		super(cause);
	}
}
