package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the release year as text, so no number parsing happens here.
 */
class AudioReleaseYearHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioReleaseYearHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).yearoFrelease = String.valueOf(value);
    }
}
