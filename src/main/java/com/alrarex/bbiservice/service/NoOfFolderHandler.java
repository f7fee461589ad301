package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.xml.parser.element.EndTextElementListener;

class NoOfFolderHandler implements EndTextElementListener {
	final UserMetadataParser parser;
    NoOfFolderHandler(UserMetadataParser userMetadataParser) {
        this.parser = userMetadataParser;
    }

    public void setNoOfFolder(String s, ResponseHolder dummy) {
    	Object user =  dummy.payload;
        UserClassResponse requestBuilder = (UserClassResponse)user;
        requestBuilder.metadata.nooffolder = Integer.valueOf(s);
    }

    @Override
    public void end(String s, Object o) {
        setNoOfFolder(s, (ResponseHolder) o);
    }
}
