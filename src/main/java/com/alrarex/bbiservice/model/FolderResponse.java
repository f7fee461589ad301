/*
 * Response carrying one folder, created up front so folder is non-null after construction.
 */
package com.alrarex.bbiservice.model;

public class FolderResponse extends BaseResponse {

	public FolderInfo folder = new FolderInfo();

}
