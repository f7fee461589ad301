/*
 * Writes thumbnail element text unchanged onto the current folder; a later thumbnail element for
 * the same item overwrites the earlier value.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ThumbnailBinder implements TextElementListener {
	final CloudItemParser owner;
	
	ThumbnailBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setThumbnail(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.thumbnail = String.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setThumbnail(value, (ResponseHolder) holderObj);
	}
}
