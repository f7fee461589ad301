/*
 * Text listener that reads the given text as an integer and stores it as metadata.noofaudio of the
 * UserClassResponse held in a ResponseHolder's payload; onText casts its holder and hands off to
 * setAudioCount.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioCountHandler2 implements TextElementListener {

    AudioCountHandler2(UserMetadataParser userMetadataParser) {
        session = userMetadataParser;
    }

    final UserMetadataParser session;

    public void setAudioCount(String str, ResponseHolder holder) {
        UserClassResponse userClassResponse = (UserClassResponse) holder.payload;
        // Integer.valueOf throws NumberFormatException on text that is null or not a whole number.
        userClassResponse.metadata.noofaudio = Integer.valueOf(str);
    }

    @Override
    public void onText(String str, Object holder) {
        setAudioCount(str, (ResponseHolder) holder);
    }
}
