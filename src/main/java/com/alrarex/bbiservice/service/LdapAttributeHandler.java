package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.xml.parser.element.EndTextElementListener;

class LdapAttributeHandler implements EndTextElementListener {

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
    public void end(String s, Object o) {
        setLdapAttribute(s, (ResponseHolder) o);
    }

}
