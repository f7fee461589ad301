/*
 * Stores element text as vbitrate of the VideoItem in holder.data, kept as text rather than
 * parsed.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoVideoBitrateHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoVideoBitrateHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be a VideoItem; null text becomes "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).vbitrate = String.valueOf(value);
    }
}
