/*
 * Receives the availability element's text during XML mapping and stores ValueParser's result on
 * the folder of the FolderResponse held in the ResponseHolder; ItemFactoryBinder must already have
 * created that folder.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.FolderResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;
import com.obmemex.lib.xml.mapping.ValueParser;

class AvailabilityBinder implements TextElementListener {
	final CloudItemParser owner;
	
	AvailabilityBinder(CloudItemParser owner) {
		this.owner = owner;
	}
		
	public void setAvailability(String value, ResponseHolder objholder) {
		((FolderResponse) objholder.payload).folder.availability = ValueParser.parse(value);
	}
	
	@Override
	public void onText(String value, Object holderObj) {
		setAvailability(value, (ResponseHolder) holderObj);
	}
}
