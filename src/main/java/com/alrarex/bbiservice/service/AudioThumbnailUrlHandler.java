package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the encoded thumbnail URL on holder.data, which must be an AudioItem.
 */
class AudioThumbnailUrlHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioThumbnailUrlHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).thumbnailencodedurl = String.valueOf(value);
    }
}
