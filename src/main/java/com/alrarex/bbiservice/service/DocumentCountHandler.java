package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.core.util.parser.ValueSetter;

class DocumentCountHandler implements ValueSetter {

    DocumentCountHandler(UserMetadataParser userMetadataParser) {
        session = userMetadataParser;
    }

    final UserMetadataParser session;

    public void setDocumentCount(String str, ResponseHolder holder) {
        UserClassResponse userClassResponse = (UserClassResponse) holder.payload;
        userClassResponse.metadata.noofdocument =  Integer.valueOf(str);
    }

    @Override
    public void setValue(String str, Object holder) {
        setDocumentCount(str, (ResponseHolder) holder);
    }
}
