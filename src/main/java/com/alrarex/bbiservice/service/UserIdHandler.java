/*
 * Text listener that saves the given text as metadata.userid of the UserClassResponse in a
 * ResponseHolder's payload; onText casts its holder and calls setUserId.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class UserIdHandler implements TextElementListener {

    UserIdHandler(UserMetadataParser userMetadataParser) {
        session = userMetadataParser;
    }

    final UserMetadataParser session;

    public void setUserId(String str, ResponseHolder holder) {
        UserClassResponse userClassResponse = (UserClassResponse) holder.payload;
        // String.valueOf maps null text to the string "null", so userid is never set to null here.
        userClassResponse.metadata.userid = String.valueOf(str);
    }

    @Override
    public void onText(String str, Object holder) {
        setUserId(str, (ResponseHolder) holder);
    }
}
