/*
 * Stores element text as the acodec of the VideoItem in holder.data.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoAudioCodecHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoAudioCodecHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be a VideoItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).acodec = String.valueOf(value);
    }
}
