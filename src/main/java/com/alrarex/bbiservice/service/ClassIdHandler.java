/*
 * Text listener that stores the given text as userClass.classid of the UserClassResponse in a
 * ResponseHolder's payload; onText casts its holder and calls setClassId.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ClassIdHandler implements TextElementListener {

    ClassIdHandler(UserMetadataParser userMetadataParser) {
        session = userMetadataParser;
    }

    final UserMetadataParser session;

    public void setClassId(String str, ResponseHolder holder) {
        UserClassResponse userClassResponse = (UserClassResponse) holder.payload;
        // String.valueOf turns null text into the four-character string "null", not a null field.
        userClassResponse.userClass.classid = String.valueOf(str);
    }

    @Override
    public void onText(String str, Object holder) {
        setClassId(str, (ResponseHolder) holder);
    }
}
