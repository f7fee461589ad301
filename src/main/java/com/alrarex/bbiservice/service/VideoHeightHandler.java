/*
 * Parses element text as a decimal int and stores it as the height of the VideoItem in
 * holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoHeightHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoHeightHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 720", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).height = Integer.valueOf(value);
    }
}
