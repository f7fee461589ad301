package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the artist text; a null value becomes the string "null".
 */
class AudioArtistHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioArtistHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).artist = String.valueOf(value);
    }
}
