/*
 * Stores the createdate element's text, unparsed, in the current folder's orgcreatedate; a null
 * value becomes the text "null".
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class OrgCreateDateBinder implements TextElementListener {
	final CloudItemParser owner;
	
	OrgCreateDateBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setOrgCreateDate(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.orgcreatedate = String.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setOrgCreateDate(value, (ResponseHolder) holderObj);
	}
}
