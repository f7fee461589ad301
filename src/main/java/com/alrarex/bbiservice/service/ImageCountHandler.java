/*
 * Text listener that turns the given text into an integer and stores it as metadata.noofimage of
 * the UserClassResponse in a ResponseHolder's payload; onText casts its holder and calls
 * setImageCount.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class ImageCountHandler implements TextElementListener {

    ImageCountHandler(UserMetadataParser userMetadataParser) {
        session = userMetadataParser;
    }

    final UserMetadataParser session;

    public void setImageCount(String str, ResponseHolder holder) {
        UserClassResponse userClassResponse = ((UserClassResponse) holder.payload);
        // Integer.valueOf throws NumberFormatException on null or non-numeric text.
        userClassResponse.metadata.noofimage = Integer.valueOf(str);
    }

    @Override
    public void onText(String str, Object holder) {
        setImageCount(str, (ResponseHolder) holder);
    }
}
