package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the title on holder.data, which must be an AudioItem.
 */
class AudioTitleHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioTitleHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).title = String.valueOf(value);
    }
}
