package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.util.xml.handler.TextElementCallback;

/**
 * Stores the cloud path on the current VideoStream held in holder.data.
 */
class VideoStreamCloudPathHandler implements TextElementCallback<ResponseHolder> {
    final ItemType parser;

    VideoStreamCloudPathHandler(ItemType parser) {
        this.parser = parser;
    }

    @Override
    public void setValue(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).cloudPath = String.valueOf(value);
    }
}
