/*
 * When the XML mapping reports an element's text, onText parses it with Integer.valueOf and stores
 * it as nooffile in the metadata of the UserClassResponse payload; non-numeric text throws
 * NumberFormatException.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class NoOfFileHandler implements TextElementListener {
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
    public void onText(String s, Object o) {
        setNoOfFile(s, (ResponseHolder) o);
    }
}
