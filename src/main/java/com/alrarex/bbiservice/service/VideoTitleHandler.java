package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the title on holder.data, which must already be a VideoItem.
 */
class VideoTitleHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoTitleHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).title = String.valueOf(value);
    }
}
