/*
 * Parses element text as a decimal int and stores it as the width of the VideoItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoWidthHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoWidthHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Nothing is trimmed, so " 1280", "" or null throw NumberFormatException.
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).width = Integer.valueOf(value);
    }
}
