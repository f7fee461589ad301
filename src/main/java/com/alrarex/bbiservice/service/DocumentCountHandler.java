/*
 * Text listener that reads the given text as an integer and saves it as metadata.noofdocument on
 * the UserClassResponse in a ResponseHolder's payload; onText casts its holder and calls
 * setDocumentCount.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class DocumentCountHandler implements TextElementListener {

    DocumentCountHandler(UserMetadataParser userMetadataParser) {
        session = userMetadataParser;
    }

    final UserMetadataParser session;

    public void setDocumentCount(String str, ResponseHolder holder) {
        UserClassResponse userClassResponse = (UserClassResponse) holder.payload;
        // Non-numeric or null text makes Integer.valueOf throw NumberFormatException before the
        // field changes.
        userClassResponse.metadata.noofdocument =  Integer.valueOf(str);
    }

    @Override
    public void onText(String str, Object holder) {
        setDocumentCount(str, (ResponseHolder) holder);
    }
}
