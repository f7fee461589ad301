/*
 * Parses element text as a decimal int and stores it as the code of the VideoStream in
 * holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoStreamCodeHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoStreamCodeHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 0", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).code = Integer.valueOf(value);
    }
}
