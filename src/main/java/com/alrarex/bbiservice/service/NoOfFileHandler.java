package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.xml.parser.element.EndTextElementListener;

class NoOfFileHandler implements EndTextElementListener {
	final UserMetadataParser parser;
    NoOfFileHandler(UserMetadataParser userMetadataParser) {
        this.parser = userMetadataParser;
    }

    public void setNoOfFile(String s, ResponseHolder dummy) {
    	Object user =  dummy.payload;
        UserClassResponse requestBuilder = (UserClassResponse)user;
        requestBuilder.metadata.nooffile = Integer.valueOf(s);
    }

    @Override
    public void end(String s, Object o) {
        setNoOfFile(s, (ResponseHolder) o);
    }
}
