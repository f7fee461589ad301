package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the thumbnail text on holder.data, which must be an AudioItem.
 */
class AudioThumbnailHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioThumbnailHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).thumbnail = String.valueOf(value);
    }
}
