/*
 * Stores the hierarchylevel text as an Integer on the current folder; non-digit text or values
 * outside the int range make Integer.valueOf throw NumberFormatException.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class HierarchyLevelBinder implements TextElementListener  {
	final CloudItemParser owner;
	
	HierarchyLevelBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setHierarchyLevel(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.hierarchylevel = Integer.valueOf(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setHierarchyLevel(value, (ResponseHolder) holderObj);
	}
}
