/*
 * Stores element text as cloudPath of the VideoStream that ItemElementHandler put in holder.data
 * for a "videostreamlist" entry.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoStreamCloudPathHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoStreamCloudPathHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * The cast fails if holder.data is not a VideoStream; null text becomes "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).cloudPath = String.valueOf(value);
    }
}
