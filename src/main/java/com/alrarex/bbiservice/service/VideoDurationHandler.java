/*
 * Stores element text, unparsed, as the duration of the VideoItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoDurationHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoDurationHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be a VideoItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).duration = String.valueOf(value);
    }
}
