package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the audio codec text; a null value becomes the string "null".
 */
class VideoAudioCodecHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoAudioCodecHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).acodec = String.valueOf(value);
    }
}
