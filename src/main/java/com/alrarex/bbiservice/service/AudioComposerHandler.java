package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the composer text on holder.data, which must be an AudioItem.
 */
class AudioComposerHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioComposerHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).composer = String.valueOf(value);
    }
}
