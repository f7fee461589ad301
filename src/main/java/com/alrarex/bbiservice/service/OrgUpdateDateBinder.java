/*
 * Stores the updatedate element's text, unparsed, in the current folder's orgupdatedate; the
 * holder must be a ResponseHolder, or the cast in onText throws ClassCastException.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class OrgUpdateDateBinder implements TextElementListener {
	final CloudItemParser owner;
	
	OrgUpdateDateBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setOrgUpdateDate(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.orgupdatedate = String.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setOrgUpdateDate(value, (ResponseHolder) holderObj);
	}
}
