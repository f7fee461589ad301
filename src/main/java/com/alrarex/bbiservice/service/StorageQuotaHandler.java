package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.xml.parser.element.EndTextElementListener;

class StorageQuotaHandler implements EndTextElementListener {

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
    public void end(String s, Object o) {
        setStorageQuota(s, (ResponseHolder) o);
    }

}
