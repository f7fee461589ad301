package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the lyrics text on holder.data, which must be an AudioItem.
 */
class AudioLyricsHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioLyricsHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).lyrics = String.valueOf(value);
    }
}
