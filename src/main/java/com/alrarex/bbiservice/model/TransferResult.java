/*
 * Status result whose resultCode starts at -100, so isSuccess stays false until the code is set to
 * 0.
 */
package com.alrarex.bbiservice.model;

public class TransferResult {
	public int resultCode = -100;
	public String message;
	public String detail;

	public boolean isSuccess() {
		return resultCode == 0;
	}
}
