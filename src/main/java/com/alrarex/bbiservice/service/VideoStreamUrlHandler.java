package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.lib.xml.mapping.TextElementListener;

/**
 * Stores the videostream text on the current VideoStream, which must be set as holder.data.
 */
class VideoStreamUrlHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoStreamUrlHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).videostream = String.valueOf(value);
    }
}
