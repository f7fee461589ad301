/*
 * Stores the thumbnailencodedurl text, unparsed, on the current folder after casting it to
 * FolderInfo; a folder of any other type makes that cast throw ClassCastException.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderInfo;
import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ThumbnailUrlBinder implements TextElementListener {
	final CloudItemParser owner;
	
	ThumbnailUrlBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setThumbnailUrl(String value, ResponseHolder objholder) {
		((FolderInfo) ((FolderResponse) objholder.payload).folder).thumbnailencodedurl = String.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setThumbnailUrl(value, (ResponseHolder) holderObj);
	}
}
