package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.UserClassResponse;
import com.obmemex.core.util.parser.ValueSetter;

class AudioCountHandler2 implements ValueSetter {

    AudioCountHandler2(UserMetadataParser userMetadataParser) {
        session = userMetadataParser;
    }

    final UserMetadataParser session;

    public void setAudioCount(String str, ResponseHolder holder) {
        UserClassResponse userClassResponse = (UserClassResponse) holder.payload;
        userClassResponse.metadata.noofaudio = Integer.valueOf(str);
    }

    @Override
    public void setValue(String str, Object holder) {
        setAudioCount(str, (ResponseHolder) holder);
    }
}
