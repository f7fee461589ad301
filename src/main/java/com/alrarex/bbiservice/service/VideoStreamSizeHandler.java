/*
 * Parses element text as a decimal int and stores it as the size of the VideoStream in
 * holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoStream;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoStreamSizeHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoStreamSizeHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Text above 2147483647, e.g. "3000000000", or empty text throws NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoStream)holder.data).size = Integer.valueOf(value);
    }
}
