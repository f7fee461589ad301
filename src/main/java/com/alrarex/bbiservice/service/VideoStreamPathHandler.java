/*
 * Stores element text as the path of the VideoStream in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoStreamPathHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoStreamPathHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * The cast fails unless holder.data is a VideoStream; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).path = String.valueOf(value);
    }
}
