/*
 * Text listener that writes the given text into userClass.description of the UserClassResponse
 * carried as a ResponseHolder's payload; onText casts its holder and calls setDescription.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class DescriptionHandler implements TextElementListener {

    DescriptionHandler(UserMetadataParser userMetadataParser) {
        session = userMetadataParser;
    }

    final UserMetadataParser session;

    public void setDescription(String str, ResponseHolder holder) {
        UserClassResponse userClassResponse = (UserClassResponse)holder.payload;
        // With null text, String.valueOf stores the string "null" rather than leaving the field
        // null.
        userClassResponse.userClass.description = String.valueOf(str);

    }

    @Override
    public void onText(String str, Object holder) {
        setDescription(str, (ResponseHolder) holder);
    }
}
