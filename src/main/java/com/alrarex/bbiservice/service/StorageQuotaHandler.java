/*
 * When the XML mapping reports an element's text, onText parses it with Long.valueOf and stores it
 * as the user class storagequota of the UserClassResponse payload held by the ResponseHolder;
 * non-numeric text throws NumberFormatException.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class StorageQuotaHandler implements TextElementListener {

	final UserMetadataParser parser;
    StorageQuotaHandler(UserMetadataParser userMetadataParser) {
        this.parser = userMetadataParser;
    }

    public void setStorageQuota(String s, ResponseHolder dummy) {    	
    	Object user =  dummy.payload;
        UserClassResponse requestBuilder = (UserClassResponse)user;
        requestBuilder.userClass.storagequota = Long.valueOf(s);
    }

    @Override
    public void onText(String s, Object o) {
        setStorageQuota(s, (ResponseHolder) o);
    }

}
