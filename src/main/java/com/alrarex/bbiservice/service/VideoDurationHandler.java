package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Copies the element text into the current VideoItem's duration; holder.data must be a VideoItem.
 */
class VideoDurationHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoDurationHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).duration = String.valueOf(value);
    }
}
