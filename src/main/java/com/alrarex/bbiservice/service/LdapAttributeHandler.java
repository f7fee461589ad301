/*
 * When the XML mapping reports an element's text, onText casts the holder's payload to
 * UserClassResponse and stores that text as its user class ldapattribute; UserMetadataParser
 * registers it for userclass/ldapattribute.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class LdapAttributeHandler implements TextElementListener {

	final UserMetadataParser parser;
    LdapAttributeHandler(UserMetadataParser userMetadataParser) {
        this.parser = userMetadataParser;
    }
    
    public void setLdapAttribute(String s, ResponseHolder dummy) {
    	Object user =  dummy.payload;
        UserClassResponse requestBuilder = (UserClassResponse)user;
        requestBuilder.userClass.ldapattribute = String.valueOf(s);
    }

    @Override
    public void onText(String s, Object o) {
        setLdapAttribute(s, (ResponseHolder) o);
    }

}
