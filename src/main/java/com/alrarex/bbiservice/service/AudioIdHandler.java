package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Replaces the id on the current audio item with the element text.
 */
class AudioIdHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioIdHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).id = String.valueOf(value);
    }
}
