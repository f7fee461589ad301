/*
 * When the XML mapping reports an element's text, onText parses it with Integer.valueOf and stores
 * it as nooffolder in the metadata of the UserClassResponse payload held by the ResponseHolder;
 * non-numeric text throws NumberFormatException.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class NoOfFolderHandler implements TextElementListener {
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
    public void onText(String s, Object o) {
        setNoOfFolder(s, (ResponseHolder) o);
    }
}
