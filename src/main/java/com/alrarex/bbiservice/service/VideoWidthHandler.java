package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Parses the text into width; empty or non-numeric text throws NumberFormatException.
 */
class VideoWidthHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoWidthHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).width = Integer.valueOf(value);
    }
}
