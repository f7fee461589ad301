/*
 * When the XML mapping reports an element's text, onText parses it with Integer.valueOf and stores
 * it as noofvideo in the metadata of the UserClassResponse payload held by the ResponseHolder;
 * non-numeric text throws NumberFormatException.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class NoOfVideoHandler implements TextElementListener {
	final UserMetadataParser parser;
    NoOfVideoHandler(UserMetadataParser userMetadataParser) {
        this.parser = userMetadataParser;
    }

    public void setNoOfVideo(final String videoCount, final ResponseHolder dummy) {
        final Object user =  dummy.payload;
        UserClassResponse requestBuilder = (UserClassResponse)user;
        requestBuilder.metadata.noofvideo = Integer.valueOf(videoCount);
    }

    @Override
    public void onText(String s, Object o) {
        setNoOfVideo(s, (ResponseHolder) o);
    }
}
