package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Parses the text into discno; empty or non-numeric text throws NumberFormatException.
 */
class AudioDiscNumberHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    AudioDiscNumberHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).discno = Integer.valueOf(value);
    }
}
