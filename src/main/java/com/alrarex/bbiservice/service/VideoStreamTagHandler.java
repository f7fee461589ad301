package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the tag on the current VideoStream, which must be set as holder.data.
 */
class VideoStreamTagHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoStreamTagHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).tag = String.valueOf(value);
    }
}
