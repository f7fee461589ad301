/*
 * Defines an exception type that carries an error number and a message, both passed unchanged to
 * ServiceException3.
 */
package com.alrarex.bbiservice.service.errors;

import com.alrarex.bbiservice.service.ServiceException3;

public class ServiceRecord extends ServiceException3 {

	public ServiceRecord(int errno, String errmsg) {
		super(errno, errmsg);
	}

}
