package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Parses the text into count on holder.data, which must be an AudioItem.
 */
class AudioCountHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioCountHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).count = Integer.valueOf(value);
    }
}
