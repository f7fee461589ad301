/*
 * Common response wrapper. links and status are created with each instance, so neither is null
 * after construction.
 */
package com.alrarex.bbiservice.model;

public class BaseResponse {

	public ResponseLinks links = new ResponseLinks();
	public TransferResult status = new TransferResult();

}
