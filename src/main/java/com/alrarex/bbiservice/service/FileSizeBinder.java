/*
 * Writes the text of a filesize element into the current folder's filesize as a Long; Long.valueOf
 * throws NumberFormatException on empty or non-integer text such as "12.5".
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class FileSizeBinder implements TextElementListener {
	final CloudItemParser owner;
	
	FileSizeBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setFileSize(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.filesize = Long.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setFileSize(value, (ResponseHolder) holderObj);
	}
}
