package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the path on the current VideoStream, which must be set as holder.data.
 */
class VideoStreamPathHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoStreamPathHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).path = String.valueOf(value);
    }
}
