package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Parses the text into height; empty or non-numeric text throws NumberFormatException.
 */
class VideoHeightHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoHeightHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).height = Integer.valueOf(value);
    }
}
