/*
 * Records structuraltype element text as a string on the current folder; onText casts the holder
 * and forwards it to setStructuralType, which casts the payload to FolderResponse.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class StructuralTypeBinder implements TextElementListener {
	final CloudItemParser owner;
	
	StructuralTypeBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setStructuralType(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.structuraltype = String.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setStructuralType(value, (ResponseHolder) holderObj);
	}
}
