/*
 * Holds the response being filled during XML mapping in payload, and the object the current
 * element writes into in data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.BaseResponse;

public class ResponseHolder {
	public BaseResponse payload;
	public Object data;

	public ResponseHolder(BaseResponse baseResponse) {
		payload = baseResponse;
	}

	/**
	 * Swaps payload for a new instance of its class via its no-argument constructor and clears
	 * data; if instantiation fails, both stay unchanged.
	 */
	public void reset() {
		try {
			payload = (BaseResponse)payload.getClass().newInstance();
			data = null;
		} catch (IllegalAccessException _ex) {
		} catch (InstantiationException _ex) {
		}
	}
}
