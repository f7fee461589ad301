package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * holder.data must be the VideoStream created by a start element in a stream list.
 */
class VideoStreamFormatHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoStreamFormatHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).format = String.valueOf(value);
    }
}
