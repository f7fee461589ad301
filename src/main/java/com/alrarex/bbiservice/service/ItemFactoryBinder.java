/*
 * Creates a new FolderInfo on the payload each time an item element starts, so the text binders
 * that follow fill a fresh object rather than the previous item's. Element attributes are ignored,
 * and the end callback does nothing.
 */
package com.alrarex.bbiservice.service;

import org.xml.sax.Attributes;

import com.alrarex.bbiservice.model.FolderInfo;
import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.ElementListener;

class ItemFactoryBinder implements ElementListener {
	final CloudItemParser owner;
	
	ItemFactoryBinder(CloudItemParser owner) {
		this.owner = owner;
	}
  
	public void begin(ResponseHolder objholder) {
	}  
	
	@Override
	public void onEnd(Object holderObj) {
		begin((ResponseHolder) holderObj);
	}
	
	public void initItem(Attributes attr, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder = new FolderInfo();
	}
	
	@Override
	public void onStart(Attributes attr, Object holderObj) {
		initItem(attr, (ResponseHolder) holderObj);
	}
}
