package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.lib.xml.mapping.TextElementListener;

/**
 * Stores the vbitrate text on the current VideoStream, which must be set as holder.data.
 */
class VideoStreamVideoBitrateHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoStreamVideoBitrateHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).vbitrate = String.valueOf(value);
    }
}
