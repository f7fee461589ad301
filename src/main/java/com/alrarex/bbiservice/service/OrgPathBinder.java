/*
 * Copies orgpath element text unchanged onto the current folder; the payload must be a
 * FolderResponse whose folder already exists, or the cast or the field write fails.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class OrgPathBinder implements TextElementListener {
	final CloudItemParser owner;
	
	OrgPathBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setOrgPath(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.orgpath = String.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setOrgPath(value, (ResponseHolder) holderObj);
	}
}
