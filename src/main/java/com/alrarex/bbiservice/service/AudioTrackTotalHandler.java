/*
 * Stores element text as nooftrack of the AudioItem in holder.data, kept as text rather than
 * parsed.
 */
package com.alrarex.bbiservice.service;

import com.alrarex.bbiservice.model.AudioItem;
import com.obmemex.lib.xml.mapping.TextElementListener;

class AudioTrackTotalHandler implements TextElementListener<ResponseHolder> {
    final ItemType parser;

    AudioTrackTotalHandler(ItemType parser) {
        this.parser = parser;
    }

    /**
     * Needs holder.data to be an AudioItem; null text becomes the string "null".
     */
    @Override
    public void onText(String value, ResponseHolder holder) {
        ((AudioItem)holder.data).nooftrack = String.valueOf(value);
    }
}
