/*
 * Stores element text as abitrate of the VideoItem in holder.data, kept as text, unlike
 * AudioBitrateHandler.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.VideoItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class VideoAudioBitrateHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    VideoAudioBitrateHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be a VideoItem; null text becomes "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((VideoItem)holder.data).abitrate = String.valueOf(value);
    }
}
